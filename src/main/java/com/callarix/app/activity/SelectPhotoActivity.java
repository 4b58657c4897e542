/*
 * Shows the device's JPEG and PNG images in a three-column grid behind a leading camera cell, and
 * opens EditPictureActivity for a picked image. A platform loader queries MediaStore newest-first
 * and its cursor is swapped into PhotoAdapter, whose positions are shifted by one: grid position 0
 * is the camera cell and position n shows cursor row n-1. A result with request 100 and result 101
 * opens the editor with the returned path, and a CloseSelectPhotoEvent posted on the EventBus
 * closes this screen. The EventBus registration made in onCreate is released in onDestroy.
 */
package com.callarix.app.activity;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.callarix.R;
import com.callarix.event.CloseSelectPhotoEvent;
import com.callarix.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

public class SelectPhotoActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

	/**
	 * readPhoto sets only path, so items built from the cursor keep selected false and bindView
	 * shows every overlay as unselected.
	 */
	public class PhotoItem {
		String path;
		boolean selected = false;

		public PhotoItem(String path) {
			this.path = path;
		}
	}

	private GridView photoGrid;
	private PhotoAdapter adapter;
	int itemSize;

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		showCursor(loader, (Cursor) data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photo);
		photoGrid = (GridView) findViewById(R.id.grid_view);
		adapter = new PhotoAdapter(this);
		photoGrid.setAdapter(adapter);
		// Square cell side: screen width minus 3dp of spacing, split over three columns and
		// rounded up; e.g. 1080px at 3x density gives ceil((1080 - 9) / 3) = 357.
		itemSize = (int) Math.ceil((CommonUtils.getScreenWidth(this) - CommonUtils.dp2px(this, 3)) / 3f);
		photoGrid.setColumnWidth(itemSize);
		setActionBar(ActionBarStyle.GRAY, R.drawable.back_icon, R.string.select_photo, 0, 0);

		photoGrid.setOnItemClickListener(new PhotoItemClickListener(this));
		getLoaderManager().restartLoader(0, null, this);
		// Events arrive through onEventMainThread, on the main thread, so finish() can be called
		// there directly.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(CloseSelectPhotoEvent event) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request/result pair is handled, and it expects data to carry "image_path".
		if (requestCode == 100 && resultCode == 101) {
			String imagePath = data.getStringExtra("image_path");
			Intent intent = new Intent(this, EditPictureActivity.class);
			intent.putExtra("image_path", imagePath);
			startActivity(intent);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Selects the _ID and file-path (DATA) columns of rows whose MIME type is image/jpeg or
		// image/png, highest id first.
		return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA }, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE
				+ "=?", new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media._ID + " desc");
	}

	public void showCursor(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor leaves the old cursor open, because the loader owns it and closes it.
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Drops the cursor when the loader resets, so the adapter stops reading one that is about
		// to close.
		adapter.swapCursor(null);
	}

	class PhotoViewHolder {
		ImageView image;
		ImageView selectedImage;
	}

	class PhotoAdapter extends CursorAdapter {

		public PhotoAdapter(Context context) {
			super(context, null, 0);
		}

		@Override
		public Object getItem(int position) {
			// Returns a PhotoItem instead of the raw Cursor; the position goes straight to the
			// cursor, without the one-cell shift that getView applies.
			return getPhotoItem(position);
		}

		/**
		 * Used only for the camera cell at position 0; photoOptions also attaches a
		 * PhotoImageLoadingListener built with this adapter and the activity.
		 */
		DisplayImageOptions cameraOptions = new DisplayImageOptions.Builder().a(true).b(true)
				.b(R.drawable.photo_icon_post).c(R.drawable.photo_icon_post)
				.a(R.drawable.photo_icon_post).build();
		DisplayImageOptions photoOptions = new DisplayImageOptions.Builder().a(true).b(true)
				.a(new PhotoImageLoadingListener(this, SelectPhotoActivity.this))
				.b(R.drawable.select_photo_default_image)
				.c(R.drawable.select_photo_default_image).a(R.drawable.select_photo_default_image)
				.build();

		// one extra leading cell before the photos of the cursor
		@Override
		public int getCount() {
			// With no cursor the base count is 0, so the grid still shows the camera cell on its
			// own.
			return super.getCount() + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				if (convertView == null) {
					// newView needs no cursor row, because it only inflates and sizes the cell;
					// camera and photo cells share one layout and holder, so either can be
					// recycled as the other.
					convertView = this.newView(getApplicationContext(), null, parent);
				}
				PhotoViewHolder viewHolder = (PhotoViewHolder) convertView.getTag();
				// An empty URI is passed, so no file is loaded for this cell.
				ImageLoader.getInstance().displayImage("", viewHolder.image, cameraOptions);
			} else {
				// Shifts back by one so that grid position 1 binds cursor row 0.
				convertView = super.getView(position - 1, convertView, parent);
			}
			int paddingBottom = CommonUtils.dp2px(getApplicationContext(), 3);
			// Positions 0–2 form the top row of three columns and also get 3dp of top padding.
			// Padding is reset on every call because cells are recycled across rows.
			if (position < 3) {
				convertView.setPadding(0, paddingBottom, 0, paddingBottom);
			} else {
				convertView.setPadding(0, 0, 0, paddingBottom);
			}
			return convertView;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View convertView = LayoutInflater.from(context).inflate(R.layout.adapter_select_photo, parent, false);
			PhotoViewHolder viewHolder = new PhotoViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.selectedImage = (ImageView) convertView.findViewById(R.id.selected_image);
			// The image and its selection overlay share one LayoutParams object, so both become
			// itemSize squares.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.image.getLayoutParams();
			params.width = itemSize;
			params.height = itemSize;
			viewHolder.image.setLayoutParams(params);
			viewHolder.selectedImage.setLayoutParams(params);
			convertView.setTag(viewHolder);
			return convertView;
		}

		@Override
		public void bindView(View buttomView, Context context, Cursor cursor) {
			PhotoViewHolder viewHolder = (PhotoViewHolder) buttomView.getTag();
			PhotoItem item = readPhoto(cursor);
			ImageLoader.getInstance().displayImage("file://" + item.path, viewHolder.image, photoOptions);
			viewHolder.selectedImage.setSelected(item.selected);
		}

		public PhotoItem getPhotoItem(int position) {
			Object item = super.getItem(position);
			// super.getItem returns the cursor moved to that position, or null when no cursor is
			// set, which gives a null PhotoItem.
			if (item instanceof Cursor) {
				return readPhoto((Cursor) item);
			} else {
				return null;
			}
		}

		private PhotoItem readPhoto(Cursor cursor) {
			PhotoItem item = new PhotoItem("");
			item.path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			return item;
		}

	}
}
