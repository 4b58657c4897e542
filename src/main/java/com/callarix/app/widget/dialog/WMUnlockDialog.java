/*
 * Dialog that asks the user to share a page to the WechatMoments platform through ShareSDK. When
 * the share completes it calls Profile.unlock and notifies an optional OnWMUnlockSuccessListener.
 * Every constructor runs init, which inflates the layout, routes the close and share buttons to
 * onClick, and makes the window full width over a dimmed backdrop. The dialog is itself the
 * PlatformActionListener for the share, so success, error and cancel each dismiss it, but only
 * success unlocks and notifies.
 */
package com.callarix.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.config.Profile;
import com.sollanor.sharesdk.framework.Platform;
import com.sollanor.sharesdk.framework.PlatformActionListener;
import com.sollanor.sharesdk.framework.ShareSDK;
import com.sollanor.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class WMUnlockDialog extends Dialog implements View.OnClickListener,PlatformActionListener{

	private TextView title;
	private OnWMUnlockSuccessListener listener;
	private Button shareBtn;
	private ImageButton closeBtn;
	public WMUnlockDialog(Context context) {
		super(context);
		init();
	}

	public WMUnlockDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	protected WMUnlockDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}
	
	
	
	private void init(){
		getContext().setTheme(android.R.style.Theme_InputMethod);
		super.setContentView(R.layout.dialog_water_mark_unlock_layout);
		// Tapping outside or pressing back dismisses the dialog without sharing.
		super.setCanceledOnTouchOutside(true);
		super.setCancelable(true);
		title = (TextView) findViewById(R.id.title);
		title.setText(Html.fromHtml(getContext().getString(R.string.unlock_dialog_title)));
		closeBtn = (ImageButton) findViewById(R.id.close);
		shareBtn = (Button) findViewById(R.id.ok);
		closeBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		final Window window = getWindow();
		final WindowManager.LayoutParams attributesParams = window.getAttributes();
		// Assigning flags replaces any window flags already set with FLAG_DIM_BEHIND alone;
		// dimAmount 0.4 darkens what lies behind.
		attributesParams.flags= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		attributesParams.dimAmount=0.4f;
	    attributesParams.width = WindowManager.LayoutParams.MATCH_PARENT;
	    attributesParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(attributesParams);
		
	}
	
	
	
	public void setOnWMUnlockSuccessListener(OnWMUnlockSuccessListener unlockListener){
     listener = unlockListener;
	}

	

	@Override
	public void onClick(View v) {
		// Dispatches by view id; only the close and share buttons register this listener.
		int i = v.getId();
		switch (i) {
		case R.id.close:
			dismiss();
			break;
		case R.id.ok:
			handleShare();
			break;
		default:
			break;
		}
	}
   private void handleShare(){
	   // The outcome comes back through this dialog's onComplete, onError or onCancel below.
	   Platform plat = ShareSDK.getPlatform(WechatMoments.NAME);  
	   WechatMoments.ShareParams params = new WechatMoments.ShareParams();
	   // share as a web page
	   params.shareType = 4;
	   params.title = getContext().getString(R.string.unlock_watermark_title);
	   params.url = getContext().getString(R.string.callarix_url);
	   params.text = getContext().getString(R.string.unlock_watermark_message);
	   // The logo bitmap is decoded again on each share tap.
	   params.imageData = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pic_share_logo);
	   plat.setPlatformActionListener(this);
	   plat.share(params);
   }
	
	
	 public interface OnWMUnlockSuccessListener{
		void unLockSuccess();
	 }



	@Override
	public void onComplete(Platform platform, int actionId, HashMap<String, Object> responseData) {
		// Dismisses first, then records the unlock with this context and notifies the listener, if
		// one was set.
		dismiss();
		Profile.unlock(getContext());
		if(listener != null){
			listener.unLockSuccess();
		}
	}



	@Override
	public void onError(Platform platform, int actionId, Exception e) {
		// An error only logs and closes the dialog; nothing is unlocked.
		e.printStackTrace();
		dismiss();
	}



	@Override
	public void onCancel(Platform platform, int actionId) {
		// A cancelled share closes the dialog without unlocking.
		dismiss();
	} 
}
