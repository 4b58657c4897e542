/*
 * Caches personal tags as name/picture-URL rows in an ActiveAndroid table. Name is unique with
 * REPLACE, so re-saving a tag with the same name overwrites its picture URL.
 */
package com.callarix.model;

import android.provider.BaseColumns;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Column.ConflictAction;
import com.activeandroid.annotation.Table;

/**
 * 缓存的个人标签
 */
@Table(name = TagsForRegister.TABLE_NAME, id = BaseColumns._ID)
public class TagsForRegister extends Model {
	public static final String TABLE_NAME = "tags_for_register";
	public static final String COL_NAME = "name";
	public static final String COL_PIC_URL = "pic_url";

	@Column(onUniqueConflict = ConflictAction.REPLACE, name = COL_NAME, unique = true)
	public String name;

	@Column(name = COL_PIC_URL)
	public String picUrl;
}
