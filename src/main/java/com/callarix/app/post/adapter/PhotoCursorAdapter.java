/*
 * Fills a photo grid from a MediaStore image cursor and adds one extra cell after the last image,
 * which shows the btn_photo drawable. Image cells are squares of columnWidth and show an overlay
 * whose selected state comes from mSelectedImage, a list of file paths. swapCursor computes
 * topCount, and getView uses it to give the first cells extra top padding. getItem and bindView
 * both build Image objects from the current cursor row.
 */
package com.callarix.app.post.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.callarix.R;
import com.callarix.app.widget.imageview.SmallDraweeView;
import com.callarix.util.FrescoUtil;
import com.callarix.util.PublicUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoCursorAdapter extends CursorAdapter {
    private List<String> addedTask = new ArrayList<>();
    /**
     * Held by reference; setSelecteds swaps it and redraws, and getImageFromCursor checks each
     * path against it.
     */
    private ArrayList<String> mSelectedImage;

    private final int columnWidth;

    public static class PhotoHolder {

        SmallDraweeView pohtoView;
        FrameLayout selectFgLayout;
    }

    public PhotoCursorAdapter(Context context, ArrayList<String> selectedImage, final int columnWidth) {
        super(context, null, 0);
        this.columnWidth = columnWidth;
        mSelectedImage = selectedImage;
    }

    public void setSelecteds(ArrayList<String> selectedImage) {
        mSelectedImage = selectedImage;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One more than the image count for the trailing cell; with no cursor, super returns 0 and
        // the grid shows only that cell.
        return super.getCount() + 1;
    }

    /**
     * Set to the total cell count (images + 1) modulo 3, with 0 mapped to 3, so it is always 1 to
     * 3. Example: 7 images give 8 cells and topCount 2, while 8 images give 9 cells and topCount
     * 3. A null cursor leaves the previous value.
     */
    int topCount;
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor != null) {
            topCount = (newCursor.getCount() + 1) % 3;
            if (topCount == 0)
                topCount = 3;
        }
        return super.swapCursor(newCursor);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View returnView;
        // The position equal to the image count is the trailing cell. It does not go through the
        // cursor, and newView never touches its cursor argument, so passing null is allowed.
        if (position == super.getCount()) {
            if (convertView == null) {
                convertView = newView(mContext, null, parent);
            }
            PhotoHolder photoHolder = (PhotoHolder)convertView.getTag();
            // A recycled image cell may be passed in, so its overlay is hidden and its image is
            // replaced here.
            photoHolder.selectFgLayout.setVisibility(View.GONE);
            photoHolder.pohtoView.setImageURI(Uri.parse(FrescoUtil.convertToResource(R.drawable.btn_photo)));
            returnView = convertView;
        } else {
            // super.getView moves the cursor to the position and calls newView and bindView as
            // needed.
            returnView = super.getView(position, convertView, parent);
            PhotoHolder photoHolder = (PhotoHolder)returnView.getTag();
            photoHolder.selectFgLayout.setVisibility(View.VISIBLE);
        }

        int dp_3 = PublicUtil.dip2px(mContext, 3);
        // Cells before topCount get 3dp of padding above and below; all others get it only below.
        if (position < topCount) {
            returnView.setPadding(0, dp_3, 0, dp_3);
        } else {
            returnView.setPadding(0, 0, 0, dp_3);
        }

        return returnView;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_select_photo, null);
        PhotoHolder holder = new PhotoHolder();
        holder.pohtoView = (SmallDraweeView)view.findViewById(R.id.image);
        // An aspect ratio of 1 keeps the image square.
        holder.pohtoView.setAspectRatio(1);
        holder.selectFgLayout = (FrameLayout)view.findViewById(R.id.select_fg);

        // The image view's own params are changed in place, then the same object is given to the
        // overlay, so both share one size of columnWidth squared.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)holder.pohtoView.getLayoutParams();
        params.width = columnWidth;
        params.height = columnWidth;
        holder.selectFgLayout.setLayoutParams(params);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        PhotoHolder holder = (PhotoHolder)view.getTag();
        Image image = getImageFromCursor(cursor);
        holder.pohtoView.setTag(image.path);
        holder.selectFgLayout.setTag("file://" + image.path);
        holder.selectFgLayout.setSelected(image.selected);

        // Rows with an empty path get no image request.
        if (!TextUtils.isEmpty(image.path))
            holder.pohtoView.setImageURI(Uri.parse(FrescoUtil.convertToLocalFile(image.path)), holder.pohtoView, columnWidth);

    }

    @Override
    public Image getItem(int position) {
        // Returns null when super gives no cursor, for example when no cursor is set.
        Object item = super.getItem(position);
        if (item instanceof Cursor)
            return getImageFromCursor((Cursor) item);
        return null;
    }

    private Image getImageFromCursor(Cursor cursor) {
        Image image = new Image("");
        image.path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        // Selection is an exact string match on the file path.
        if (mSelectedImage.contains(image.path)) {
            image.selected = true;
        }
        return image;
    }

    public static class Image {
        public String path;
        public boolean selected = false;

        public Image(String path) {
            this.path = path;
        }

    }

}
