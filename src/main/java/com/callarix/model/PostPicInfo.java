/*
 * Holds one row per uploaded picture of a post, stored by ActiveAndroid in post_pic_info. Each row
 * keeps the local file path, the uploaded picture URL, the tag bytes, and an optional watermark
 * file path with its uploaded URL. Because file_path is unique with REPLACE, saving a second row
 * for the same file replaces the earlier row. isUploadFailed checks the URL fields to tell whether
 * the picture still needs uploading.
 */
package com.callarix.model;

import android.provider.BaseColumns;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 保存每篇文章的所有图片的上传信息
 */
@Table(name = PostPicInfo.TABLE_NAME, id = BaseColumns._ID)
public class PostPicInfo extends Model {
    public static final String TABLE_NAME = "post_pic_info";
    public static final String COL_POST_ID = "post_id";
    public static final String COL_NAME = "name";
    public static final String COL_PIC_ID = "pic_id";
    public static final String COL_PIC_URL = "pic_url";
    public static final String COL_PIC_TAG = "pic_tag";
    public static final String COL_WATERMARK_URL = "watermark_url";
    public static final String COL_WATERMARK_PATH = "watermark_path";
    public static final String COL_FILE_PATH = "file_path";

    @Column(name = COL_POST_ID)
    public long postId = 0;

    @Column(name = COL_NAME)
    public String name;

    @Column(name = COL_PIC_ID)
    public long picId = 0;

    @Column(name = COL_PIC_URL)
    public String picUrl;

    @Column(name = COL_PIC_TAG)
    public byte[] tags;

    @Column(name = COL_WATERMARK_URL)
    public String watermarkUrl;

    @Column(name = COL_WATERMARK_PATH)
    public String watermarkPath;

    /**
     * Unique with REPLACE, so each local file keeps at most one row, and the newest save wins.
     */
    @Column(name = COL_FILE_PATH, onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    public String filePath;

    /**
     * True when the picture has no URL yet, or when a watermark file exists but has no URL; for
     * example picUrl set, watermarkPath "/a.jpg" and watermarkUrl null gives true.
     */
    public boolean isUploadFailed() {
        if(TextUtils.isEmpty(picUrl)) {
            return true;
        } else if(!TextUtils.isEmpty(watermarkPath) && TextUtils.isEmpty(watermarkUrl)) {
            return true;
        }

        return false;
    }
}
