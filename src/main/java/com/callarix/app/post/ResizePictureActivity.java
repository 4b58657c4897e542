/*
 * Lets the user pan and zoom each selected photo in a looping pager, then crops each one to a
 * square and saves it. onCreate reads the image paths and registers a layout listener. Once the
 * pager has a height, onGlobalLayout works out the shadow size and starts doLoadImgs. That task
 * decodes the bitmaps off the main thread and installs a new adapter. The right title action then
 * runs doCropImgs, which crops every adapter holder through cropImage, records each source-to-cut
 * pair in PhotoRecordGroup and opens EditPhotoActivity. The adapter's holder list is the lock
 * shared by cropping and bitmap recycling.
 */
package com.callarix.app.post;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.post.adapter.ResizePicturePagerAdapter;
import com.callarix.app.post.managers.PhotoRecordGroup;
import com.callarix.app.widget.pageView.CustomPageIndicator;
import com.callarix.app.widget.pageView.LoopViewPager;
import com.callarix.config.Constants;
import com.callarix.event.ClosePhotoProcessEvent;
import com.callarix.event.RefreshPhotoEvent;
import com.callarix.util.BitmapLoader;
import com.callarix.util.PhotoUtil;
import com.callarix.util.PublicUtil;

import java.util.ArrayList;
import java.util.List;

