/*
 * Worker thread created with a count. When run, it lists the files in the configured thumbnails
 * directory and prints any exception raised along the way.
 */
package com.callarix.app.post.adapter;

import com.callarix.config.Constants;

import java.io.File;

public class ThumbnailsDeleteThread extends Thread {

    private final int totalCount;

    public ThumbnailsDeleteThread(int count) {
        totalCount = count;
    }

    @Override
    public void run() {
        File file = new File(Constants.thumbnails_dir);
        try {
            File[] listFiles = file.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read, so the
            // null check covers a missing thumbnails folder.
            if (listFiles != null) {
                int length = listFiles.length;
                int totalCount = this.totalCount;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
