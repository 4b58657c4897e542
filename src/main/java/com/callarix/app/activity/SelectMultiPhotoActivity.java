/*
 * Lets the user pick photos from the device gallery. A grid lists every JPEG and PNG image from
 * MediaStore, newest id first, after a leading camera tile, and a horizontal strip shows the
 * picks. selectedPhotos, keyed by file path, is the shared state. selectPhoto rebuilds the strip
 * from it and refreshes the grid overlays and the count in the title. The loader callback rebuilds
 * the grid and marks again any path already in the map.
 */
package com.callarix.app.activity;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.callarix.R;
import com.callarix.app.widget.HorizontalListView;
import com.callarix.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectMultiPhotoActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private GridView gridView;
	private HorizontalListView selectedList;

	private PhotoAdapter photoAdapter;
	private SelectedPhotoAdapter selectedAdapter;

	private ImageView headerView;
	/**
	 * Cell width in pixels is a third of the screen width rounded up, so a 1080-pixel screen gives
	 * 360 and a 1081-pixel screen gives 361. It sets the grid column and the size of each cell's
	 * images.
	 */
	int columnWidth;
	/**
	 * Keyed by file path, so selecting the same path again replaces the entry instead of adding a
	 * second one. Because it is a HashMap, the strip follows the map's key order, not the order of
	 * taps.
	 */
	private Map<String, Photo> selectedPhotos = new HashMap<String, Photo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_select_multi_photo);

		gridView = (GridView) this.findViewById(R.id.grid_view);
		selectedList = (HorizontalListView) this.findViewById(R.id.list_view);

		photoAdapter = new PhotoAdapter(this);
		selectedAdapter = new SelectedPhotoAdapter(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		headerView = (ImageView) inflater.inflate(R.layout.image_view, gridView, false);
		headerView.setImageResource(R.drawable.photo_icon_post);
		gridView.setAdapter(photoAdapter);
		selectedList.setAdapter(selectedAdapter);

		columnWidth = (int) Math.ceil(CommonUtils.getScreenWidth(this) / 3.0f);
		gridView.setColumnWidth(columnWidth);
		// Before anything is chosen, the strip shows four empty slots.
		addPlaceholders(null);

		setActionBar(ActionBarStyle.BLACK, R.drawable.back_icon, selectedCountText(), 0, getString(R.string.action_next));

		this.gridView.setOnItemClickListener(new PhotoItemClickListener(this));
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onShare() {
		CommonUtils.showToast(this, R.string.at_lease_select_one_photo);
	}

	private String selectedCountText() {
		return getString(R.string.selected_photo_count, String.valueOf(selectedPhotos.size()));
	}

	/**
	 * Clearing the strip also removes its placeholders, so they are added again after the paths.
	 * The grid and the title are then refreshed.
	 */
	private void selectPhoto(Photo photo) {
		photo.selected = true;
		selectedPhotos.put(photo.path, photo);
		List<String> paths = new ArrayList<String>(selectedPhotos.keySet());
		selectedAdapter.clear();
		selectedAdapter.addAll(paths);
		addPlaceholders(paths);
		photoAdapter.notifyDataSetChanged();
		setTitle2(selectedCountText());
	}

	private void deselectPhoto(String key) {
		// The key must be in the map. remove returns the stored Photo, and its flag is cleared so
		// the grid drops its overlay on the next refresh.
		Photo photo = selectedPhotos.remove(key);
		photo.selected = false;
		photoAdapter.notifyDataSetChanged();
		setTitle2(selectedCountText());
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only the DATA column, the file path, is fetched, and loadPhotos reads it as column 0.
		return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns.DATA },
				MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[] { "image/jpeg",
						"image/png" }, MediaStore.Images.Media._ID + " desc");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		loadPhotos(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	public void loadPhotos(Loader<Cursor> loader, Cursor data) {
		this.photoAdapter.clear();
		this.photoAdapter.setNotifyOnChange(false);
		// An entry with an empty path fills position 0, which getView always draws as the camera
		// tile, so real photos start at position 1.
		this.photoAdapter.add(new Photo(""));
		while (data.moveToNext()) {
			Photo photo = new Photo(data.getString(0));
			// A loaded photo whose path is already selected is passed through selectPhoto before it
			// is added.
			if (selectedPhotos.containsKey(photo.path)) {
				// A reload creates new Photo objects. Passing a known path through selectPhoto
				// puts the new object into the map and marks it, so the grid still shows its
				// overlay.
				this.selectPhoto(photo);
			}
			this.photoAdapter.add(photo);
		}
		this.photoAdapter.notifyDataSetChanged();
	}

	private void addPlaceholders(List<String> photoInfoList) {
		// Fill the selected strip up to four slots with empty entries
		switch (photoInfoList == null ? 0 : photoInfoList.size()) {
		case 0:
			for (int i = 0; i < 4; i++) {
				selectedAdapter.add("");
			}
			break;
		case 1:
			for (int i = 0; i < 3; i++) {
				selectedAdapter.add("");
			}
			break;
		case 2:
			for (int i = 0; i < 2; i++) {
				selectedAdapter.add("");
			}
			break;
		case 3:
			for (int i = 0; i < 1; i++) {
				selectedAdapter.add("");
			}
			break;
		}
	}

	public class Photo {
		/**
		 * Absolute file path from MediaStore, also used as the key in selectedPhotos. It is empty
		 * for the camera tile.
		 */
		String path;
		/**
		 * Controls the check overlay that PhotoAdapter draws.
		 */
		boolean selected = false;

		public Photo(String path) {
			super();
			this.path = path;
		}

	}

	class PhotoAdapter extends ArrayAdapter<Photo> {

		LayoutInflater inflater;
		DisplayImageOptions cameraOptions;
		DisplayImageOptions photoOptions;

		public PhotoAdapter(Context context) {
			super(context, 0);
			inflater = LayoutInflater.from(context);
			// Both option sets are built once per adapter and reused by every getView call: one
			// for the camera tile and one for the photos.
			cameraOptions = new DisplayImageOptions.Builder().a(true).b(true).b(R.drawable.photo_icon_post)
					.c(R.drawable.photo_icon_post).a(R.drawable.photo_icon_post).build();
			photoOptions = new DisplayImageOptions.Builder().a(true).b(true)
					.a(new PhotoDisplayListener(this, SelectMultiPhotoActivity.this)).b(R.drawable.select_photo_default_image)
					.c(R.drawable.select_photo_default_image).a(R.drawable.select_photo_default_image).build();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			PhotoViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_select_photo, parent, false);
				holder = new PhotoViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				// The size is set only when a cell is first inflated, and recycled cells keep it.
				// The overlay uses the same params, so it covers the image exactly.
				FrameLayout.LayoutParams imageLayoutParams = (FrameLayout.LayoutParams) holder.image.getLayoutParams();
				imageLayoutParams.width = columnWidth;
				imageLayoutParams.height = columnWidth;
				holder.image.setLayoutParams(imageLayoutParams);
				holder.selectedImage = (ImageView) convertView.findViewById(R.id.selected_image);
				holder.selectedImage.setLayoutParams(imageLayoutParams);
				convertView.setTag(holder);
			} else {
				holder = (PhotoViewHolder) convertView.getTag();
			}

			if (position == 0) {
				// The URI is empty, so the tile's look comes entirely from cameraOptions. Its
				// selection overlay is always hidden.
				ImageLoader.getInstance().displayImage("", holder.image, cameraOptions);
				holder.selectedImage.setVisibility(View.GONE);
			} else {
				Photo photo = getItem(position);
				String url = "file://" + photo.path;
				ImageLoader.getInstance().displayImage(url, holder.image, photoOptions);
				if (photo.selected) {
					holder.selectedImage.setVisibility(View.VISIBLE);
				} else {
					holder.selectedImage.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

	class PhotoViewHolder {
		ImageView image;
		ImageView selectedImage;
	}

	class SelectedPhotoAdapter extends ArrayAdapter<String> {

		private LayoutInflater inflater;
		DisplayImageOptions options;

		public SelectedPhotoAdapter(Context context) {
			super(context, 0);
			inflater = LayoutInflater.from(context);
			options = new DisplayImageOptions.Builder().a(true).b(true).b(R.drawable.bg_selected_photo)
					.c(R.drawable.bg_selected_photo).a(R.drawable.bg_selected_photo).build();

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SelectedPhotoViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_selected_photo, parent, false);
				holder = new SelectedPhotoViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.deleteButton = (ImageButton) convertView.findViewById(R.id.del_btn);
				convertView.setTag(holder);
			} else {
				holder = (SelectedPhotoViewHolder) convertView.getTag();
			}

			String path = getItem(position);
			String url = "file://" + path;

			ImageLoader.getInstance().displayImage(url, holder.image, options);

			if (TextUtils.isEmpty(path)) {
				holder.deleteButton.setVisibility(View.GONE);
			} else {
				holder.deleteButton.setVisibility(View.VISIBLE);
			}

			// Set on every call because a recycled row may now show a different path.
			holder.deleteButton.setOnClickListener(new DeletePhotoClickListener(this, path));
			return convertView;
		}
	}

	class SelectedPhotoViewHolder {
		ImageView image;
		ImageButton deleteButton;
	}
}
