/*
 * One tag attached to a post, stored by ActiveAndroid with its name, class name and class id.
 * There is no logic here; rows are saved and read through Model.
 */
package com.callarix.model;

import android.provider.BaseColumns;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 真正使用标签的时候的数据库表
 *
 */
@Table(name = TagsForPost.TABLE_NAME, id = BaseColumns._ID)
public class TagsForPost extends Model {
    public static final String TABLE_NAME = "tags_for_post";
    public static final String COL_NAME = "name";
    public static final String COL_CLASS_NAME = "class_name";
    public static final String COL_CLASS_ID = "class_id";

    @Column(name = COL_NAME)
    public String name;

    @Column(name = COL_CLASS_NAME)
    public String className;

    /**
     * A primitive int, so an unset class id is stored as 0.
     */
    @Column(name = COL_CLASS_ID)
    public int classId;
}
