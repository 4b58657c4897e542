/*
 * Stand-in for the Tencent cloud upload SDK (com.tencent.upload, not served): a picture upload.
 */
package com.tencent.upload.task.impl;

import com.tencent.upload.task.UploadTask;

public class PhotoUploadTask extends UploadTask {

    public PhotoUploadTask(String filePath) {
        super(filePath);
    }
}
