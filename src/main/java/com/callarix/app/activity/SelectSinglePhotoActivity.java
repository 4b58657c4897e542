/*
 * Shows device JPEG and PNG images as a grid behind a leading camera cell, and returns one chosen
 * path together with the caller's "photo_index" under result code 101. A support loader queries
 * MediaStore newest-first, and showCursor copies each path into SinglePhotoAdapter after an empty
 * placeholder, so grid position 0 is the camera cell and all positions line up with the adapter's.
 * Clicks go to SinglePhotoItemClickListener. A result with request 100 and result 101 from a
 * further screen is passed back through returnImagePath.
 */
package com.callarix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.callarix.R;
import com.callarix.common.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SelectSinglePhotoActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {
	@SuppressWarnings("unused")
	private static final String TAG14 = SelectSinglePhotoActivity.class.getSimpleName();
	private GridView photoGrid;
	private SinglePhotoAdapter adapter;
	int itemSize;
	/**
	 * Index supplied by the caller and echoed back in the result; -1 when the extra is missing.
	 */
	int photoIndex;

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		showCursor(loader, (Cursor) data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_single_photo);
		photoGrid = (GridView) findViewById(R.id.grid_view);
		adapter = new SinglePhotoAdapter(this);
		photoGrid.setAdapter(adapter);
		// Column width is (screen width - 4px) / 3, rounded up; e.g. 720 gives ceil(716 / 3) =
		// 239.
		itemSize = (int) Math.ceil((AppConfig.screenWidth - 4) / 3f);
		photoGrid.setColumnWidth(itemSize);
		photoIndex = getIntent().getIntExtra("photo_index", -1);
		if (photoIndex == -1) {
			// finish() does not return from onCreate, so the setup below still runs.
			finish();
		}
		setActionBar(ActionBarStyle.BLACK, R.drawable.back_icon, 0, 0, 0);
		photoGrid.setOnItemClickListener(new SinglePhotoItemClickListener(this));
		getSupportLoaderManager().restartLoader(0, null, this);
	}

	private void returnImagePath(String imagePath) {
		// With an empty or null path no result is set, so the caller gets the default cancelled
		// result.
		if (!TextUtils.isEmpty(imagePath)) {
			// Notifies observers of the image store URI, so cursors and loaders watching it reload
			// and can pick up a new image.
			getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
			Intent data = new Intent();
			data.putExtra("photo_index", photoIndex);
			data.putExtra("image_path", imagePath);
			// Uses result code 101 rather than RESULT_OK; SelectPhotoActivity checks for the same
			// pair of request 100 and result 101.
			setResult(101, data);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == 101) {
			String imagePath = data.getStringExtra("image_path");
			returnImagePath(imagePath);
		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only the DATA column is projected, which is why showCursor reads the path from column 0.
		return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.DATA },
				MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[] { "image/jpeg",
						"image/png" }, MediaStore.Images.Media._ID + " desc");
	}

	public void showCursor(Loader<Cursor> loader, Cursor cursor) {
		adapter.clear();
		// Notifications stay off for the adds below; the final notifyDataSetChanged redraws once
		// and turns them back on.
		adapter.setNotifyOnChange(false);
		// placeholder for the leading extra cell
		adapter.add("");
		// Each row adds its file path, in newest-first order, after the placeholder.
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			adapter.add(path);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader loader) {

	}

	class SinglePhotoViewHolder {
		ImageView image;
		ImageView stateView;
	}

	class SinglePhotoAdapter extends ArrayAdapter<String> {
		private LayoutInflater inflater;
		private DisplayImageOptions cameraOptions;
		private DisplayImageOptions photoOptions;

		public SinglePhotoAdapter(Context context) {
			super(context, 0);
			inflater = LayoutInflater.from(context);
			cameraOptions = new DisplayImageOptions.Builder().a(true).b(true)
					.b(R.drawable.photo_icon_post).c(R.drawable.photo_icon_post)
					.a(R.drawable.photo_icon_post).build();
			// Built once per adapter; photoOptions attaches a SinglePhotoLoadingListener built
			// with this adapter and the activity.
			photoOptions = new DisplayImageOptions.Builder().a(true).b(true)
					.a(new SinglePhotoLoadingListener(this, SelectSinglePhotoActivity.this))
					.b(R.drawable.select_photo_default_image)
					.c(R.drawable.select_photo_default_image).a(R.drawable.select_photo_default_image)
					.build();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SinglePhotoViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_select_single_photo, parent, false);
				viewHolder = new SinglePhotoViewHolder();
				viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
				viewHolder.stateView = (ImageView) convertView.findViewById(R.id.state_view);
				// Reuses the params the inflater produced with the grid as parent and makes each
				// cell an itemSize square, only when a view is first inflated.
				ViewGroup.LayoutParams params = convertView.getLayoutParams();
				params.width = itemSize;
				params.height = itemSize;
				convertView.setLayoutParams(params);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (SinglePhotoViewHolder) convertView.getTag();
			}
			String path = getItem(position);
			// The placeholder at position 0 shows the camera options with an empty URI and hides
			// the state overlay; every other cell loads its file and shows the overlay.
			if (position == 0) {
				ImageLoader.getInstance().displayImage("", viewHolder.image, cameraOptions);
				viewHolder.stateView.setVisibility(View.GONE);
			} else {
				ImageLoader.getInstance().displayImage("file://" + path, viewHolder.image, photoOptions);
				viewHolder.stateView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}
}
