/*
 * Shows a picked image in a square zoomable preview, then saves the framed square as a new JPEG
 * and passes its path to EditPictureActivity. onCreate decodes the file named by the image_path
 * extra at screen-width size, corrects its rotation and sets the zoom limits. It also reads the
 * location stored with the source file. onShare crops what the user framed and scales it to 640 by
 * 640. It then writes the result under DCIM, copies the location onto the new file and finishes.
 */
package com.callarix.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.callarix.R;
import com.callarix.app.widget.SquareImageView;
import com.callarix.util.CommonUtils;
import com.callarix.util.PhotoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ResizePictureActivity extends BaseActivity {

	private static final String TAG = ResizePictureActivity.class.getSimpleName();

	private SquareImageView previewImage;
	private Uri imageUri;
	private PhotoViewAttacher photoAttacher;
	private float scale;
	private Location location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resize_picture);
		setActionBar(ActionBarStyle.GRAY, R.drawable.back_icon, R.string.resize_photo, 0, R.string.action_next);
		this.previewImage = (SquareImageView) this.findViewById(R.id.photo_preview);
		imageUri = Uri.parse("file://" + getIntent().getStringExtra("image_path"));
		photoAttacher = new PhotoViewAttacher(this.previewImage);
		// Read from the source file here so onShare can write it onto the new cropped file.
		this.location = PhotoUtils.getLocation(this, imageUri.getPath());

		// 压缩图片
		int size = CommonUtils.getScreenWidth(this);
		try {
			Bitmap bitmap = PhotoUtils.decodeBitmap(getContentResolver(), imageUri, size, size);
			Bitmap bitmapRotated = PhotoUtils.rotateBitmap(imageUri, bitmap);
			previewImage.setImageBitmap(bitmapRotated);
			photoAttacher.update();

			// Both branches make scale the longer side divided by the shorter, so it is never
			// below 1. For example, a 1080 by 720 bitmap gives ratio 0.667 and scale 1.5, so zoom
			// runs from 1.5 up to 7.5, with 3.75 as the medium step.
			float ratio = (float) bitmapRotated.getHeight() / (float) bitmapRotated.getWidth();
			scale = 1.0f;
			// Zoom so that the shorter side fills the square preview
			if (ratio <= 1.0f)
				scale = (float) bitmapRotated.getWidth() / (float) bitmapRotated.getHeight();
			else
				scale = (float) bitmapRotated.getHeight() / (float) bitmapRotated.getWidth();
			photoAttacher.setMaximumScale(scale * 5.0f);
			photoAttacher.setMediumScale(scale * 2.5f);
			photoAttacher.setMinimumScale(scale);
			photoAttacher.setScale(scale, true);
		} catch (NullPointerException e) {
			// A bitmap that could not be decoded shows up in this block as a NullPointerException,
			// so the screen closes with a toast instead of showing an empty preview.
			CommonUtils.showToast(this, R.string.photo_not_found);
			finish();
		}

	}

	@Override
	public void onShare() {
		Bitmap bm = photoAttacher.getVisibleRectangleBitmap();
		Bitmap sclaeBm = Bitmap.createScaledBitmap(bm, 640, 640, true);
		// mkdir creates only the last folder, callarix, under DCIM.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/callarix");
		if (!file.exists()) {
			file.mkdir();
		}
		File imageFile = null;
		if (file.isDirectory()) {
			// The name is the current time to the second, so two saves within the same second get
			// the same name.
			imageFile = new File(file.getPath(), new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".jpg");
		}
		BufferedOutputStream os = null;
		try {
			// If the folder could not be made, the exception thrown here goes to the catch below,
			// which only logs it, and the activity stays open.
			if (imageFile == null) {
				throw new FileNotFoundException(file.getPath());
			}
			os = new BufferedOutputStream(new FileOutputStream(imageFile));
			sclaeBm.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.flush();
			os.close();
			PhotoUtils.saveLocation(location, imageFile.getPath());

			Intent intent = new Intent(this, EditPictureActivity.class);
			intent.putExtra("image_path", imageFile.getPath());

			startActivity(intent);
			finish();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// On success the stream was already closed in the try block. This close covers the
			// case where an earlier step failed.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (sclaeBm != null) {
				sclaeBm.recycle();
			}
		}
	}
}
