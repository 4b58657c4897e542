/*
 * Shows a live camera preview on a SurfaceView and keeps one android.hardware.Camera open while
 * the surface exists. The surface callbacks open the camera and load its parameters on creation,
 * set orientation and sizes and start the preview on change, and release the camera on
 * destruction. The preview and picture sizes are the supported sizes whose width is closest to the
 * view height. While a camera and handler exist, a handler loop starts an autofocus every 3
 * seconds. Switching cameras and changing the flash both reuse the shared cameraParams, and
 * paramsInit must run after each open and before doSurfaceChange.
 */
package com.callarix.app.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.callarix.R;
import com.callarix.util.PublicUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class BaseCamera extends SurfaceView implements SurfaceHolder.Callback  {

	/**
	 * Shared by every method here; it is null before surfaceCreated and after stop, and auto()
	 * checks it to end the focus loop.
	 */
	public Camera mCamera;
	protected Activity mActivity;
	
	private SurfaceHolder mHolder;
	
	/**
	 * type is the requested camera index. It is kept only on API 9 and above when the device
	 * reports more than type cameras; otherwise index 0 is used. For example, type 1 on a
	 * one-camera device gives 0.
	 */
	@SuppressLint("NewApi")
	public BaseCamera(Activity activity, int type) {
		super(activity);
		  	    
		this.mActivity = activity;
		mHolder = getHolder();
		mHolder.addCallback(this);
		// The push-buffer surface type is what older Android versions need for a camera preview;
		// later versions ignore it.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			if(Camera.getNumberOfCameras() > type){
				mCameraId = type;
			}else{
				mCameraId = 0;
			}
		}else{
			mCameraId = 0;
		}
	}
	
	/**
	 * Loads the parameters and the supported size lists of the camera that is open now. It must
	 * run after every Camera.open, because configureCameraParameters reads these lists.
	 */
	void paramsInit(){
		cameraParams = mCamera.getParameters();
		mPreviewSizeList = cameraParams.getSupportedPreviewSizes();
		mPictureSizeList = cameraParams.getSupportedPictureSizes();
	}
	
	/**
	 * Any failure to open the camera is reported as a permission problem and finishes the
	 * activity. A failure while attaching the preview also releases the camera first.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
                mCamera = Camera.open(mCameraId);
			}else{
				mCamera = Camera.open();
			}
			paramsInit();
			 
			try {
				if (mCamera != null && mHolder != null) {			        
			        mCamera.setPreviewDisplay(mHolder);
			    }				
				
			} catch (Exception e) {	 
				e.printStackTrace();
				mCamera.release();
				mCamera = null;
				PublicUtil.showToast(mActivity, R.string.camera_permission_denied);
				mActivity.finish();
			} 
		} catch (Exception e) {
			PublicUtil.showToast(mActivity, R.string.camera_permission_denied);
			mActivity.finish();
		} 
	}		
	 
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {	
		 try{
			 // Needs cameraParams and the size lists set by paramsInit in surfaceCreated. If the
			 // open failed, the resulting exception is caught and logged here.
			 doSurfaceChange();
			 handler = new Handler();
			 // While a focus tick is pending, isFocus is true, so later surface changes do not start
			 // a second loop.
			 if (!isFocus) {
				autoFocus();
			 } 
		 }catch(Exception e){	            	 
            	e.printStackTrace();
        }
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {	
		// stop releases the camera and nulls mCamera, so the next pending focus tick finds no
		// camera and ends the loop.
		stop();
	}
	
	private void initCamera() {
		cameraParams = mCamera.getParameters();
		cameraParams.setPictureFormat(PixelFormat.JPEG);
		mCamera.setParameters(cameraParams);

		mCamera.startPreview();
	}

	private void stop() {
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			} catch (Exception e) {
				
			}
		}
	}
	 
	/**
	 * Applies orientation and sizes to the shared cameraParams and restarts the preview.
	 * isPortrait only matters on devices before API 8.
	 */
	void doSurfaceChange(){		
		boolean isPortrait = isPortrait();

		configureCameraParameters(cameraParams, isPortrait);
		mCamera.setParameters(cameraParams);
		mCamera.startPreview();
	}
	
	protected Camera.Parameters cameraParams;
	void configureCameraParameters(Camera.Parameters cameraParams, boolean isPortrait) {
		// Before API 8 the orientation is passed as a raw "orientation" parameter. From API 8 the
		// display rotation is mapped to setDisplayOrientation: the natural rotation 0 gives 90,
		// and rotation 90 gives 0.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){ // for 2.1 and before
            if (isPortrait) {
            	cameraParams.set(CAMERA_PARAM_ORIENTATION, CAMERA_PARAM_PORTRAIT);
            } else {
            	cameraParams.set(CAMERA_PARAM_ORIENTATION, CAMERA_PARAM_LANDSCAPE);
            }
        }else{ // for 2.2 and later
        	int angle;
        	Display display = mActivity.getWindowManager().getDefaultDisplay();
            switch (display.getRotation()) {
                case Surface.ROTATION_0: // This is display orientation
                    angle = 90; // This is camera orientation
                    break;
                case Surface.ROTATION_90:
                    angle = 0;
                    break;
                case Surface.ROTATION_180:
                    angle = 270;
                    break;
                case Surface.ROTATION_270:
                    angle = 180;
                    break;
                default:
                	angle = 90;
                    break;
            }
            
            Log.v(TAG, "angle: " + angle);
            mCamera.setDisplayOrientation(angle);
        }
		
    	// The view height is the target; each candidate size is scored by how far its width is
    	// from it.
    	int sH = this.getHeight();
    	// The first supported size object is reused to hold the result and is zeroed first, so if
    	// no candidate wins the size stays 0 by 0.
    	mPreviewSize = mPreviewSizeList.get(0) ;
    	mPreviewSize.width = 0;
    	mPreviewSize.height = 0;
    	
    	List<Size> sizeList = cameraParams.getSupportedPreviewSizes();
    	if(sizeList.size() > 0) {
    		Iterator<Size> itor = sizeList.iterator();
    		int h = 10000;  //设置任意一个较大的数
    		int hn = 0;
    		while (itor.hasNext()) {
    			Size cur = itor.next();
    			System.out.println(cur.height + ":" + cur.width);
    			hn = Math.abs(cur.width - sH);
    			// Strict less-than keeps the earliest size on ties. With a view height of 1280 and
    			// widths 1920, 1280, 640, the distances are 640, 0, 640, so 1280 wins. A width
    			// 10000 or more away is never picked.
    			if (hn < h) {
    				h = Math.abs(cur.width - sH);
    				mPreviewSize.width = cur.width;
    				mPreviewSize.height = cur.height;
    			}
    		}
    	}
    	
    	// The picture size is picked by the same rule against the same view height, so both target
    	// the same width.
    	mPictureSize = mPictureSizeList.get(0) ;
    	mPictureSize.height = 0;
    	mPictureSize.width  = 0;
    	
        List<Size> sizeList2 = cameraParams.getSupportedPictureSizes();
    	if(sizeList2.size() > 0){
    		
    		Iterator<Size> itor = sizeList2.iterator();
    		int h = 10000;  //设置任意一个较大的数
    		int hn = 0;
    		while (itor.hasNext()) {
    			Size cur = itor.next();
    			System.out.println(cur.height + ":" + cur.width);
    			hn = Math.abs(cur.width - sH);
    			if (hn < h) {
    				h = Math.abs(cur.width - sH);
    				mPictureSize.width = cur.width;
    				mPictureSize.height = cur.height;
    			}
    		}
    	}
    	Log.i(TAG, "camera is position>" + mCameraId);
    	cameraParams.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
    	cameraParams.setPictureSize(mPictureSize.width, mPictureSize.height);
    	
    	Log.i(TAG, "setPreviewSize>" +mPreviewSize.width + ":" + mPreviewSize.height);
    	Log.i(TAG, "setPictureSize" + mPictureSize.width + ":" + mPictureSize.height);
	}
	 
	protected List<Size> mPreviewSizeList;	//系统支持摄像分辨率
	protected List<Size> mPictureSizeList;
		 
	private int mCameraId = 0;
	
    /**
     * Looks for the first camera facing the other way from the current one and reopens it:
     * mCameraId 0 means the back camera is active, so a front camera is sought. If no such camera
     * exists, nothing changes. Afterwards mCameraId holds 0 or 1 as a facing flag, not the index i
     * that was opened.
     */
    public void changeCamera(){
	  handler = null;
      Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
      int cameraCount = Camera.getNumberOfCameras();
      for (int i = 0; i < cameraCount; i++ ) {
      		Camera.getCameraInfo(i, cameraInfo);
      		if (mCameraId == 0) {
      			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      				reStartPreview(i);
      				mCameraId = 1;
      				break;
      			}
      		} else {
      			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
      				reStartPreview(i);
      				mCameraId = 0;
      				break;
      			}
      		}
      }
      // A pending focus tick leaves isFocus true, so the loop started before the switch carries on
      // and autoFocus is not started again.
      handler = new Handler();
      if (!isFocus) {
	      autoFocus();
	  } 
    }
    
    /**
     * The current camera is released before Camera.open(id) because only one client may hold a
     * camera. paramsInit then reloads the size lists for the new camera before doSurfaceChange
     * uses them.
     */
    public void reStartPreview(int id){
              	mCamera.stopPreview();
                mCamera.release();  
               	mCamera = null;
           
           		mCamera = Camera.open(id);  
           		paramsInit();
                if (mCamera != null && mHolder != null) {	
                    try {
                       mCamera.setPreviewDisplay(mHolder);
                       doSurfaceChange();
                    }	catch (IOException e) {
                        e.printStackTrace();
            		}
                     
                }                
                // doSurfaceChange already starts the preview; this call also runs when
                // setPreviewDisplay threw.
                mCamera.startPreview();	  
    }
    
    private static final String CAMERA_PARAM_ORIENTATION = "orientation";
	private static final String CAMERA_PARAM_LANDSCAPE = "landscape";
	private static final String CAMERA_PARAM_PORTRAIT = "portrait";
	
	protected Size mPreviewSize;
	protected Size mPictureSize;
	
	private static final String TAG = "BaseCamera";
	
	 public int flash_type = FLASH_OFF;
	 public static final int FLASH_AUTO = 10000;
	 public static final int FLASH_ON = 10001;
	 public static final int FLASH_OFF = 10002;
	 
	 /**
	  * Does nothing while no camera is open; otherwise the preview is stopped around the parameter
	  * change and restarted after it. FLASH_ON maps to torch mode, which keeps the light on
	  * continuously. Any other value leaves the mode unchanged but still reapplies cameraParams.
	  * The argument shadows the field flash_type, which this method does not change.
	  */
	 public void setFlash(int flash_type){
		 
		 if(mCamera==null){
			return;
		 } else {
			mCamera.stopPreview(); 
		 }	
         if(flash_type==FLASH_AUTO){
        	 cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO); 
         } else if(flash_type==FLASH_ON){
        	 cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH); 
         } else if(flash_type==FLASH_OFF){
        	 cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); 
         }
         mCamera.setParameters(cameraParams); 
         mCamera.startPreview();
	 }
	 
	 public boolean isPortrait() { 
		 return mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	 }
	 
	 public boolean isSupportMoreCamera(){
	     return (Camera.getNumberOfCameras() > 1);
	 }
	 
	 /**
	  * Scans the system's available features for the camera flash feature name and returns false
	  * when it is absent.
	  */
	 public boolean isSupportFlash(Activity activity){
		 boolean isSup = false;
		 PackageManager packageManager = activity.getPackageManager();
		 FeatureInfo [] featureInfo = packageManager.getSystemAvailableFeatures();
		 for(FeatureInfo fi:featureInfo){
			 if(PackageManager.FEATURE_CAMERA_FLASH.equals(fi.name)){
				 isSup = true;
			     break;
			 }else{
				 isSup = false;
			 }
		 }
		 return isSup;
	 }
	 
	 public Handler  handler;
	 /**
	  * Focus results are ignored; the loop refocuses on its fixed timer whatever the outcome.
	  */
	 Camera.AutoFocusCallback autoCallBack = new Camera.AutoFocusCallback(){
		 public void onAutoFocus(boolean success, Camera camera){
			  
		 }
	
	};

	 private boolean isFocus = false;
	/**
	 * Every 3000 ms this triggers auto(). A null handler, or a released camera in auto(), ends the
	 * loop and resets isFocus.
	 */
	private void autoFocus(){
	 	if (handler != null) { //时钟作用
			isFocus = true;
			handler.postDelayed(new Runnable(){
				public void run(){
					isFocus = true;
					auto();
				}
			}, 3000);
		} else {
			isFocus = false;
		}
	}
	
	 
	 
	/**
	 * Starts one autofocus on the open camera and then schedules the next tick. An exception from
	 * autoFocus is logged and the loop continues.
	 */
	private void auto() { 
		if (mCamera != null && handler != null) {
			try {
				isFocus = true;
				mCamera.autoFocus(autoCallBack);
			} catch (Exception e) {	
				e.printStackTrace();
			} 
		} else {						
			isFocus = false;
			return;
		}
		autoFocus();
	}
}