public class ResizePictureActivity extends BaseActivity implements
		ViewTreeObserver.OnGlobalLayoutListener {

	public static final String TAG = ResizePictureActivity.class
			.getSimpleName();

	private LoopViewPager mLoopViewPager;
	private CustomPageIndicator mPageIndicator;

	private ArrayList<String> mSelectedImages;
	private ResizePicturePagerAdapter mResizePicAdapter;

	private ProgressDialog mProgressDialog;
	/**
	 * Measured pager height in pixels, set once in onGlobalLayout; the crop canvas is ScreenWidth
	 * wide and this tall.
	 */
	private int mPageHeight;
	/**
	 * Height of the band above and below the centred ScreenWidth square inside the pager; it is
	 * passed to the adapter and used as the crop's top offset.
	 */
	private int mShadowHeight;

	/**
	 * True only between a successful load and the next refreshImage, so a crop never runs on
	 * missing or half-replaced holders.
	 */
	private boolean loadedFinished = false;

	private RelativeLayout mRl;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_resize_picture);
		initPostTitleBar().setTitle(R.string.resize_photo);
		mLoopViewPager = (LoopViewPager) findViewById(R.id.resize_lvp);
		// Loading waits for this callback because the shadow height depends on the pager's
		// laid-out height.
		mLoopViewPager.getViewTreeObserver().addOnGlobalLayoutListener(this);
		mSelectedImages = getIntent().getStringArrayListExtra(
				"image_op_recorders");
		if (mSelectedImages == null) {
			PublicUtil.showToast(this, R.string.no_picture_be_selected);
			finish();
			return;
		}
		mPageIndicator = (CustomPageIndicator) findViewById(R.id.resize_cpi);
		mRl = (RelativeLayout) findViewById(R.id.rl);
		// With one image or none there is nothing to page through, so mRl is hidden.
		if (mSelectedImages.size() <= 1) {
			mRl.setVisibility(View.GONE);
		}

		// The crop action stays off until doLoadImgs has installed an adapter.
		mTitleBar.enableRightAction(false);
	}

	@Override
	public void onRightActionClick() {
		if (loadedFinished) {
			showProgressDialog(getString(R.string.pic_processing));
			doCropImgs();
		}
	}

	/**
	 * Renders the holder's bitmap through its current draw matrix onto a ScreenWidth by
	 * mPageHeight canvas, reproducing the page as shown. It then cuts the centred square, scales
	 * it and saves it. The path returned by PhotoUtil.saveBitmapToCut goes back to the caller,
	 * which skips an empty one.
	 */
	private String cropImage(ResizePicturePagerAdapter.DataHolder data) {

		Bitmap mem = Bitmap.createBitmap(Constants.ScreenWidth, mPageHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mem);

		Drawable drawable = new BitmapDrawable(data.mSourceBmp);

		int swidth = data.mSourceBmp.getWidth();
		int sheight = data.mSourceBmp.getHeight();
		drawable.setBounds(0, 0, swidth, sheight);

		int count = canvas.getSaveCount();
		canvas.save();
		// The holder's matrix carries the user's pan and zoom, so drawing through it gives exactly
		// what the page displays.
		canvas.concat(data.getDrawMatrix());
		drawable.draw(canvas);

		canvas.restore();
		canvas.restoreToCount(count);

		// Output side is the source width capped at DefaultCropImageWidth, over ScreenWidth. With
		// a 720 px wide source, a 1080 px screen and a larger cap, scale is 720/1080 ≈ 0.667,
		// giving a 720×720 file.
		float canvasSize = Math.min(swidth, swidth);
		canvasSize = Math.min(canvasSize, Constants.DefaultCropImageWidth);
		float scale = canvasSize / Constants.ScreenWidth;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// cut the square visible area between the top and bottom shadows
		Bitmap temp = mem;
		// Takes rows mShadowHeight to mShadowHeight + ScreenWidth. This needs mPageHeight ≥
		// ScreenWidth, or createBitmap throws on the out-of-range area.
		mem = Bitmap.createBitmap(temp, 0, mShadowHeight,
				Constants.ScreenWidth, Constants.ScreenWidth, matrix, true);
		temp.recycle();
		String path = PhotoUtil.saveBitmapToCut("cut_",
				mem);
		mem.recycle();
		System.gc();
		return path;
	}

	@SuppressLint("NewApi")
	@Override
	public void onGlobalLayout() {
		// Removing the listener makes this run once; API 16 added the correctly spelled removal
		// method, and older versions only have the deprecated one.
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			mLoopViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(
					this);
		} else {
			mLoopViewPager.getViewTreeObserver()
					.removeGlobalOnLayoutListener(this);

		}
		mPageHeight = mLoopViewPager.getHeight();

		// For a 1400 px pager on a 1080 px wide screen: (1400 - 1080) / 2 = 160 px of shadow at
		// the top and at the bottom.
		mShadowHeight = (mPageHeight - Constants.ScreenWidth) / 2;
		refreshImage();

	}

	private void refreshImage() {
		showProgressDialog(getString(R.string.pic_loading));
		// Clearing the flag first blocks the crop action while the bitmaps are being replaced.
		loadedFinished = false;
		doLoadImgs();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so the dialog's window is not left attached to a destroyed activity.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (mSelectedImages != null) {
			mSelectedImages.clear();
		}
		if (mResizePicAdapter != null) {
			recycleSourceBitmaps(mResizePicAdapter);
			System.gc();
		}
	}

	private static void recycleSourceBitmaps(ResizePicturePagerAdapter adapter) {
		ArrayList<ResizePicturePagerAdapter.DataHolder> dataHolders = adapter
				.getDataHolders();
		// Locks the same list doCropImgs locks around each crop, so bitmaps are never recycled
		// while one is being drawn. The list is then emptied, so the crop loop's size check stops
		// it.
		synchronized (dataHolders) {
			for (int i = 0; i < dataHolders.size(); i++) {
				ResizePicturePagerAdapter.DataHolder holder = dataHolders.get(i);
				if (holder.mSourceBmp != null) {
					holder.mSourceBmp.recycle();
					holder.mSourceBmp = null;
				}

			}
			dataHolders.clear();
		}
	}

	private void doLoadImgs() {
		new AsyncTask<Void, Void, List<Bitmap>>() {
			// Keeps only the paths whose decode succeeded, in bitmap order, so index i of the
			// adapter and of mSelectedImages name the same photo.
			private final ArrayList<String> mLoadedPaths = new ArrayList<String>();

			@Override
			protected List<Bitmap> doInBackground(Void... params) {
				int totalCount = mSelectedImages.size();
				List<Bitmap> bitmaps = new ArrayList<Bitmap>();
				int reqWidth = Constants.ScreenWidth;
				for (int i = 0; i < totalCount; i++) {
					// Bails out when the activity is closing; a cancelled AsyncTask skips
					// onPostExecute, so the null list is never read.
					if (isFinishing()) {
						cancel(true);
						bitmaps = null;
						break;
					}
					String img = mSelectedImages.get(i);
					String imgUrl = "file://" + img;
					Uri uri = Uri.parse(imgUrl);
					Bitmap bm = null;
					try {
						bm = BitmapLoader.decodeSampledBitmapFromUri(
								getContentResolver(), uri, reqWidth, reqWidth);
					} catch (Exception e) {
						// images that fail to decode are skipped
					}
					System.gc();
					if (bm != null) {
						bitmaps.add(bm);
						mLoadedPaths.add(img);
					}

				}
				return bitmaps;
			}

			@Override
			protected void onPostExecute(List<Bitmap> result) {
				// A dialog that is no longer showing means the user cancelled it, which finishes
				// the activity, so the result is dropped.
				if (mProgressDialog.isShowing()) {
					if (result.size() > 0) {
						ResizePicturePagerAdapter oldAdapter = mResizePicAdapter;
						// From here on, mSelectedImages holds only the decoded paths, matching the
						// new adapter's order.
						mSelectedImages = mLoadedPaths;
						mResizePicAdapter = new ResizePicturePagerAdapter(
								ResizePictureActivity.this, result,
								mShadowHeight);
						mLoopViewPager.setAdapter(mResizePicAdapter);
						// The old adapter's bitmaps are recycled only after the pager has switched
						// away from it.
						if (oldAdapter != null) {
							recycleSourceBitmaps(oldAdapter);
						}
						mPageIndicator.setViewPager(mLoopViewPager);
						mProgressDialog.dismiss();
						mTitleBar.enableRightAction(true);
						loadedFinished = true;
					} else {
						PublicUtil.showToast(ResizePictureActivity.this,
								R.string.photo_not_found);
						finish();
					}
				}
			}
		}.execute();
	}

	private void doCropImgs() {
		new AsyncTask<Void, Void, ArrayList<String>>() {
			// Copied when the task is created, so a later change to mSelectedImages cannot shift
			// the index mapping used by addRecord.
			private final ArrayList<String> mPaths = new ArrayList<String>(
					mSelectedImages);

			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				ArrayList<ResizePicturePagerAdapter.DataHolder> holders = mResizePicAdapter
						.getDataHolders();
				ArrayList<String> cutImgPaths = new ArrayList<String>(
						holders.size());
				for (int i = 0; i < holders.size(); i++) {
					String cutImgPath;
					synchronized (holders) {
						// Re-checked under the lock because onDestroy may have cleared the list
						// between the loop test and here.
						if (i >= holders.size()) {
							break;
						}
						ResizePicturePagerAdapter.DataHolder holder = holders
								.get(i);
						cutImgPath = cropImage(holder);
					}
					if (!TextUtils.isEmpty(cutImgPath)) {
						cutImgPaths.add(cutImgPath);
						// Relies on holders and mPaths sharing the order set up by doLoadImgs.
						String from = mPaths.get(i);
						PhotoRecordGroup.getInstance().addRecord(from,
								cutImgPath);
					}
				}
				return cutImgPaths;
			}

			@Override
			protected void onPostExecute(ArrayList<String> result) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					if (result.size() == 0) {
						PublicUtil.showToast(getApplicationContext(), "裁剪失败"
								+ "[" + 1 + "]");
						finish();
					} else {
						EditPhotoActivity
								.launch(ResizePictureActivity.this);
					}
				} else {
					// The dialog was cancelled mid-crop, so the cut files already written are
					// deleted from CUT_IMG_DIR.
					PhotoUtil.clearSavedImg(Constants.CUT_IMG_DIR);
				}
			}
		}.execute();
	}

	private void showProgressDialog(String message) {
		// One dialog is built lazily and reused for both loading and cropping; later calls only
		// change its message.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(message);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			// Cancelling the dialog, for example with Back, closes the whole screen; both task
			// callbacks treat a hidden dialog as that case.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});

			Window window = mProgressDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// Window alpha 0.6 makes the whole dialog partly see-through.
			lp.alpha = 0.6f;
			window.setAttributes(lp);

		} else {
			mProgressDialog.setMessage(message);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void onEventMainThread(ClosePhotoProcessEvent event) {
		finish();
	}

	/**
	 * Rebuilds the selection from the album paths stored in PhotoRecordGroup and reloads the
	 * pager. The group is cleared only after refreshImage has started the load from the new list.
	 */
	public void onEventMainThread(RefreshPhotoEvent event) {
		if (!isFinishing()) {
			mSelectedImages = new ArrayList<String>();
			int count = PhotoRecordGroup.getInstance().getRecordsCount();
			for (int i = 0; i < count; i++) {
				String from = PhotoRecordGroup.getInstance().getItem(i)
						.getAlbumPath();
				mSelectedImages.add(from);
			}
			refreshImage();
			PhotoRecordGroup.getInstance().clear();
		}
	}

}
