/*
 * ActiveAndroid model for the category table, keyed by _id, with a name and a picture URL per row.
 */
package com.callarix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = Category.TABLE_NAME, id = "_id")
public class Category extends Model {

    public static final String TABLE_NAME = "category";

    public static final String COL_NAME = "name";
    public static final String COL_PIC_URL = "pic_url";

    /**
     * Saving a category whose name already exists replaces the old row instead of failing.
     */
    @Column(name = COL_NAME, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String name;

    @Column(name = COL_PIC_URL)
    public String picUrl;

}
