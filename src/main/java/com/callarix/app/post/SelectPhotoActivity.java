/*
 * Shows the device's MediaStore images in a grid, with a drop-down of buckets and a last cell that
 * opens the camera. Two loaders feed it: LOADER_IMAGE fills the grid cursor, filtered by mDirId.
 * LOADER_DIRECOTRY builds the bucket list with per-bucket counts plus an all-images entry. Taps
 * toggle paths in mSelectedImage up to mMaxCount, and the title bar counter is kept in step. The
 * right action hands the list to ResizePictureActivity, while a camera shot goes straight to
 * EditPhotoActivity through PhotoRecordGroup.
 */
package com.callarix.app.post;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.post.adapter.DirectoryAdapter;
import com.callarix.app.post.adapter.PhotoCursorAdapter;
import com.callarix.app.post.managers.PhotoRecordGroup;
import com.callarix.config.Constants;
import com.callarix.event.ClosePhotoProcessEvent;
import com.callarix.event.RefreshPhotoEvent;
import com.callarix.util.PublicUtil;

import java.util.ArrayList;

public class SelectPhotoActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>
{

	public static final String TAG = SelectPhotoActivity.class.getSimpleName();
	private static final int LOADER_IMAGE = 0;
	private static final int LOADER_DIRECOTRY = 1;
	private static final int REQUEST_CODE_TAKE_PHOTO = 100;
	/**
	 * Upper bound on how many photos can be picked, whatever the caller passes.
	 */
	private static final int MAX_COUNT = 5;
	public static final String EXTRA_MAX_COUNT = "max_count";

	private TextView mDirectoryView;
	private GridView mGridView;
	private int columnWidth;

	private PopupWindow mPopupWindow;

	private PhotoCursorAdapter mPhotoAdapter;
	private DirectoryAdapter mDirectoryAdapter;
	private ArrayList<String> mSelectedImage;
	private int mDirId;

	private int totalCount;

