/*
 * Keeps each user's "favourite restaurant" tags as user-id/tag rows. The static helpers add,
 * delete, count and list them by user. The list loaders shape the result for display:
 * loadTagsByUserId places "特色店" first and optionally "网购" second, and loadNormalTagsByUserId
 * leaves "特色店" out.
 */
package com.callarix.model;

import android.provider.BaseColumns;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Column.ConflictAction;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * '我喜欢的餐厅'标签类
 */
@Table(name = TagsForRestt.TABLE_NAME, id = BaseColumns._ID)
public class TagsForRestt extends Model {
	public static final String TABLE_NAME = "tags_for_restt";
	public static final String USER_ID = "user_id";
	public static final String RESTT_TAG = "restt_tag";

	/**
	 * Both columns share the unique group user_restt_tag with REPLACE, so saving the same user and
	 * tag twice leaves one row.
	 */
	@Column(onUniqueConflicts = ConflictAction.REPLACE, name = USER_ID, uniqueGroups = "user_restt_tag")
	public long userId;

	@Column(onUniqueConflicts = ConflictAction.REPLACE, name = RESTT_TAG, uniqueGroups = "user_restt_tag")
	public String resttTag;
	
	/**
	 * 删除指定用户Id的个性化标签
	 *
	 * @param userId 用户ID
	 *
	 */
	public static void deleteTagsByUserId(long userId) {
		new Delete().from(TagsForRestt.class).where("user_id = " + userId)
				.execute();
	}
	
	/**
	 * 增加标签
	 * @param userId
	 * @param tag
	 */
	public static void addTagByUserId(long userId , String tag){
		TagsForRestt tmp = new TagsForRestt();
		tmp.userId = userId;
		tmp.resttTag = tag;
		// Because of the unique group, adding an existing tag replaces the row instead of
		// duplicating it.
		tmp.save();
	}
	
	/**
	 * 删除一个标签
	 *
	 * @param userId
	 * @param tag
	 *
	 */
	public static void deteleOneTagByUserId(long userId , String tag){
		// The values are bound as arguments, so the tag text is not concatenated into SQL.
		new Delete().from(TagsForRestt.class).where("user_id = ? and restt_tag = ?", userId, tag)
		.execute();
	}
	
	/**
	 * 判断是否有缓存
	 *
	 * @param userId
	 * @return
	 *
	 */
	public static boolean hasTagsForUserId(long userId){
		int count = new Select().from(TagsForRestt.class).where("user_id = " + userId).count();
		return count > 0;
	}
	

	/**
	 * 加载本地不同的Tag标签
	 *
	 * @param userId 用户ID
	 * @return 标签列表
	 *
	 */
	public static List<String> loadTagsByUserId(long userId,boolean hasWantao) {
		List<TagsForRestt> resttList = new Select().from(TagsForRestt.class)
				.where("user_id = " + userId).execute();
		ArrayList<String> tags = null;
		if (resttList != null) {
			int size = resttList.size();
			// The list is new, so indexOf always finds nothing and "特色店" is always first. "网购"
			// follows when hasWantao is set, then the stored tags. Stored "特色店" rows are skipped
			// so it does not appear twice.
			tags = new ArrayList<String>(size + 2);// 前面两个要预留位置给：特色店、网购
			int index = tags.indexOf("特色店");
			if (index == -1) {
				tags.add("特色店");
			}
			//如果存在淘宝网购的话
			if(hasWantao)
				tags.add("网购");
			for (int i = 0; i < size; i++) {
				if (!"特色店".equals(resttList.get(i).resttTag))
					tags.add(resttList.get(i).resttTag);
			}
		} else {
			tags = new ArrayList<String>(2);
			tags.add("特色店");
			//如果存在淘宝网购的话
			if(hasWantao)
			   tags.add("网购");
			test(tags);//test
		}

		return tags;
	}
	
	
	/**
	 * 加载常规Tag标签(不包含特色标签)
	 *
	 * @param userId 用户ID
	 * @return 标签列表
	 *
	 */
	public static List<String> loadNormalTagsByUserId(long userId){
		List<TagsForRestt> resttList = new Select().from(TagsForRestt.class)
				.where("user_id = " + userId).and("restt_tag!='特色店'").execute();
		ArrayList<String> tags = null;
		if(resttList!=null){
			int size = resttList.size();
			tags = new ArrayList<String>(size);
			for (int i = 0; i < size; i++) {
				tags.add(resttList.get(i).resttTag);
			}
		}
		return tags;
	}
	
	//test
	private static void test(ArrayList<String> tags){
		tags.add("无辣不欢");
		tags.add("美容养颜");
		tags.add("清淡口味");
		tags.add("深夜放毒");
		tags.add("甜品");
		tags.add("下午茶");
	}
}
