/*
 * Shows a live camera preview with a flash toggle and a black bottom bar that holds a small left
 * button and a shutter button. In mode 0 it animates a captured photo down into the left button.
 * The preview view is built in onResume and torn down in onPause. Its ready callback builds the
 * bottom bar, whose size depends on the laid-out container. Captured image bytes arrive in
 * onPictureTaken. Helper methods rotate bitmaps and save them as JPEG files tagged with an EXIF
 * orientation taken from the display rotation, then ask the media scanner to index them.
 */
package com.callarix.app.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.callarix.R;
import com.callarix.app.widget.CameraConfig;
import com.callarix.app.widget.CameraPreviewView;
import com.callarix.common.AppConfig;
import com.sollanor.sharesdk.framework.utils.DensityUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraPreviewActivity extends BaseActivity implements
		Camera.PictureCallback, CameraConfig.PreviewReadyListener {
	/**
	 * Recreated on every resume and set to null on pause, so code that can run outside that window
	 * must check it for null, as takePicture does.
	 */
	private CameraPreviewView cameraPreview;
	RelativeLayout previewContainer;
	CircleImageView leftButton;
	private RelativeLayout bottomBar;
	private CircleImageView shutterButton;
	/**
	 * Passed to the preview view and checked in onPictureTaken, where only 0 runs the capture
	 * animation.
	 */
	private int mode = 0;
	Uri imageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_preview);
		previewContainer = (RelativeLayout) findViewById(R.id.layout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.open_flash_and_next, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.action_continue) {
			Intent i = new Intent(CameraPreviewActivity.this,
					ResizePictureActivity.class);
			i.putExtra("IMAGE_PATH", imageUri);
			startActivity(i);
		} else if (item.getItemId() == R.id.action_open_flash) {

			// Cycles the flash through FIRST, SECOND and THIRD and back to FIRST; any other
			// current mode also resets to FIRST.
			if(cameraPreview.getFlashMode() == CameraConfig.FLASH_MODE_FIRST){
				cameraPreview.setFlashMode(CameraConfig.FLASH_MODE_SECOND);
				item.setIcon(R.drawable.like_number_icon);
			}else if(cameraPreview.getFlashMode() == CameraConfig.FLASH_MODE_SECOND){
				cameraPreview.setFlashMode(CameraConfig.FLASH_MODE_THIRD);
				item.setIcon(R.drawable.like_number_icon);
			}else{
				cameraPreview.setFlashMode(CameraConfig.FLASH_MODE_FIRST);
				item.setIcon(R.drawable.like_number_icon);
			}


		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh preview view is built each time because onPause releases the camera and discards
		// the previous view.
		initCameraPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the preview's camera, then detaches and drops the view so the next onResume
		// builds a new one. The bottom bar is removed too, because the next preview's ready
		// callback adds a new bar.
		cameraPreview.release();
		previewContainer.removeView(cameraPreview);
		cameraPreview = null;
		if (bottomBar != null) {
			previewContainer.removeView(bottomBar);
		}
	}

	private void initCameraPreview() {
		cameraPreview = new CameraPreviewView(this, mode,
				CameraConfig.LayoutMode.FitToParent, false);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Inserted at index 0 so it sits beneath the container's other children, such as the
		// bottom bar.
		previewContainer.addView(cameraPreview, 0, params);
		// The bottom bar waits for this callback because it sizes itself from the container's
		// laid-out dimensions.
		cameraPreview.setOnPreviewReady(this);
	}

	private void initBottomBar() {
		bottomBar = new RelativeLayout(this);
		bottomBar.setBackgroundColor(Color.BLACK);
		// 添加左侧按钮
		LayoutParams params = new LayoutParams(DensityUtils.dp2px(
				CameraPreviewActivity.this, 50), DensityUtils.dp2px(
				CameraPreviewActivity.this, 50));
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.leftMargin = DensityUtils.dp2px(CameraPreviewActivity.this, 50);
		// Kept in a field because onPictureTaken animates the captured image toward this button's
		// y position.
		leftButton = new CircleImageView(CameraPreviewActivity.this);
		leftButton.setBorderColor(Color.WHITE);
		leftButton.setBorderWidth(DensityUtils.dp2px(
				CameraPreviewActivity.this, 2));
		leftButton.setImageResource(R.drawable.top_ico);
		bottomBar.addView(leftButton, params);
		leftButton.setOnClickListener(new LeftButtonClickListener(this));

		// 添加中间按钮
		params = new LayoutParams(DensityUtils.dp2px(
				CameraPreviewActivity.this, 100), DensityUtils.dp2px(
				CameraPreviewActivity.this, 100));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		shutterButton = new CircleImageView(CameraPreviewActivity.this);
		shutterButton.setBorderColor(Color.WHITE);
		shutterButton.setBorderWidth(DensityUtils.dp2px(
				CameraPreviewActivity.this, 4));
		shutterButton.setImageResource(R.drawable.top_ico);
		shutterButton.setOnClickListener(new ShutterButtonClickListener(this));
		bottomBar.addView(shutterButton, params);

		// The bar fills the space left below a square as wide as the container. For example, a
		// 1080 x 1920 container gives a bar 1920 - 1080 = 840 px tall. Both sizes are 0 before
		// layout, so this must run after the container is measured.
		int barHeight = previewContainer.getHeight()
				- previewContainer.getWidth();
		params = new LayoutParams(LayoutParams.MATCH_PARENT,
				barHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// Added at index 0 and then brought to front, so it ends up drawn above the preview.
		previewContainer.addView(bottomBar, 0, params);
		bottomBar.bringToFront();
	}

	@Override
	public void onPreviewReady() {
		initBottomBar();
	}

	/**
	 * 拍照
	 */
	protected void takePicture() {
		// cameraPreview is null between onPause and the next onResume, so a tap in that gap is
		// ignored.
		if (cameraPreview != null) {
			cameraPreview.takePicture(CameraPreviewActivity.this);
		}

	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		if (mode == 0) {
			// Decodes the captured bytes into a bitmap and shows it in a full-width overlay as
			// tall as the preview.
			Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(
					data));
			ImageView imageView = new ImageView(CameraPreviewActivity.this);
			previewContainer.addView(imageView, new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, cameraPreview
							.getHeight()));

			imageView.setImageBitmap(bitmap);


			// The first phase runs four 300 ms animations together. The overlay moves from the
			// preview's position to one eighth of it and shrinks to 20%; for example, a preview at
			// y = 160 moves the overlay to y = 20.
			ObjectAnimator animatorX = ObjectAnimator.ofFloat(imageView, "x",
					cameraPreview.getX(), cameraPreview.getX() / 8);
			animatorX.setDuration(300);
			animatorX.setInterpolator(new AccelerateInterpolator());

			ObjectAnimator animatorY = ObjectAnimator.ofFloat(imageView, "y",
					cameraPreview.getY(), cameraPreview.getY() / 8);
			animatorY.setDuration(300);
			animatorY.setInterpolator(new AccelerateInterpolator());

			ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(imageView,
					"scaleX", cameraPreview.getScaleX(), 0.2f);
			animatorScaleX.setDuration(300);
			animatorScaleX.setInterpolator(new AccelerateInterpolator());

			ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(imageView,
					"scaleY", cameraPreview.getScaleY(), 0.2f);
			animatorScaleY.setDuration(300);
			animatorScaleY.setInterpolator(new AccelerateInterpolator());

			// The second phase, 500 ms long, moves the shrunken image from that y to the left
			// button's y. leftButton is only set once initBottomBar has run, so this relies on
			// onPreviewReady having fired before a picture is taken.
			ObjectAnimator animatorEndY = ObjectAnimator.ofFloat(imageView, "y",
					cameraPreview.getY() / 8, leftButton.getY());
			animatorEndY.setDuration(500);
			animatorEndY.setInterpolator(new AccelerateInterpolator());

			AnimatorSet animatorSet = new AnimatorSet();
			// before() makes animatorEndY start only after the four grouped animations have ended.
			animatorSet.play(animatorX).with(animatorY)
					.with(animatorScaleX).with(animatorScaleY)
					.before(animatorEndY);
			animatorSet.addListener(new PictureAnimatorListener(this, imageView, bitmap));
			animatorSet.start();

		}
	}

	/**
	 * 根据手机的方向计算要选择的角度
	 */
	public int getDisplayRotation() {
		// Equals (90 - displayDegrees + 360) % 360. ROTATION_0 gives 90, ROTATION_90 gives 0,
		// ROTATION_180 gives 270 and ROTATION_270 gives 180; any other value falls through to 0.
		int rotation = this.getWindowManager().getDefaultDisplay()
				.getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			return 90;
		case Surface.ROTATION_90:
			return 0;
		case Surface.ROTATION_180:
			return 270;
		case Surface.ROTATION_270:
			return 180;
		}
		return 0;
	}

	/**
	 * 返回exif的旋转角度
	 */
	private int getExifOrientation() {
		// Maps the angle from getDisplayRotation to the matching EXIF constant, so in portrait
		// (ROTATION_0) the result is ORIENTATION_ROTATE_90. An angle of 0, or any other value,
		// gives ORIENTATION_NORMAL.
		switch (getDisplayRotation()) {
		case 90:
			return ExifInterface.ORIENTATION_ROTATE_90;
		case 180:
			return ExifInterface.ORIENTATION_ROTATE_180;
		case 270:
			return ExifInterface.ORIENTATION_ROTATE_270;
		default:
			return ExifInterface.ORIENTATION_NORMAL;
		}
	}

	/**
	 * 旋转Bitmap到正确的方向
	 */
	public Bitmap rotateBitmap(int orientation, Bitmap bitmap) {
		Matrix mtx = new Matrix();
		mtx.postRotate(orientation);
		// The last argument turns on filtering, which smooths the pixels when they are resampled
		// during rotation.
		Bitmap rotatedBmp = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), mtx, true);
		// createBitmap can return the source itself when nothing changes, for example a rotation
		// of 0. The source is recycled only when a distinct copy comes back, so callers must not
		// use the passed bitmap afterwards in that case.
		if (bitmap != rotatedBmp)
			bitmap.recycle();
		return rotatedBmp;
	}

	/**
	 * 保存图片
	 */
	public Uri saveBitmap(Bitmap bm, String fileName) {
		// The target is fileName plus .jpg under AppConfig.imageDir; FileOutputStream overwrites
		// any existing file with that name.
		String path = AppConfig.imageDir + "/" + fileName + ".jpg";
		File myCaptureFile = new File(path);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(myCaptureFile);
			// Quality 100 is the highest JPEG setting.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			// 写入图片的旋转方向
			ExifInterface ei = new ExifInterface(path);
			// The orientation is written as the decimal string of the EXIF constant. It comes from
			// the display rotation at save time, not from the bitmap itself.
			ei.setAttribute(ExifInterface.TAG_ORIENTATION, ""
					+ getExifOrientation());
			ei.saveAttributes();
			// 最后通知图库更新
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(myCaptureFile);
			intent.setData(uri);
			// Asks the media scanner to index the new file so that gallery apps list it.
			sendBroadcast(intent);
			return uri;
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
		return null;
	}
}
