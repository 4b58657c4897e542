/*
 * Uploads a portrait photo and relays the outcome to a PortraitUploadListener. The task registers
 * itself as its own upload listener, ignores state and progress, forwards success, and for failure
 * codes in a set range refreshes the cloud sign before forwarding. removeListener detaches the
 * callback so later results go nowhere.
 */
package com.callarix.picupload;

import com.callarix.app.AppInitUtil;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;

/**
 * 用户头像上传腾讯云类
 */
public class WCPortraitUploadTask extends PhotoUploadTask implements IUploadTaskListener {

    private PortraitUploadListener mUploadListener;

    public WCPortraitUploadTask(String filePath, PortraitUploadListener listener) {
        super(filePath);
        setUploadListener(this);
        mUploadListener = listener;
    }

    @Override
    public void onUploadStateChange(ITask.TaskState state) {

    }

    @Override
    public void onUploadProgress(long totalSize, long sendSize) {

    }

    @Override
    public void onUploadSucceed(FileInfo fileInfo) {
        if (mUploadListener != null) {
            mUploadListener.success(fileInfo);
        }
    }

    @Override
    public void onUploadFailed(int errorCode, String errorMsg) {
        // 签名相关错误码时重新获取签名
        if (errorCode >= -99 && errorCode <= -64) {
            AppInitUtil.initializeTencentPicCloundSign();
        }
        if (mUploadListener != null) {
            mUploadListener.fail(errorCode, errorMsg);
        }
    }

    public void removeListener() {
        this.mUploadListener = null;
    }
}
