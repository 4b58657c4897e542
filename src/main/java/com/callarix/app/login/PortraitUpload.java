/*
 * Uploads one bitmap with UploadPicTool.uploadSingle on an AsyncTask background thread. The string
 * it returns, or null after any exception, goes to an optional OnPostExecute callback on the main
 * thread.
 */
package com.callarix.app.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.callarix.net.UploadPicTool;
import com.callarix.util.LogUtil;

/**
 * 在后台上传头像图片
 */
public class PortraitUpload extends AsyncTask<Bitmap, Void, String> {

	private final Context mContext;
	private final OnPostExecute mPostExecute;

	public PortraitUpload(Context context, OnPostExecute postExecute) {
		this.mContext = context;
		this.mPostExecute = postExecute;
	}

	@Override
	protected String doInBackground(Bitmap... values) {
		// execute needs at least one bitmap, since this index is read before the try; any bitmaps
		// after the first are ignored.
		final Bitmap bmp = values[0];
		String ret = null;
		try {
			ret = new UploadPicTool(mContext).uploadSingle(bmp);
		} catch (Exception e) {
			// ret stays null here, and that null is the failure value the callback receives.
			LogUtil.w("PortraitUpload", "upload pic fail: " + e.getMessage());
		}
		return ret;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The listener may be null, in which case the result is dropped.
		if(null != mPostExecute){
			mPostExecute.onPostExecute(result);
		}
	}

	/**
	 * 上传完毕的接口
	 *
	 */
	public interface OnPostExecute{
		/**
		 *
		 * @param pic  上传结果，失败时为null
		 */
		public void onPostExecute(String pic);
	}

}
