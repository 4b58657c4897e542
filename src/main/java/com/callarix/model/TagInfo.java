/*
 * ActiveAndroid model for the tag_info table, with one row per tag holding its name, its class id
 * and its class name; unlike Category, no column is marked unique, so duplicate rows can be saved.
 */
package com.callarix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = TagInfo.TABLE_NAME, id = "_id")
public class TagInfo extends Model {

    public static final String TABLE_NAME = "tag_info";

    public static final String COL_CLASS_ID = "class_id";
    public static final String COL_NAME = "name";
    public static final String COL_CLASS_NAME = "class_name";

    @Column(name = COL_CLASS_ID)
    public int classId;

    @Column(name = COL_NAME)
    public String name;

    @Column(name = COL_CLASS_NAME)
    public String className;
}
