/*
 * Holds the edit state for one picked photo: its source path, chosen filter, adjust group, tag and
 * watermark widgets, plus the paths of the files rendered from them. makeFinalPic renders the
 * source at 640 px through the filter and the adjust group, writes the result to filterPath and
 * writes the combined watermark layer to waterPath. saveToCamera later reads those files back,
 * stacks the watermark, tag and logo on top, and writes a JPEG to the camera folder. Only
 * filterPath, waterPath and tag go through the Parcel, and watermark caches are keyed by each
 * widget's toString.
 */
package com.callarix.app.post.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.callarix.adjust.AdjustModelGroup;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.widget.tags.TagDataEntity;
import com.callarix.config.Constants;
import com.callarix.filter.FilterHolder;
import com.callarix.util.PhotoUtil;
import com.callarix.util.PublicUtil;
import com.callarix.widget.watermark.WaterMark;
import com.callarix.widget.watermark.WaterMarkCache;
import com.callarix.widget.watermark.WaterMarkWidget;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoOperationRecord implements Parcelable {

    /**
     * -1 marks that no tag position is set; removeTag restores it.
     */
    private transient float tagLeft = -1;
    private transient float tagTop = -1;

    private String filterPath;
    private String waterPath;

    private TagDataEntity tag;

    private transient FilterHolder filter;

    private transient AdjustModelGroup adjustGroup;

    /**
     * Owned by this record: createTagCacheBitmap and recycle release it.
     */
    private transient Bitmap tagCacheBitmap;
    /**
     * Keyed by WaterMarkWidget.toString(), the same key that addWaterMark, removeWaterCache and
     * createWaterOverlay use.
     */
    public transient HashMap<String, WaterMarkCache> waterCaches;
    /**
     * Also the draw order for the overlay, so later widgets are painted on top.
     */
    public transient List<WaterMarkWidget> widgets;

    private transient String albumPath;
    private transient String srcPath;

    public PhotoOperationRecord() {
    }

    public PhotoOperationRecord(String albumPath, String srcPath) {
        this.albumPath = albumPath;
        this.srcPath = srcPath;
    }

    public static PhotoOperationRecord create(String albumPath, String srcPath) {
        PhotoOperationRecord record = new PhotoOperationRecord(albumPath, srcPath);
        return record;
    }

    public String getAlbumPath() {
        return albumPath;
    }


    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public String getFilterPath() {
        return filterPath;
    }

    public void setFilterPath(String filterPath) {
        this.filterPath = filterPath;
    }

    public String getWaterPath() {
        return waterPath;
    }

    public void setWaterPath(String waterPath) {
        this.waterPath = waterPath;
    }

    public FilterHolder getFilter() {
        return filter;
    }

    public String getFiltername() {
        return filter == null ? null : filter.filterName;
    }

    public TagDataEntity getTag() {
        return tag;
    }

    public void setTag(TagDataEntity tag) {
        this.tag = tag;
    }

    public void removeTag() {
        tag = null;
        tagLeft = -1;
        tagTop = -1;
    }

    public void setFilterHolder(FilterHolder holder) {
        filter = holder;
    }

    /**
     * Created lazily, so a record that was never adjusted keeps hasAdjust false and makeFinalPic
     * skips the adjust pass.
     */
    public void createAdjustIfNeed() {
        if (adjustGroup == null) {
            adjustGroup = new AdjustModelGroup();
        }
    }

    public boolean hasAdjust() {
        return adjustGroup != null;
    }

    public AdjustModelGroup getAdjustGroup() {
        return adjustGroup;
    }

    public void setTagPosition(float tagLeft, float tagTop) {
        this.tagLeft = tagLeft;
        this.tagTop = tagTop;
    }

    public float getTagLeft() {
        return tagLeft;
    }

    public float getTagTop() {
        return tagTop;
    }

    public void addWaterMark(WaterMarkWidget widget, WaterMark water) {
        if (waterCaches == null) {
            waterCaches = new HashMap<>();
        }

        if (widgets == null) {
            widgets = new ArrayList<>();
        }
        widgets.add(widget);
        // The cache wraps the widget's watermark; its matrix values, when present, place the
        // widget in createWaterOverlay.
        waterCaches.put(widget.toString(), new WaterMarkCache(water));
    }

    public WaterMarkCache getWaterCache(String key) {
        return waterCaches != null ? waterCaches.get(key) : null;
    }

    public void removeWaterCache(WaterMarkWidget widget) {
        if (waterCaches != null) {
            waterCaches.remove(widget.toString());
        }
        if (widgets != null) {
            widgets.remove(widget);
        }
    }

    public void removeTagCacheBitmap() {
        // Recycles the bitmap but keeps the reference; createTagCacheBitmap replaces it right
        // after.
        if (tagCacheBitmap != null && !tagCacheBitmap.isRecycled()) {
            tagCacheBitmap.recycle();
        }
    }

    public void createTagCacheBitmap(Bitmap bmp) {
        removeTagCacheBitmap();
        tagCacheBitmap = bmp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match readFromParcel: filter path, water path, tag.
        dest.writeString(filterPath);
        dest.writeString(waterPath);
        dest.writeParcelable(tag, flags);
    }

    public static final Parcelable.Creator<PhotoOperationRecord> CREATOR = new Parcelable.Creator<PhotoOperationRecord>() {

        @Override
        public PhotoOperationRecord createFromParcel(Parcel source) {
            PhotoOperationRecord record = readFromParcel(source);
            return record;
        }

        @Override
        public PhotoOperationRecord[] newArray(int size) {
            return new PhotoOperationRecord[size];
        }
    };

    // A record without a filter path is read back as null
    private static PhotoOperationRecord readFromParcel(Parcel in) {
        PhotoOperationRecord record = null;
        String filter = in.readString();
        String water = in.readString();
        TagDataEntity tag = in.readParcelable(TagDataEntity.class.getClassLoader());
        if (!TextUtils.isEmpty(filter)) {
            record = new PhotoOperationRecord();
            record.setFilterPath(filter);
            record.setWaterPath(water);
            record.setTag(tag);
        }
        return record;
    }

    public List<WaterMarkWidget> getWidgets() {
        return widgets;
    }

    public void saveToCamera(Context ctx) {
        // Same bound as makeFinalPic's decode; a file no larger than 640 on each side decodes with
        // sample size 1.
        int targetsize = 640;

        // Nothing is saved until makeFinalPic has set filterPath.
        if (!TextUtils.isEmpty(filterPath)) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(true);

            Bitmap filtedBmp = decodePath(filterPath, targetsize);


            Bitmap waterOverLay = null;
            if (!TextUtils.isEmpty(waterPath)) {
                waterOverLay = decodePath(waterPath, targetsize);
            }
            Bitmap sollanor = null;
            try {
                // If the asset cannot be opened, sollanor stays null and the photo is saved without
                // the logo.
                InputStream is = ctx.getAssets().open("pic_sollanor_watermark.png");
                try {
                    sollanor = BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A photo narrower than targetsize, such as a small picked picture, sets the scale for
            // the tag and the logo.
            saveCameraPhoto(filtedBmp.getWidth(), filtedBmp, paint, waterOverLay, sollanor);


            // All three bitmaps were decoded in this method, so they are recycled here once the
            // output is written.
            if (sollanor != null && !sollanor.isRecycled()) {
                sollanor.recycle();
            }
            if (waterOverLay != null && !waterOverLay.isRecycled()) {
                waterOverLay.recycle();
            }
            if (filtedBmp != null) {
                filtedBmp.recycle();
            }
        }

    }


    /**
     * Expects srcPath to be set; the decode fits it within 640 px, then the filter and the adjust
     * group run in that order, each taking the previous step's bitmap.
     */
    public void makeFinalPic(Context ctx, int previewsize, PhotoRecordGroup.OnFinallFilterListener callback) {
        Bitmap srcBmp = decodeSrc(640);
        Bitmap filtedBmp = srcBmp;
        if (filter != null) {
            filtedBmp = filter.getBmpByFilter(ctx, srcBmp);
        }
        if (hasAdjust()) {
            filtedBmp = adjustGroup.getBitmapAfterWork(filtedBmp, true);
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        // Cleared first so that a record whose widgets were all removed does not keep an old
        // overlay path; createWaterOverlay sets it again only when widgets exist.
        waterPath = null;
        Bitmap waterBmp = createWaterOverlay(previewsize, 640, paint);
        // The overlay is already on disk and only its path is needed later, so the bitmap is
        // freed.
        if (waterBmp != null && !waterBmp.isRecycled()) {
            waterBmp.recycle();
            waterBmp = null;
        }
        if (filtedBmp != null) {
            // The saved file's path becomes filterPath, which is the input saveToCamera needs.
            filterPath = PhotoUtil.saveBitmapToPost("filter_", filtedBmp, true, Constants.DefaultImageFileSize);
            filtedBmp.recycle();
            filtedBmp = null;
        }

    }

    private Bitmap decodeSrc(int targetSize) {
        Bitmap srcBmp = null;
        if (!TextUtils.isEmpty(srcPath)) {
            srcBmp = decodePath(srcPath, targetSize);
        }
        return srcBmp;
    }

    /**
     * Reads the bounds first, then picks a power-of-two sample. Example: 1920x1080 with target 640
     * gives 960x540 (sample 2), then 480x270 (sample 4), and the loop stops. An empty path returns
     * null.
     */
    private Bitmap decodePath(String path,int targetSize) {
        Bitmap scaleBmp = null;
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opt);
            int srcWidth = opt.outWidth;
            int srcHeight = opt.outHeight;
            int sampleSize = 1;

            opt.inJustDecodeBounds = false;
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Halve the sample until both sides fit within targetSize
            while (srcWidth > targetSize || srcHeight > targetSize) {
                srcWidth = srcWidth / 2;
                srcHeight = srcHeight / 2;
                sampleSize *= 2;
            }
            opt.inSampleSize = sampleSize;
            scaleBmp = BitmapFactory.decodeFile(path, opt);
        }
        return scaleBmp;
    }

    private Bitmap createWaterOverlay(float previewsize, int targetsize, Paint paint) {
        Bitmap waterOverLay = null;
        if (widgets != null && widgets.size() > 0) {
            // Widget matrices are in preview pixels; for example, previewsize 1080 and target 640
            // give a scale of about 0.593, so a widget at x=540 lands at about x=320.
            final float scale = targetsize / previewsize;
            // The layer is square; saveCameraPhoto stretches it over the whole photo.
            waterOverLay = Bitmap.createBitmap(targetsize, targetsize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(waterOverLay);
            final int count = widgets.size();
            Matrix matrix;
            for (int i = 0; i < count; i++) {
                WaterMarkWidget widget = widgets.get(i);
                matrix = new Matrix();
                WaterMarkCache cache = getWaterCache(widget.toString());
                if (cache != null && cache.values != null) {
                    // Without cached values the matrix stays identity, so the widget is drawn from
                    // the top-left corner before scaling.
                    matrix.setValues(cache.values);
                }
                matrix.postScale(scale, scale);
                canvas.drawBitmap(widget.getWaterBmp(), matrix, paint);
            }
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            // Side effect: waterPath now points at the saved layer, ready for saveToCamera.
            waterPath = PhotoUtil.saveBitmapToWater("water_", waterOverLay);
        }
        return waterOverLay;
    }

    private void saveCameraPhoto(float targetsize, Bitmap filtedBmp, Paint paint, Bitmap waterOverLay, Bitmap sollanor) {
        // RGB_565 has no alpha channel; the layers below are blended into it and the result is
        // saved as a JPEG.
        Bitmap forSaveBitmap = Bitmap.createBitmap(filtedBmp.getWidth(), filtedBmp.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(forSaveBitmap);
        canvas.setBitmap(forSaveBitmap);
        canvas.drawBitmap(filtedBmp, 0, 0, paint);

        if (waterOverLay != null && !waterOverLay.isRecycled()) {
            // The square overlay covers the whole photo, whatever the photo's size.
            canvas.drawBitmap(waterOverLay, null, new RectF(0, 0, forSaveBitmap.getWidth(), forSaveBitmap.getHeight()), paint);
        }

        if (tagCacheBitmap != null && !tagCacheBitmap.isRecycled()) {
            // Tag coordinates are in screen pixels, translated first and then scaled. For example,
            // width 640 on a 1080-wide screen gives s of about 0.593, so a tag at (100, 200) lands
            // at about (59, 119).
            float s = targetsize / Constants.ScreenWidth;
            Matrix matrix = new Matrix();
            matrix.postTranslate(tagLeft, tagTop);
            matrix.postScale(s, s);
            canvas.drawBitmap(tagCacheBitmap, matrix, paint);
        }

        if (sollanor != null && !sollanor.isRecycled()) {
            // The logo sits at the bottom-left with a 15 px margin at width 640; scaling comes
            // first, so the offset is in output pixels. At width 320, s is 0.5 and the logo is
            // drawn at half size with a 7.5 px margin.
            float s = targetsize / 640f;
            float offset = 15;
            float transx = offset * s;
            float transy = forSaveBitmap.getHeight() - (sollanor.getHeight() + offset) * s;
            Matrix sollanorMatrix = new Matrix();
            sollanorMatrix.postScale(s, s);
            sollanorMatrix.postTranslate(transx, transy);
            canvas.drawBitmap(sollanor, sollanorMatrix, paint);
        }

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        // The file name is the current time in milliseconds; on success the file is scanned so the
        // media library picks it up.
        File savedFile = PhotoUtil.saveBitmapToCamera(forSaveBitmap, System.currentTimeMillis() + ".jpg");
        if (savedFile != null && savedFile.exists()) {
            PublicUtil.scanPhotos(savedFile.getAbsolutePath(), SollaNorApplication.App);
        }
        forSaveBitmap.recycle();
    }

    /**
     * Frees the tag bitmap and empties the watermark state; the rendered files and the adjust
     * group are left as they are.
     */
    public void recycle() {
        if (tagCacheBitmap != null && !tagCacheBitmap.isRecycled()) {
            tagCacheBitmap.recycle();
        }
        if (waterCaches != null) {
            waterCaches.clear();
        }
        if (widgets != null) {
            widgets.clear();
        }
    }

    public int getWaterCount() {
        return widgets == null ? 0 : widgets.size();
    }

}
