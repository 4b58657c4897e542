/*
 * Full-screen screen that takes photos with the back camera through BaseCamera. Each capture is
 * cut to a square, rotated by a degree derived from the display rotation, scaled down to at most
 * the screen width, and written as a JPEG. The count read from the intent (default 1) picks the
 * flow. With one photo, the saved path is returned to the caller and the activity finishes. With
 * more, each file is also added to MediaStore and the preview restarts for the next shot.
 * isTakingPhoto blocks a new capture until onPictureTaken has run, and flashOpen only reaches the
 * camera at the moment of capture.
 */
package com.callarix.app.post;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.ExifInterface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.widget.BaseCamera;
import com.callarix.app.widget.TitleBar;
import com.callarix.config.Constants;
import com.callarix.util.PhotoUtil;
import com.callarix.util.PublicUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 使用手机拍照
 */
public class TakePhotoActivity extends BaseActivity implements Camera.PictureCallback  {

    public static final String TAG = "TakePhotoActivity";
    /**
     * 拍照张数
     */
    private int takePhotoCount;
    /**
     * Parent view that receives the BaseCamera view in openCamera.
     */
    private RelativeLayout mCameraLayout;
    /**
     * Resized in onCreate to a square as wide as the screen.
     */
    private FrameLayout mCameraPreViewLayout;
    
    /**
     * Created once in onCreate; its inner Camera field may be null, so every use checks it first.
     */
    private BaseCamera mCamera;
    
    private ImageView mFlashView;
    private TextView mCountView;
    
    /** 是否开启闪光灯 */
    private boolean flashOpen = false;
    
    /** 是否正在处理拍照*/
    private boolean isTakingPhoto = false;

    public static final String EXTRA_IMAGE_PATH = "image_path";
    public static final int RESULT_CODE_SUCCESS = 101;
    public static final String EXTRA_TAKE_PHOTO_COUNT = "take_photo_count";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏状态栏

        setContentView(R.layout.activity_take_photo);
        // A missing extra gives 1, the single-shot flow; any value above 1 enables the multi-shot
        // flow in onPictureTaken and saveFile.
        takePhotoCount = getIntent().getIntExtra(EXTRA_TAKE_PHOTO_COUNT, 1);
        mTitleBar = new TitleBar.Builder(this, ActionBarStyle.BLACK)
            .leftIcon(R.drawable.ico_back_white)
            .buttom(true)
            .build();
        
        mCameraLayout = (RelativeLayout) findViewById(R.id.cameraLayout);
        mCameraPreViewLayout = (FrameLayout) findViewById(R.id.camera_frame);
        // The height equals Constants.ScreenWidth, so the frame is a square with the same width as
        // the square that cutAndRotateBitmap produces.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Constants.ScreenWidth);
        mCameraPreViewLayout.setLayoutParams(layoutParams);
        
        mFlashView = (ImageView) findViewById(R.id.flash_view);
        mCountView = (TextView) findViewById(R.id.count_view);
        
