/*
 * Callback pair reporting a profile portrait upload's file info or error.
 */
package com.callarix.picupload;

import com.tencent.upload.task.data.FileInfo;

/**
 * 用户上传头像回调
 */
public interface PortraitUploadListener {
    void success(FileInfo fileInfo);
    void fail(int errorCode, String errorMsg);
}
