/*
 * Maps one row of the restt_user_relation table, through ActiveAndroid, to a pair of collect and
 * like flags for one user and one restaurant. A second save for the same user and restaurant
 * replaces the earlier row, so each pair keeps at most one row. loadByCursor reads such a row from
 * a raw cursor, and getSelection builds the matching where clause.
 */
package com.callarix.model.restaurant;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = ResttUserRelation.TABLE_NAME, id = BaseColumns._ID)
public class ResttUserRelation extends Model {
	public static final String TABLE_NAME = "restt_user_relation";
	public static final String COL_USER_ID = "user_id";
	public static final String COL_RESTT_ID = "restt_id";
	public static final String COL_IS_CUR_USER_COLLECT = "is_cur_user_collect";
	public static final String COL_IS_CUR_USER_LIKE = "is_cur_user_like";

	/**
	 * Both id columns share the unique group "restt_user", so REPLACE applies to the pair
	 * together, not to either column alone.
	 */
	@Column(name = COL_USER_ID, uniqueGroups = "restt_user", onUniqueConflicts = Column.ConflictAction.REPLACE)
	public long userId;
	@Column(name = COL_RESTT_ID, uniqueGroups = "restt_user", onUniqueConflicts = Column.ConflictAction.REPLACE)
	public long resttId;

	@Column(name = COL_IS_CUR_USER_COLLECT)
	public boolean isCurUserCollect;
	@Column(name = COL_IS_CUR_USER_LIKE)
	public boolean isCurUserLike;

	public ResttUserRelation() {
		super();
	}

	public static ResttUserRelation loadByCursor(Cursor cursor) {
		ResttUserRelation model = new ResttUserRelation();
		model.resttId = cursor.getLong(cursor.getColumnIndex(ResttUserRelation.COL_RESTT_ID));
		model.userId = cursor.getLong(cursor.getColumnIndex(ResttUserRelation.COL_USER_ID));
		// Flags are read as shorts, and only the stored value 1 counts as true, so 0 or 2 both
		// give false.
		model.isCurUserCollect = cursor.getShort(cursor.getColumnIndex(ResttUserRelation.COL_IS_CUR_USER_COLLECT)) == 1;
		model.isCurUserLike = cursor.getShort(cursor.getColumnIndex(ResttUserRelation.COL_IS_CUR_USER_LIKE)) == 1;
		return model;
	}

	public static String getSelection(Context context, long resttId, long userId) {
		// The ids are spliced in as numbers, e.g. resttId 7 and userId 3 give "restt_id=7 and
		// user_id=3".
		return ResttUserRelation.COL_RESTT_ID + "=" + resttId + " and " + ResttUserRelation.COL_USER_ID + "=" + userId;
	}
}