        // In single-shot mode the count label is hidden; nothing in this class sets its text.
        if(takePhotoCount == 1){
            mCountView.setVisibility(View.GONE);
        }
        // Must run after mCameraLayout is looked up, because openCamera adds the camera view to
        // it.
        openCamera();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the preview that onPause stopped; mCamera was already built in onCreate, so
        // only the inner Camera can be null here.
        if (mCamera.mCamera != null)
            mCamera.mCamera.startPreview();
    }
    
    private void openCamera() {
        mCamera = new BaseCamera(this, CameraInfo.CAMERA_FACING_BACK);
        mCameraLayout.addView(mCamera);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Any exception from stopPreview is swallowed, so pausing the screen never fails because
        // of the camera.
        try {
            if (mCamera.mCamera != null)
                mCamera.mCamera.stopPreview();
        } catch (Exception e) {
        }
    }
    
    /**
     * Toggles only the local flag and the icon; the camera flash mode is set later, in
     * onTakePhotoClick.
     */
    public void onFlashBtnClick(View view) {
        if (flashOpen) {
            //闪光灯关
            flashOpen = false;
            mFlashView.setImageResource(R.drawable.light_off_icon);
        } else {
            //闪光灯开
            flashOpen = true;
            mFlashView.setImageResource(R.drawable.light_on_icon);
        }
    }
    
    /**
     * Closes the screen without calling setResult in this class.
     */
    public void onAlbumsBtnClick(View view) {
        finish();
    }

    public void onTakePhotoClick(View view) {
        // Rejects a second press while an earlier capture is still being handled.
        if (isTakingPhoto) {
            PublicUtil.showToast(this, R.string.handling_photo);
        } else {
            if (flashOpen)
                mCamera.setFlash(BaseCamera.FLASH_ON);
            else
                mCamera.setFlash(BaseCamera.FLASH_OFF);
            try {
                mCamera.handler = null;
                if (mCamera.mCamera != null) {
                    // Only the JPEG callback is registered (this), so the data arrives in
                    // onPictureTaken. The flag is set only if takePicture returns without
                    // throwing, so a failed call leaves capturing enabled.
                    mCamera.mCamera.takePicture(null, null, this);
                    isTakingPhoto = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the top-left square, with side min(width, height), then rotates it by degree and
     * scales it down if it is wider than the screen. Example: a 1920x1080 input with ScreenWidth
     * 720 gives a 1080 crop and scale 720/1080 ≈ 0.667, so the result is 720x720. The input bitmap
     * is recycled, so callers must not use it afterward.
     */
    public Bitmap cutAndRotateBitmap(int degree, Bitmap bitmap) {
        int side = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth();
        Bitmap square = Bitmap.createBitmap(bitmap, 0, 0, side, side);
        // createBitmap can return the same instance when the crop covers the whole bitmap;
        // recycling it in that case would destroy the square.
        if (square != bitmap)
            bitmap.recycle();

        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The scale stays 1 when the square already fits, so images are never enlarged.
        float scale = 1;
        
        if (square.getWidth() > Constants.ScreenWidth) {
            scale = (float) Constants.ScreenWidth / square.getWidth();
        }
        matrix.postScale(scale, scale);
        
        Bitmap result = Bitmap.createBitmap(square, 0, 0, side, side, matrix, true);
        if (square != result)
            square.recycle();
        return result;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        InputStream in = new ByteArrayInputStream(data);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        
        // PhotoUtil picks the sample size from those bounds against a 1080x1080 target.
        options.inSampleSize = PhotoUtil.calculateInSampleSize(options, 1080, 1080);
        options.inJustDecodeBounds = false;
        // A fresh stream is needed because the bounds pass consumed the first one.
        Bitmap image = BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, options);
        // The file name is the capture time in milliseconds, so each shot gets its own file.
        String imgPath = saveFile(image, "" + System.currentTimeMillis());
        if (takePhotoCount > 1) {
            // The Android camera stops its preview after takePicture, so multi-shot mode restarts
            // it and clears the busy flag.
            isTakingPhoto = false;
            // 继续拍照，重新开启相机，
            mCamera.mCamera.startPreview();
        } else {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_IMAGE_PATH, imgPath);
            setResult(RESULT_CODE_SUCCESS, intent);
            finish();
        }
    }

    /**
     * Retrieves the preview rotation degree.
     * @return the preview rotation degree.
     */
    public int getPreviewDegree() {
        // get the display rotation
        int rotation = getWindowManager().getDefaultDisplay()
                .getRotation();

        // Mapping: display rotation 0 gives 90, 90 gives 0, 180 gives 270, and 270 gives 180. Any
        // other value keeps 0.
        int degree = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 90;
                break;
            case Surface.ROTATION_90:
                degree = 0;
                break;
            case Surface.ROTATION_180:
                degree = 270;
                break;
            case Surface.ROTATION_270:
                degree = 180;
                break;
        }
        return degree;
    }
    
    /**
     * Turns the preview degree into an EXIF orientation constant; 0 and any unmatched degree give
     * ORIENTATION_NORMAL.
     */
    private int getExifInterfaceOrientation(){
        int degree = getPreviewDegree();
        int exifInterfaceOrientation = ExifInterface.ORIENTATION_NORMAL;
        switch (degree) {
            case 90:
                exifInterfaceOrientation = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                exifInterfaceOrientation = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                exifInterfaceOrientation = ExifInterface.ORIENTATION_ROTATE_270;
                break;
        }
        
        return exifInterfaceOrientation;
    }

    /**
     * 保存截取的图片到文件 返回文件路径
     */
    public String saveFile(Bitmap pBitmap, String pName) {
        String pNewPath = null;
        // Cropping and rotating happen before any file work, so pBitmap is already handled by
        // cutAndRotateBitmap at this point.
        Bitmap rotatedBitmap = cutAndRotateBitmap(getPreviewDegree(), pBitmap);
        File pDir;
        File pNwFile = null;
        pDir = new File(Constants.CUT_IMG_DIR);
        // mkdirs also creates any missing parent folders.
        if (!pDir.exists()) {
            pDir.mkdirs();
        }

        if (pDir.isDirectory()) {
            pNwFile = new File(pDir.getPath(), pName + ".jpg");
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pNwFile);
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            // Only in multi-shot mode is the file registered in MediaStore. DATE_MODIFIED is in
            // seconds, and SIZE is read after the flush.
            if (takePhotoCount > 1) {
                ContentValues values = new ContentValues(6);
                values.put(MediaStore.Images.ImageColumns.TITLE, pName);
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, pNwFile.getName());
                values.put(MediaStore.Images.ImageColumns.DATA, pNwFile.getPath());
                values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Images.ImageColumns.SIZE, pNwFile.length());
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            // Calling recycle on a bitmap that is already recycled has no effect.
            if (pBitmap != null) {
                pBitmap.recycle();
            }
            if (rotatedBitmap != null) {
                rotatedBitmap.recycle();
            }

            // The path is set only after every step succeeds; any exception leaves the return
            // value null.
            pNewPath = pNwFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not the write succeeded.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return pNewPath;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
