/*
 * Camera screen that takes one or more photos and saves each as a square JPEG. A CameraPreview is
 * added to the layout, and its preview is stopped and restarted with the activity. The shutter
 * applies the flash choice, shows a toast instead of shooting while capturing is set, and takes a
 * picture with this activity as callback. onPictureTaken decodes the bytes, and saveBitmap
 * rotates, scales and crops them through rotateBitmap before writing the file under DCIM/callarix.
 * With a photo count of one, the default, the path is returned with result code 101 and the screen
 * closes; with more, each file is added to the MediaStore and the preview restarts.
 */
package com.callarix.app.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.widget.CameraPreview;
import com.callarix.config.AppConfig;
import com.callarix.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TakePhotoActivity extends BaseActivity implements PictureCallback{

	private CameraPreview cameraView;

	/**
	 * Only the next shot reads this flag; toggling it changes the icon alone.
	 */
	private boolean flashOn = false;

	private RelativeLayout cameraLayout;

	private ImageView flashView;

	private TextView countView;

	private FrameLayout cameraFrame;
	
	private int photoCount;
	
	/**
	 * Set after takePicture returns, and cleared only in the multi-photo path of onPictureTaken.
	 */
	private boolean capturing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_photo);

		photoCount = this.getIntent().getIntExtra("take_photo_count", 1);

		setActionBar(ActionBarStyle.BLACK, R.drawable.del_icon, R.string.take_photo,
				0, 0);

		cameraLayout = (RelativeLayout) findViewById(R.id.cameraLayout);

		cameraFrame = (FrameLayout) findViewById(R.id.camera_frame);

		LinearLayout.LayoutParams cameraFrameLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, AppConfig.h);
		cameraFrame.setLayoutParams(cameraFrameLayoutParams);

		flashView = (ImageView) findViewById(R.id.flash_view);
		countView = (TextView) findViewById(R.id.count_view);
		// A single-shot session hides the counter.
		if(photoCount == 1) countView.setVisibility(View.GONE);

		setupCamera();
 
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (cameraView.camera != null) cameraView.camera.startPreview();
	}

	private void setupCamera() {
		cameraView = new CameraPreview(this, 0);
		cameraLayout.addView(cameraView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (cameraView.camera != null) cameraView.camera.stopPreview();
	}
 

	public void onFlashBtnClick(View v) {
		if (flashOn) {
			flashOn = false;
			flashView.setImageResource(R.drawable.light_off_icon);
		} else {
			flashOn = true;
			flashView.setImageResource(R.drawable.light_on_icon);
		}
	}

	public void onAlbumsBtnClick(View v){
		finish();
	}
	
	public void onTakePhotoClick(View v) {
		if (capturing) {
			CommonUtils.showToast(this, R.string.handling_photo);
		}else {
			if (flashOn) {
				cameraView.setFlash(10001);
			} else {
				cameraView.setFlash(10002);
			}
			try {
				cameraView.lastPicture = null;
				if (cameraView.camera != null) {
					// If takePicture throws or the camera is missing, capturing stays false, so
					// the user can tap again.
					cameraView.camera.takePicture(null, null, this);
					capturing = true;
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}
  
	
	public Bitmap rotateBitmap(int orientation, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(orientation);
		
		// Using the larger of the two ratios makes the shorter side come out as 640. Example: a
		// 1920x1080 frame gives 0.333 and 0.593, so 0.593 is used, and the top-left 1080x1080
		// square is rotated and scaled to about 640x640.
		float rate = 640.0F / (float)bitmap.getWidth();
		float height_rate = 640.0F / (float)bitmap.getHeight();
		rate = rate > height_rate ? rate : height_rate;
		
		matrix.postScale(rate, rate);
		int width = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth();
		
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
				width, matrix, true);
		
		Log.d("TakePhotoActivity", "srcBitmap : " + bitmap.getWidth() + ":" + bitmap.getHeight());
		Log.d("TakePhotoActivity", "resizedBitmap : " + resizedBitmap.getWidth() + ":" + resizedBitmap.getHeight());
		
		// createBitmap can return the source itself, so the source is recycled only when a new
		// bitmap was made.
		if (bitmap != resizedBitmap) {
			bitmap.recycle();
		}
		
		return resizedBitmap;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		Bitmap bm = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
		// The current time in milliseconds names the file; the path is null if saving failed.
		String image_path = saveBitmap(bm, System.currentTimeMillis() + "");
		if (photoCount > 1) {
			capturing = false;
			// In multi-photo mode the preview restarts for the next shot and the screen stays
			// open.
			cameraView.camera.startPreview();
		}else {
 			Intent intent = new Intent();
 			
 			intent.putExtra("image_path", image_path);
 			this.setResult(101, intent);
 			finish();
		}
 
	}


	public int getDisplayRotation() {
		int rotation = 0;
		switch (this.getWindowManager().getDefaultDisplay().getRotation()) {
		// Maps display rotation to the angle applied to the picture: 0 gives 90, 90 gives 0, 270
		// gives 180 and 180 gives 270.
		case Surface.ROTATION_0: // This is display orientation
			rotation = 90; // This is camera orientation
			break;
		case Surface.ROTATION_90:
			rotation = 0;
			break;
		case Surface.ROTATION_270:
			rotation = 180;
			break;
		case Surface.ROTATION_180:
			rotation = 270;
			break;
		}
		return rotation;
	}

	public String saveBitmap(Bitmap srcBitmap, String fileName) {
		File imageFile = null;
		String imagePath = null;
		Bitmap bitmap = rotateBitmap(getDisplayRotation(), srcBitmap);
		// mkdir creates only the last level, the callarix folder, inside the public DCIM
		// directory.
		File destImageFileDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM) + "/callarix");

		if (!destImageFileDir.exists()) {
			destImageFileDir.mkdir();
		}

		// If the folder could not be created, imageFile stays null. The stream constructor then
		// throws, the catch logs it and null is returned.
		if (destImageFileDir.isDirectory()) {
			imageFile = new File(destImageFileDir.getPath(), fileName + ".jpg");
		}

		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			
			// Only multi-photo sessions register the file with the MediaStore; single shots hand
			// the path back to the caller instead. DATE_MODIFIED is stored in seconds.
			if (photoCount > 1) {
				ContentValues values = new ContentValues(6);
				values.put(Images.ImageColumns.TITLE, fileName);
				values.put(Images.ImageColumns.DISPLAY_NAME, imageFile.getName());
				values.put(Images.ImageColumns.DATA, imageFile.getPath());
				values.put(Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
				values.put(Images.ImageColumns.SIZE, imageFile.length());
				values.put(Images.ImageColumns.MIME_TYPE, "image/jpeg");
				getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI,
						values);
 			}
			
			// Both bitmaps are released once the JPEG is written, so neither may be used after
			// this method returns.
			if (srcBitmap != null) {
				srcBitmap.recycle();
			}

			if (bitmap != null) {
				bitmap.recycle();
			}

			imagePath = imageFile.getPath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

		return imagePath;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
