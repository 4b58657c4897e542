/*
 * Keeps the process-wide list of photo records for a batch edit, plus the index of the photo being
 * shown. Loading the current record, or changing its filter, fetches its source bitmap through
 * DraweeHandler; in the callback it applies the filter to the GPU view and installs the record's
 * adjust filter group. makeAllPhoto renders every record on a background task and reports the list
 * on completion. saveAllPhotoToCamera then writes each rendered record to the camera folder, so it
 * depends on makeAllPhoto having set the filter paths.
 */
package com.callarix.app.post.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.callarix.filter.FilterHolder;
import com.callarix.filter.FilterHolderUtil;
import com.callarix.util.DraweeHandler;
import com.callarix.util.DraweeLoadTask;

import java.util.ArrayList;

public class PhotoRecordGroup {

    private ArrayList<PhotoOperationRecord> records = new ArrayList<>();
    /**
     * Not bounds-checked when set; getCurrentRecord returns null for an index outside the list.
     */
    private int mCurrentPic;

    private static PhotoRecordGroup instance;

    public static PhotoRecordGroup getInstance() {
        if (instance == null) {
            instance = new PhotoRecordGroup();
        }
        return instance;
    }

    private PhotoRecordGroup() {
    }

    public void addRecord(String albumPath, String srcPath) {
        records.add(PhotoOperationRecord.create(albumPath, srcPath));
    }

    public int getRecordsCount() {
        return records.size();
    }

    public PhotoOperationRecord getItem(int position) {
        return position >= 0 && position < records.size() ? records.get(position) : null;
    }

    public void setCurrent(int pos) {
        this.mCurrentPic = pos;
    }

    public int getCurrentPosition() {
        return mCurrentPic;
    }

    public PhotoOperationRecord getCurrentRecord() {
        return getItem(mCurrentPic);
    }

    /**
     * Unlike getItem, an out-of-range index throws IndexOutOfBoundsException.
     */
    public PhotoOperationRecord getRecord(int index) {
        return records != null ? records.get(index) : null;
    }

    public boolean isEmpty() {
        return records.isEmpty();
    }

    public void clear() {
        // The index goes back to 0 and every record releases its bitmaps and watermark state
        // before the list is emptied.
        mCurrentPic = 0;
        int size = records.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                PhotoOperationRecord record = records.get(i);
                record.recycle();
            }
            records.clear();
        }
    }

    public PhotoOperationRecord loadCurrentRecord(final SollaNorGpuImageView gpuImageView) {
        final PhotoOperationRecord record = getCurrentRecord();
        if (record != null) {
            DraweeHandler.getInstance().loadImage(gpuImageView.getContext(), record.getSrcPath(), new DraweeLoadTask.OnLoaderCallback() {
                @Override
                public void onLoaded(Bitmap bmp) {
                    loadRecordFilter(gpuImageView, bmp, record.getFilter());
                    // Makes sure the adjust group exists before its filter group is handed to the
                    // view.
                    record.createAdjustIfNeed();
                    gpuImageView.setFilter(record.getAdjustGroup().getFilterGroup());
                }
            });
        }
        return record;
    }

    public void setCurrentRecorderFilter(final SollaNorGpuImageView gpuImageView, FilterHolder filter) {
        PhotoOperationRecord record = getCurrentRecord();
        if (record != null) {
            // Set before loading so that the callback reads the new filter.
            record.setFilterHolder(filter);
            final PhotoOperationRecord finalRecord = record;
            DraweeHandler.getInstance().loadImage(gpuImageView.getContext(), record.getSrcPath(), new DraweeLoadTask.OnLoaderCallback() {
                @Override
                public void onLoaded(Bitmap bmp) {
                    loadRecordFilter(gpuImageView, bmp, finalRecord.getFilter());
                    finalRecord.createAdjustIfNeed();
                    gpuImageView.setFilter(finalRecord.getAdjustGroup().getFilterGroup());
                }
            });
        }
    }

    public void loadRecordFilter(SollaNorGpuImageView imgView, Bitmap bmp, FilterHolder holder) {
        if (bmp != null && !bmp.isRecycled()) {
            if (holder != null) {
                FilterHolderUtil.excuteFilter(imgView.getContext(), holder, bmp, imgView);
            } else {
                imgView.deleteImage();
                imgView.setImage(bmp, true);
            }
        }
    }

    public void saveAllPhotoToCamera(final Context ctx) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Records without a filter path are skipped inside saveToCamera.
                if (records != null && records.size() > 0) {
                    final int count = records.size();
                    for (int i = 0; i < count; i++) {
                        PhotoOperationRecord record = records.get(i);
                        record.saveToCamera(ctx);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        };
        task.execute();
    }

    public void makeAllPhoto(final Context ctx, final int previewsize, final OnFinallFilterListener listener) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (records != null && records.size() > 0) {
                    int count = records.size();
                    for (int i = 0; i < count; i++) {
                        PhotoOperationRecord record = records.get(i);
                        // Runs on the background thread; the completion call to the listener
                        // happens later, in onPostExecute.
                        record.makeFinalPic(ctx, previewsize, listener);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (listener != null) {
                    // Runs on the main thread with the live list, after every record has been
                    // rendered.
                    listener.onFinalFilter(records);
                }
            }

        };
        task.execute();
    }

    public void removeRecord(String path) {
        // Matches on each record's filter path, scanning from the end, and removes only the first
        // match found; the record is not recycled.
        for (int i = records.size() - 1; i >= 0; i--) {
            PhotoOperationRecord delRecord = records.get(i);
            if (delRecord.getFilterPath().equals(path)) {
                records.remove(i);
                break;
            }
        }
    }

    public void removeRecord(PhotoOperationRecord delRecord) {
        // Removes by equals without recycling the record; the current index is not adjusted.
        records.remove(delRecord);
    }

    public interface OnFinallFilterListener {
        void onFinalFilter(ArrayList<PhotoOperationRecord> records);
    }
}
