/*
 * ActiveAndroid model for one restaurant comment row in table resttcomment; each public field maps
 * to the column named by the constant above it.
 */
package com.callarix.model.restaurant;

import android.provider.BaseColumns;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Naming the id column with BaseColumns._ID gives it "_id", the name Android cursor adapters
 * require.
 */
@Table(name = ResttComment.TABLE_NAME, id = BaseColumns._ID)
public class ResttComment extends Model{
	public static final String TABLE_NAME = "resttcomment";
	public static final String COL_RESTT_ID = "restt_id";
	public static final String COL_SUBMIT_TIME = "submit_time";
	public static final String COL_USER_ID = "user_id";
	public static final String COL_NICK_NAME = "nick_name";
	public static final String COL_EVALUATE = "evaluate";
	public static final String COL_TEXT = "text";
	public static final String COL_HEADER_PIC_URL = "header_pic_url";

	@Column(name = COL_RESTT_ID)
	public long resttId;

	@Column(name = COL_SUBMIT_TIME)
	public long submitTime;

	@Column(name = COL_USER_ID)
	public long userId;

	@Column(name = COL_NICK_NAME)
	public String nickName;

	@Column(name = COL_EVALUATE)
	public int evaluate;

	@Column(name = COL_TEXT)
	public String text;

	@Column(name = COL_HEADER_PIC_URL)
	public String headerPicUrl;
}
