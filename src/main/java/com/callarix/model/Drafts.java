/*
 * Declares an ActiveAndroid model for a saved, unpublished food post: title, comment text and a
 * rating, plus topic, address and picture info held as raw byte blobs whose encoding is set by the
 * code that fills them.
 */
package com.callarix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

public class Drafts extends Model {
    public static final String TABLE_NAME = "drafts";

    public static final String COL_FOOD_TITLE = "food_title";
    @Column(name = COL_FOOD_TITLE)
    public String title;

    public static final String COL_FOOD_COMMENT = "food_comment";
    @Column(name = COL_FOOD_COMMENT)
    public String comment;

    public static final String COL_FOOD_RATE = "food_rate";
    @Column(name = COL_FOOD_RATE)
    public float rate;

    public static final String COL_FOOD_TOPIC_INFO = "topic_info";
    @Column(name = COL_FOOD_TOPIC_INFO)
    public byte[] topicInfo;

    public static final String COL_FOOD_ADDRESS = "food_address";
    @Column(name = COL_FOOD_ADDRESS)
    public byte[] address;

    public static final String COL_FOOD_PICTAGS = "food_picinfos";
    @Column(name = COL_FOOD_PICTAGS)
    public byte[] picInfos;

}
