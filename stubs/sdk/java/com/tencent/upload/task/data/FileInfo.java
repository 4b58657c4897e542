/*
 * Stand-in for the Tencent cloud upload SDK (com.tencent.upload, not served): the uploaded
 * file's address, as the stand-in server answered it.
 */
package com.tencent.upload.task.data;

public class FileInfo {

    public String url;

    public FileInfo(String url) {
        this.url = url;
    }
}
