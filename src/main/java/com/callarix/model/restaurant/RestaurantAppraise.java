/*
 * An ActiveAndroid table of restaurant ratings and reviews, each row tied to a restaurant by
 * restaurant id and carrying the author's display details. The only query helper removes every row
 * of one restaurant at once.
 */
package com.callarix.model.restaurant;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

/**
 * Rows are keyed by the "_id" column. Nothing here makes restaurant id unique, so one restaurant
 * can hold any number of appraise rows.
 */
@Table(name = RestaurantAppraise.TABLE_NAME, id = "_id")
public class RestaurantAppraise extends Model {
	public static final String TABLE_NAME = "resttappraise";
	/**
	 * A content type of 1 marks a written review, and 0 marks a star rating.
	 */
	public static final int CONTENT_TYPE_COMMENT = 1; // 点评
	public static final int CONTENT_TYPE_APPRAISE  = 0; // 评分

	public static final String COL_RESTT_ID = "restt_id";
	public static final String COL_SUBMIT_TIME = "submit_time";
	public static final String COL_CONTENT_TYPE = "content_type";
	public static final String COL_TEXT = "text";
	public static final String COL_STAR_LEVEL = "star_level";
	public static final String COL_TAGS = "tags";
	public static final String COL_USER_ID = "user_id";
	public static final String COL_NICK_NAME = "nick_name";
	public static final String COL_HEADER_PIC_URL = "header_pic_url";
	public static final String COL_IS_V = "user_is_v";
	public static final String COL_USER_LEVEL = "user_level";
	public static final String COL_USER_SCORE = "user_score";


	@Column(name = RestaurantAppraise.COL_RESTT_ID)
	public long resttId;
	@Column(name = RestaurantAppraise.COL_SUBMIT_TIME)
	public long submitTime;
	/** 点评(1)或打分(0) */
	@Column(name = RestaurantAppraise.COL_CONTENT_TYPE)
	public int contentType;
	@Column(name = RestaurantAppraise.COL_TEXT)
	public String text;
	@Column(name = RestaurantAppraise.COL_STAR_LEVEL)
	public float starLevel;
	/**
	 * Stored as an opaque blob. Its encoding is set by whoever fills it.
	 */
	@Column(name = RestaurantAppraise.COL_TAGS)
	public byte[] tags;
	@Column(name = RestaurantAppraise.COL_USER_ID)
	public long userId;
	@Column(name = RestaurantAppraise.COL_NICK_NAME)
	public String nickName;
	@Column(name = RestaurantAppraise.COL_HEADER_PIC_URL)
	public String headerPicUrl;
	@Column(name = RestaurantAppraise.COL_IS_V)
	public boolean userIsv;
	@Column(name = RestaurantAppraise.COL_USER_LEVEL)
	public int userLevel;
	@Column(name = RestaurantAppraise.COL_USER_SCORE)
	public int userScore;

	/**
	 * 删除指定餐厅的所有评价。
	 *
	 * @param resttId
	 */
	public static void deleteAppraisesByResttId(long resttId) {
		// Counts first so the delete runs only when matching rows exist. For a restaurant with no
		// appraisals, no delete statement is issued.
		int count = new Select().from(RestaurantAppraise.class).where(COL_RESTT_ID + "=?",resttId).count();
		if (count > 0) {
			new Delete().from(RestaurantAppraise.class).where(COL_RESTT_ID + "=?", resttId).execute();
		}
	}
}
