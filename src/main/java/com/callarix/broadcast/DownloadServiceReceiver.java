/*
 * Reacts to a download-complete broadcast. If the download id equals Constants.downloadId, it
 * looks the download up in DownloadManager. When a local file name is recorded, it shows a
 * completion toast and opens that file as an Android package; when the name is null, it shows a
 * failure toast. Broadcasts for other ids, or without extras, are ignored.
 */
package com.callarix.broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.callarix.R;
import com.callarix.config.Constants;
import com.callarix.util.PublicUtil;

import java.io.File;

public class DownloadServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if(bundle != null){
            Object extra = null;
            try {
                // Any exception while reading the extra leaves it null, so the broadcast is
                // dropped.
                extra = bundle.get("extra_download_id");
            } catch (Exception e) {
            }
            if(extra != null && extra instanceof Long){
                // Unboxes the Long through its string form.
                long downId = Long.parseLong(extra.toString());
                
                if (Constants.downloadId == downId) {
                    DownloadManager.Query myDownloadQuery = new DownloadManager.Query();  
                    myDownloadQuery.setFilterById(downId);  
                    
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Cursor myDownload = downloadManager.query(myDownloadQuery);  
                    // If no row matches, no toast is shown; the cursor is still closed below.
                    if(myDownload.moveToFirst()){
                        
                        int fileNameIdx = myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                        int fileUriIdx = myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);

                        String fileName = myDownload.getString(fileNameIdx);
                        myDownload.getString(fileUriIdx);
                        // A null local file name is reported as a failed download.
                        if(fileName != null){
                            PublicUtil.showToast(context, R.string.toast_downfinish);
                            
                            Intent intent_install = new Intent();
                            intent_install.setAction(android.content.Intent.ACTION_VIEW);
                            intent_install.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
                            // Needed because a receiver's context is not an activity, so the
                            // viewer must start in a new task.
                            intent_install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent_install);
                        }else {
                            PublicUtil.showToast(context, R.string.toast_downfail);
                        }
                    }
                    myDownload.close();
                }
            }
        }
    }

}
