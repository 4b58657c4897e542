/*
 * Callbacks reporting one post picture upload: success with the picture record and file info, or a
 * failure code and message.
 */
package com.callarix.picupload;

import com.callarix.model.PostPicInfo;
import com.tencent.upload.task.data.FileInfo;

/**
 * 发布过程中图片上传腾讯云的回调函数
 */
public interface ArticlePicUploadListener {

    public void success(PostPicInfo postPicInfo,FileInfo fileInfo);

    public void fail(int ret, String msg);
}
