/*
 * Links restaurants to a category, a restaurant type and the current user, one row per
 * combination. It stamps each row with its creation time. The static helpers read the restaurant
 * ids of one user/category/type slice, load a single link by its full key, and delete either one
 * link or a whole slice. Category is always bound as a parameter, while the numeric keys are
 * concatenated into the SQL.
 */
package com.callarix.model.restaurant;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *餐厅与分类、用户的对应关系
 */
@Table(name = RestaurantInfoType.TABLE_NAME, id = "_id")
public class RestaurantInfoType extends Model{
	public static final String TABLE_NAME = "resttagginfo_type";
	/**
	 * 餐厅ID
	 */
	public static final String COL_RESTT_ID = "restt_id";
	/**
	 * 餐厅类型
	 */
	public static final String COL_RESTT_TYPE = "restt_type";
	/**
	 * 餐厅分类名称
	 */
	public static final String COL_CATEGORY = "category";
	/**
	 * 添加到数据库的时间
	 */
	public static final String COL_CREATED_TIME = "created_time";
	/**
	 * 当前用户id
	 */
	public static final String COL_CUR_USER_ID = "cur_user_id";

	/**
	 * 唯一ID组
	 */
	@Column(name = RestaurantInfoType.COL_RESTT_ID, uniqueGroups = {TABLE_NAME}, onUniqueConflicts = Column.ConflictAction.REPLACE)
	public long resttId;

	@Column(name = RestaurantInfoType.COL_RESTT_TYPE, uniqueGroups = {TABLE_NAME}, onUniqueConflicts = Column.ConflictAction.REPLACE)
	public int resttType;

	@Column(name = RestaurantInfoType.COL_CATEGORY, uniqueGroups = {TABLE_NAME}, onUniqueConflicts = Column.ConflictAction.REPLACE)
	public String category;

	@Column(name = RestaurantInfoType.COL_CUR_USER_ID, uniqueGroups = {TABLE_NAME}, onUniqueConflicts = Column.ConflictAction.REPLACE)
	public long curUserId;

	@Column(name = RestaurantInfoType.COL_CREATED_TIME)
	private Date createdTime = new Date(System.currentTimeMillis());

	/**
	 * 按用户、分类和类型查询餐厅id
	 * @param curUserId
	 * @param category
	 * @param resttType
	 * @return
	 */
	public static List<RestaurantInfo> getResttagginfos(long curUserId, String category, int resttType) {
		// All three conditions must match. The values are bound as strings through the selection
		// arguments.
		String selectString = COL_CUR_USER_ID + " = ? AND " + COL_CATEGORY + " = ? AND " + COL_RESTT_TYPE + " = ?";
		// Queries the table directly for only the restaurant id column, without going through
		// ActiveAndroid's model loader.
		Cursor cursor = com.activeandroid.ActiveAndroid.getDatabase()
				.query(RestaurantInfoType.TABLE_NAME,
						new String[] { COL_RESTT_ID },
						selectString,
						new String[] { curUserId + "", category, resttType + "" },
						null, null, null);

		List<RestaurantInfo> resttagginfos = new ArrayList<>();
		while (cursor.moveToNext()) {
			// Each returned RestaurantInfo holds only its restaurant id. Its other fields keep
			// their defaults and must be loaded separately, for example with loadByResttId. When
			// nothing matches, the list is empty.
			RestaurantInfo resttagginfo = new RestaurantInfo();
			resttagginfo.resttId = cursor.getLong(0);
			resttagginfos.add(resttagginfo);
		}

		// A failure while closing is ignored, so the collected list is still returned.
		try {
			cursor.close();
		} catch (Exception e) {
		}

		return resttagginfos;
	}

	public static RestaurantInfoType loadByUniqueGroups(long resttId, String category, long curUserId, int resttType) {
		StringBuilder builder = new StringBuilder();
		builder.append(COL_RESTT_ID + "=" + resttId);
		builder.append(" AND " + COL_CATEGORY + " = ?");
		builder.append(" AND " + COL_CUR_USER_ID + " = " + curUserId);
		builder.append(" AND " + COL_RESTT_TYPE + " = " + resttType);

		// String.valueOf turns a null category into the text "null", so the query then matches
		// only rows whose category is literally "null". Without a match, the result is null.
		return new Select().from(RestaurantInfoType.class).where(builder.toString(), String.valueOf(category)).executeSingle();
	}

	/**
	 * 当resttId传递null 则删除该分类下的所有数据
	 * @param resttId
	 */
	public static void deleteRestaurantInfoType(Long resttId, String category, long curUserId, int resttType) {
		// With a null resttId the restaurant clause is left out, so every link in that category,
		// user and type is deleted. For example, (null, "fav", 9, 1) clears all of user 9's type-1
		// "fav" rows.
		ActiveAndroid.execSQL("delete from "
				+ TABLE_NAME + " where "
				+ COL_CATEGORY + " = ?" + " and " + COL_CUR_USER_ID + "=" + curUserId
				+ " and "  + COL_RESTT_TYPE + "=" + resttType
				+ (resttId == null ? "" : (" and " + COL_RESTT_ID + "=" + resttId)),
				new Object[] { String.valueOf(category) });
	}
}
