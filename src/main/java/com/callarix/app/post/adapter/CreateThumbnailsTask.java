/*
 * Decodes an image file on a background thread into a bitmap downsampled to fit a columnWidth
 * square. On the UI thread it then sets that bitmap into the holder's image view, but only if the
 * view's tag still equals the requested path, so a grid cell recycled for another image keeps its
 * new content. The caller passes the source path as the first argument to execute. The static
 * saveFile writes any bitmap as a JPEG into the thumbnails directory and returns its path, or null
 * on failure.
 */
package com.callarix.app.post.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import com.callarix.app.post.adapter.PhotoCursorAdapter.PhotoHolder;
import com.callarix.config.Constants;
import com.callarix.util.PhotoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CreateThumbnailsTask extends AsyncTask<String, Integer, Bitmap> {

    private PhotoHolder holder;
    private int columnWidth;
    /**
     * Set in doInBackground and compared in onPostExecute against the view's current tag.
     */
    private String srcPath;

    public CreateThumbnailsTask(PhotoHolder holder, int columnWidth) {
        this.holder = holder;
        this.columnWidth = columnWidth;
    }

    /**
     * pName is used as the file name exactly as given, with no extension added; an existing file
     * with that name is overwritten.
     */
    public static String saveFile(Bitmap pBitmap, String pName) {
        String pNewPath = null;
        File pDir;
        File pNwFile = null;
        pDir = new File(Constants.thumbnails_dir);
        if (!pDir.exists()) {
            pDir.mkdirs();
        }

        if (pDir.isDirectory()) {
            pNwFile = new File(pDir.getPath(), pName);
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pNwFile);
            pBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            pNewPath = pNwFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return pNewPath;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first parameter is used.
        srcPath = params[0];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        options.inJustDecodeBounds = false; // 设置成了false，再重新加载一次图片
        // The sample size is computed from the bounds read by the first decode, so the second
        // decode allocates only the reduced image.
        options.inSampleSize = PhotoUtil
                .calculateInSampleSize(options, columnWidth, columnWidth);
        //生成缩率图
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        // The tag must be a String path set before the task ran, as PhotoCursorAdapter.bindView
        // does.
        if (((String)holder.pohtoView.getTag()).equals(srcPath)) {
            holder.pohtoView.setImageBitmap(result);
            holder.selectFgLayout.setVisibility(View.VISIBLE);
        }
    }

}
