/*
 * Caches restaurant tag lists grouped by tag type, one row per type, with the tags encoded as
 * bytes by PBConvertUtils. saveFromPb writes every item of a server response inside one
 * transaction. The other helpers read all rows or delete all of them.
 */
package com.callarix.model.restaurant;

import android.net.Uri;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.callarix.model.PBConvertUtils;
import com.callarix.pb.SollanorProto;

import java.util.List;

@Table(name = RestaurantTag.TABLE_NAME, id = "_id")
public class RestaurantTag extends Model {
	public static final String TABLE_NAME = "resttag_tb";
	/**
	 * Content provider URI for this table. It is built from the model class.
	 */
	public static final Uri REST_TAG_URI = ContentProvider.createUri(RestaurantTag.class, null);

	public static final String COL_TYPE = "type";
	public static final String COL_TAGS = "tags";
	
	/**
	 * Type is unique through its group with REPLACE, so saving a type that already exists
	 * overwrites that row's tags.
	 */
	@Column(name = RestaurantTag.COL_TYPE, onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = {"restt_tag"})
	public String type;
	@Column(name = RestaurantTag.COL_TAGS)
	public byte[] tags;

	public static List<RestaurantTag> loadRestTags() {
		// Returns every stored row with no ordering clause.
		List<RestaurantTag> reslist = new Select().from(RestaurantTag.class).execute();
		
		return reslist;
	}

	public static void deleteAll() {
		new Delete().from(RestaurantTag.class).execute();
	}

	public static void saveFromPb(SollanorProto.SCGetResttTagsRet tagPb) {
		// A null or item-less response leaves the table untouched and opens no transaction.
		if (tagPb != null && tagPb.getItemsCount() > 0) {
			ActiveAndroid.beginTransaction();
			int count = tagPb.getItemsCount();
			for (int index = 0; index < count; index++) {
				SollanorProto.SCGetResttTagsRet.TagItem item = tagPb.getItems(index);

				RestaurantTag restTag = new RestaurantTag();
				restTag.type = item.getType();
				// Items without tags store null instead of an encoded empty list.
				restTag.tags = item.getTagsCount() > 0 ? PBConvertUtils.stringListToBytes(item.getTagsList()) : null;

				restTag.save();
			}
			// Marks the batch successful only after every item is saved, and endTransaction then
			// commits them together.
			ActiveAndroid.setTransactionSuccessful();
			ActiveAndroid.endTransaction();
		}
	}
}
