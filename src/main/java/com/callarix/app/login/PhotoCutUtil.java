/*
 * Static helpers for getting a square portrait image. openCamera and openAlbum start the system
 * camera or a content picker, startCropForResult turns a picked Uri into one the crop activity can
 * read, and startCropPhoto starts the crop, which writes to a path from createTempFileName.
 * saveCropImage then writes a bitmap as JPEG, lowering quality until it fits a size limit. The
 * three request codes go to startActivityForResult so the caller's onActivityResult can tell which
 * step returned. Each launcher catches a failure to start the activity and shows a toast instead.
 */
package com.callarix.app.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.callarix.R;
import com.callarix.config.Constants;
import com.callarix.util.DeviceUtil;
import com.callarix.util.LogUtil;
import com.callarix.util.PublicUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoCutUtil {
	public static final int REQUEST_CAMERA = 1101;
	public static final int REQUEST_PHOTO = 1102;
	public static final int REQUEST_CUT_PHOTO = 1103;

	public static void startCropPhoto(Activity context, Uri intentUri, String tempFileName) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(intentUri, "image/*");
		intent.putExtra("crop", "true");
		// An aspect of 1 to 1 asks for a square crop, and with return-data false the result comes
		// back only through the output file below.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		intent.putExtra("output",Uri.fromFile(new File(tempFileName)));//必需要指定输出位置
		try {//防止极少数手机厂商阉割了系统拍照功能
			context.startActivityForResult(intent, REQUEST_CUT_PHOTO);
		} catch (Exception e1) {
			// On this path no REQUEST_CUT_PHOTO result arrives; the manufacturer and system
			// version are logged before the toast.
			DeviceUtil device = DeviceUtil.newInstance(context);
			LogUtil.e("PhotoCutUtil", "Manufacturer:" + device.getDevManufacturer() + ", 系统版本号:" + device.getCode() + ", 不能打开相机，可能系统相机被删除！");
			PublicUtil.showToast(context, R.string.reg_unsupport_open_system_camera);
		}
	}

	/**
	 * Only the directory is created, not the file. The name is "sollanor_" plus currentTimeMillis,
	 * joined with no separator, so temp_pic_dir must end with one.
	 */
	public static String createTempFileName(){
		File file = new File(Constants.temp_pic_dir);
		if(!file.exists()){
			file.mkdirs();
		}

		// With a time of 1000 this gives temp_pic_dir + "sollanor_1000", so two calls in the same
		// millisecond return the same name.
		String path = Constants.temp_pic_dir + "sollanor_"+(System.currentTimeMillis());
		return path;
	}

	public static void openAlbum(Activity context){
		final Intent intent = new Intent();
		try {
			intent.setAction("android.intent.action.GET_CONTENT");
			// OPENABLE limits the picker to items that can be opened as a stream; the returned Uri
			// is what startCropForResult expects in its data intent.
			intent.addCategory("android.intent.category.OPENABLE");
			intent.setType("image/*");
			context.startActivityForResult(intent, PhotoCutUtil.REQUEST_PHOTO);
		} catch (Exception e) {
			DeviceUtil device = DeviceUtil.newInstance(context);
			LogUtil.e("PhotoCutUtil", "Manufacturer:" + device.getDevManufacturer() + ", 系统版本号:" + device.getCode() + ", 不能打开相册，可能系统相册被删除！");
			PublicUtil.showToast(context, R.string.reg_unsupport_open_system_gallery);
		}
	}

	public static void openCamera(Activity context, File file){
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("return-data", false);//必需要指定输出位置
		// With EXTRA_OUTPUT the camera writes the full image to this file and the result intent
		// carries no picture, so the caller has to keep the File itself.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		try {
			context.startActivityForResult(intent, REQUEST_CAMERA);
		} catch (Exception e) {
			//防止极少数手机厂商阉割了系统拍照功能
			PublicUtil.showToast(context, R.string.reg_unsupport_open_system_camera);
		}
	}
	/**
	 * Handles three cases. A document id containing a colon is looked up in MediaStore images and
	 * cropped from its file path. A non-null Uri that is not a document Uri is cropped as it is.
	 * Anything else, including a null Uri or a document id without a colon, shows the not-exist
	 * toast.
	 */
	@TargetApi(19)
	public static void startCropForResult(Activity context, Intent dataIntent,
			String tempFileName) {
		// getDocumentId throws for a Uri that is not a document Uri. wholeID then stays null and
		// a plain content Uri is cropped directly.
		String wholeID = null;
		try{
			wholeID=DocumentsContract.getDocumentId(dataIntent.getData());
		}catch (Exception e) {
		}
		if(!TextUtils.isEmpty(wholeID) && wholeID.contains(":")){
			// Only the part after the first colon is kept: "image:42" gives "42", which is matched
			// against the images _ID column.
			String id = wholeID.split(":")[1];
			String[] column = { MediaStore.Images.Media.DATA };     
			String sel = MediaStore.Images.Media._ID + "=?";     
			Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,      
					column, sel, new String[]{ id }, null);
			int columnIndex = cursor.getColumnIndex(column[0]);     
			String filePath ="";
			// With no matching row, filePath stays empty and the toast below is shown.
			if (cursor.moveToFirst()) {
				filePath = cursor.getString(columnIndex);
			}     
			cursor.close();       
			// isEmpty also covers a row whose DATA column is null.
			if(TextUtils.isEmpty(filePath))
			{
				PublicUtil.showToast(context, R.string.reg_image_file_is_not_exist);
			}else{
				PhotoCutUtil.startCropPhoto(context,Uri.fromFile(new File(filePath)), tempFileName);
			}
		}else if(dataIntent.getData() != null && !DocumentsContract.isDocumentUri(context, dataIntent.getData())){
			PhotoCutUtil.startCropPhoto(context, dataIntent.getData(), tempFileName);
		}else{
			PublicUtil.showToast(context, R.string.reg_image_file_is_not_exist);
		}	
	}

	/**
	 * An empty or null path does nothing. The first pass compresses at quality 80, then the loop
	 * drops quality by 5 while the size in whole kilobytes is above
	 * Constants.DefaultPortraitFileSize. Integer division means 50 KB plus up to 1023 bytes still
	 * counts as 50. After at most 16 extra passes, quality reaches 0 and the loop stops even if
	 * the data is still over the limit.
	 */
	public static void saveCropImage(Bitmap photo, String headPath) {
		if(!TextUtils.isEmpty(headPath)){
			File f = new File(headPath);
			FileOutputStream fos = null;
			ByteArrayOutputStream bas = null;
			try {
				fos = new FileOutputStream(f);
				bas = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 80, bas);
				//压缩图片
				int options = 80;// 个人喜欢从80开始
				while (bas.toByteArray().length / 1024 > Constants.DefaultPortraitFileSize && options > 0) {
					bas.reset();// 重置bas即清空bas
					options -= 5;// 每次都减少5
					photo.compress(Bitmap.CompressFormat.JPEG, options, bas);// 这里压缩options%，把压缩后的数据存放到bas中
				}
				// Only the last pass is written, because bas is reset before each new compress.
				fos.write(bas.toByteArray());
				fos.flush();
				fos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				// Runs on both success and failure. Errors are only printed, so the caller gets no
				// sign that saving failed.
				closeStream(fos,bas);
			}
		}
	}

	private static void closeStream(FileOutputStream out,ByteArrayOutputStream byteArrayOutputStream) {
		try {
			if (out != null)
				out.close();
			if (byteArrayOutputStream != null) {
				byteArrayOutputStream.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