	private int mMaxCount;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photo);
		// The extra is capped at MAX_COUNT: 9 becomes 5, and a missing extra gives 5. Smaller
		// values, including 0 or negatives, are kept as is.
		mMaxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, MAX_COUNT);
		if (mMaxCount > MAX_COUNT)
			mMaxCount = MAX_COUNT;
		mSelectedImage = new ArrayList<String>(mMaxCount);
		initPostTitleBar().setTitle(R.string.select_photo);
		mTitleBar.setRightText(getString(R.string.selected_photo_count, "0", mMaxCount + ""));
		mTitleBar.setLeftIcon(R.drawable.ico_closed_white);

		updateRightTextColor();
		initView();
		initPopupWindow();
		getLoaderManager().restartLoader(LOADER_IMAGE, null, SelectPhotoActivity.this);
		getLoaderManager().restartLoader(LOADER_DIRECOTRY, null, SelectPhotoActivity.this);

	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void initView()
	{

		mDirectoryView = (TextView) findViewById(R.id.directory);
		mDirectoryView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				selectDirectory(v);

			}
		});

		mGridView = (GridView) findViewById(R.id.grid_view);
		// Three columns share the screen width minus 3 dp of spacing, rounded up. If dip2px
		// returns 9 on a 1080 px screen, (1080 - 9) / 3 = 357 px.
		columnWidth = (int) Math.ceil((Constants.ScreenWidth - PublicUtil.dip2px(this, 3)) / 3.0f);
		mPhotoAdapter = new PhotoCursorAdapter(SelectPhotoActivity.this, mSelectedImage, columnWidth);
		mGridView.setColumnWidth(columnWidth);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// the last cell opens the camera
				if (position == parent.getCount() - 1)
				{
					Intent intentTakePhoto = new Intent(SelectPhotoActivity.this, TakePhotoActivity.class);
					intentTakePhoto.putExtra("take_photo_count", 1);
					startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PHOTO);
				}
				else
				{
					PhotoCursorAdapter.Image image = (PhotoCursorAdapter.Image) parent.getItemAtPosition(position);
					// Image.selected is the flag the cell shows; mSelectedImage is the ordered
					// list handed on. This handler updates both.
					if (image.selected)
					{
						image.selected = false;
						mSelectedImage.remove(image.path);
					}
					else
					{
						// Adding is refused at the limit, but deselecting still works.
						if (mSelectedImage.size() >= mMaxCount)
						{
							PublicUtil.showToast(getApplicationContext(), getString(R.string.selected_photo_max_count_tip, mMaxCount + ""));

							return;
						}

						image.selected = true;
						if (!TextUtils.isEmpty(image.path))
						{
							mSelectedImage.add(image.path);
						}
					}

					View foregroundView = mGridView.findViewWithTag("file://" + image.path);
					if (foregroundView != null)
					{
						foregroundView.setSelected(image.selected);
					}
					mTitleBar.setRightText(getString(R.string.selected_photo_count, mSelectedImage.size() + "", mMaxCount + ""));
					updateRightTextColor();

				}

			}
		});
	}

	@SuppressLint("ResourceAsColor")
	private void updateRightTextColor()
	{
		// The counter uses the theme colour only when at least one photo is picked, hinting that
		// the action is live.
		if (mSelectedImage.size() > 0)
		{
			mTitleBar.setRightTextColor(getResources().getColor(R.color.theme_color));
		}
		else
		{
			mTitleBar.setRightTextColor(getResources().getColor(R.color.text_light));
		}
	}

	private void initPopupWindow()
	{
		View popView = LayoutInflater.from(SelectPhotoActivity.this).inflate(R.layout.pop_select_directory, null);
		// A focusable popup as wide as the screen; its width and height come from these params.
		mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		ListView directoryView = (ListView) popView.findViewById(R.id.list);
		mDirectoryAdapter = new DirectoryAdapter(SelectPhotoActivity.this);
		directoryView.setAdapter(mDirectoryAdapter);
		// A background drawable is set so the outside-touch setting can dismiss the popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{

			@Override
			public void onDismiss()
			{
				backgroundAlpha(1f);
				mDirectoryView.setSelected(false);
			}
		});
		directoryView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				DirectoryAdapter.Directory dir = (DirectoryAdapter.Directory) parent.getItemAtPosition(position);
				// updateTitle changes mDirId before the restart, so onCreateLoader builds the new
				// bucket filter.
				updateTitle(dir);
				getLoaderManager().restartLoader(LOADER_IMAGE, null, SelectPhotoActivity.this);
				mPopupWindow.dismiss();

			}
		});
	}

	public void selectDirectory(View view)
	{
		view.setSelected(true);
		mPopupWindow.showAsDropDown(view);
		// Dims the activity window while the list is open; onDismiss restores alpha 1.
		backgroundAlpha(0.68f);
	}

	private void backgroundAlpha(float bgAlpha)
	{
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	@Override
	public void onRightActionClick()
	{
		if (mSelectedImage.size() == 0)
		{
			return;
		}

		Intent i = new Intent(this, ResizePictureActivity.class);
		// The list object itself is put in the extra; ResizePictureActivity reads it under the
		// same key. Any "subjects" extra received here is passed along unchanged.
		i.putStringArrayListExtra("image_op_recorders", mSelectedImage);
		i.putExtra("subjects", getIntent().getSerializableExtra("subjects"));
		startActivity(i);
	}

	@Override
	public void onBackPressed()
	{
		onLeftActionClick();

	}

	@Override
	public void onLeftActionClick()
	{
		// Back closes an open directory popup first, then runs the base left action.
		if (mPopupWindow.isShowing())
		{
			mPopupWindow.dismiss();
		}
		super.onLeftActionClick();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == REQUEST_CODE_TAKE_PHOTO && resultCode == TakePhotoActivity.RESULT_CODE_SUCCESS)
		{
			String fromPath = intent.getStringExtra("image_path");
			// A camera shot skips resizing: it is recorded with the same path as source and
			// result, then editing opens.
			PhotoRecordGroup.getInstance().addRecord(fromPath, fromPath);
			EditPhotoActivity.launch(SelectPhotoActivity.this);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle lb)
	{
		CursorLoader loader = null;

		switch (loaderId)
		{
		case LOADER_IMAGE:

			// With mDirId 0 the selection is empty and every image is listed; otherwise only the
			// chosen bucket is listed. Rows run oldest to newest by _ID.
			loader = new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
			{ MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA }, mDirId != 0 ? MediaStore.Images.ImageColumns.BUCKET_ID + "=" + mDirId : "", null, MediaStore.Images.ImageColumns._ID + " asc");
			break;
		case LOADER_DIRECOTRY:
			// the selection closes the WHERE clause early to append a GROUP BY on the bucket
			loader = new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
			{ MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA, "count(" + MediaStore.Images.ImageColumns._ID + ")" }, "0=0)" +
					" group by (" + MediaStore.Images.ImageColumns.BUCKET_ID, null, MediaStore.Images.ImageColumns._ID + " desc");
			break;
		default:
			break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		switch (loader.getId())
		{
		case LOADER_IMAGE:
			mPhotoAdapter.swapCursor(cursor);
			mGridView.setAdapter(mPhotoAdapter);
			// Scrolls to the end, where the newest images by _ID are.
			mGridView.setSelection(mPhotoAdapter.getCount());
			totalCount = cursor.getCount();
			break;
		case LOADER_DIRECOTRY:
			mDirectoryAdapter.clear();
			int count = 0;
			while (cursor.moveToNext())
			{
				DirectoryAdapter.Directory dir = new DirectoryAdapter.Directory();
				// Column indexes follow the projection: 1 bucket id, 2 bucket name, 3 data path, 4
				// the count(_ID) per group.
				dir.dirId = cursor.getInt(1);
				dir.name = cursor.getString(2);
				dir.cover = cursor.getString(3);
				dir.count = cursor.getInt(4);
				count += dir.count;
				mDirectoryAdapter.add(dir);
			}
			// A synthetic first entry with dirId 0 means no bucket filter. Its count is the sum
			// over all buckets, and its cover comes from the first bucket row in _ID-descending
			// order.
			DirectoryAdapter.Directory dir = new DirectoryAdapter.Directory();
			dir.count = count;
			if (mDirectoryAdapter.getCount() > 0)
			{
				dir.cover = ((DirectoryAdapter.Directory) mDirectoryAdapter.getItem(0)).cover;
			}
			dir.dirId = 0;
			dir.name = "所有图片";
			mDirectoryAdapter.insert(dir, 0);
			// Loading the directory list also resets the label and mDirId to the all-images entry.
			updateTitle(dir);
			break;

		default:
			break;
		}

	}

	/**
	 * Shows the bucket's name with its image count, for example "Camera(42)", and stores its id
	 * for the next image query.
	 */
	private void updateTitle(DirectoryAdapter.Directory dir)
	{
		if (mDirectoryView != null)
		{
			mDirectoryView.setText(dir.name + "(" + dir.count + ")");
		}
		mDirId = dir.dirId;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		// Only the image cursor is released; the directory data was copied into the adapter and
		// holds no cursor.
		switch (loader.getId())
		{
		case LOADER_IMAGE:
			mPhotoAdapter.swapCursor(null);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}

	public void onEventMainThread(ClosePhotoProcessEvent event)
	{
		finish();
	}

	public void onEventMainThread(RefreshPhotoEvent event)
	{
		if (!isFinishing())
		{
			mSelectedImage = new ArrayList<String>();
			int count = PhotoRecordGroup.getInstance().getRecordsCount();
			for (int i = 0; i < count; i++)
			{
				// The selection is rebuilt from the album-side paths in PhotoRecordGroup. Unlike
				// ResizePictureActivity, this handler leaves the group as it is.
				String from = PhotoRecordGroup.getInstance().getItem(i).getAlbumPath();
				mSelectedImage.add(from);
			}

			// The grid's selected flags and the title counter are refreshed together to match the
			// new list.
			mPhotoAdapter.setSelecteds(mSelectedImage);
			mTitleBar.setRightText(getString(R.string.selected_photo_count, mSelectedImage.size() + "", mMaxCount + ""));
			updateRightTextColor();
		}
	}

}
