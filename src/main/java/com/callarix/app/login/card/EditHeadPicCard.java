/*
 * Shows the user's avatar and lets them replace it from the camera or the photo album. Tapping the
 * avatar or its edit button hides the keyboard and opens one selector popup with camera, album and
 * cancel entries. The camera entry stores a new temp path on the hosting EditProfileActivity and
 * hands that same file to PhotoCutUtil.openCamera, while the album entry calls
 * PhotoCutUtil.openAlbum. setHeadPicUrl displays either a remote http(s) URL or an existing local
 * file, and the host can query or close the popup through isShowPopWindow and dismissPopWindow.
 */
package com.callarix.app.login.card;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.callarix.R;
import com.callarix.app.login.EditProfileActivity;
import com.callarix.app.login.PhotoCutUtil;
import com.callarix.app.widget.popup.SelectorPopWindow;
import com.callarix.util.FrescoUtil;
import com.callarix.util.InputMethodUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.internal.Card;

import java.io.File;

/**
 *  注册设置头像Card
 */
public class EditHeadPicCard extends Card implements View.OnClickListener {

	private SimpleDraweeView reg_iv_headPic;
	private ImageButton reg_ib_editHeadPic;

	/**
	 * The popup is built once in the constructor, but its three entries are only set in
	 * setupInnerViewElements, so they exist only after the card's view has been built.
	 */
	private final SelectorPopWindow sel_photoWindow;
	private View rootView;

	public EditHeadPicCard(Context context) {
		super(context, R.layout.card_edit_head_pic);
		sel_photoWindow = new SelectorPopWindow(context);
		sel_photoWindow.setCancelableClickOutside(true);
		// The activity's content frame anchors the popup and is passed when hiding the keyboard;
		// the cast means the context must be an Activity.
		rootView = ((Activity)context).findViewById(android.R.id.content);
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
		reg_iv_headPic = (SimpleDraweeView) view.findViewById(R.id.reg_iv_headPic);
		reg_ib_editHeadPic = (ImageButton) view.findViewById(R.id.reg_ib_editHeadPic);

		reg_iv_headPic.setOnClickListener(this);
		reg_ib_editHeadPic.setOnClickListener(this);
        // Clicks on the card's own view also reach onClick, but their id matches neither case, so
        // they only hide the keyboard.
        view.setOnClickListener(this);

		sel_photoWindow.setSelectOneListener(mContext.getString(R.string.camera), new SelectorPopWindow.onSelectListener() {
			@Override
			public void doSelect(View v) {
				//拍照
				EditProfileActivity context = (EditProfileActivity) getContext();
				// The new path is kept in the activity's tempFileName field, and the same path is
				// given to openCamera as the target file.
				context.tempFileName = PhotoCutUtil.createTempFileName();
				PhotoCutUtil.openCamera((Activity) mContext, new File(context.tempFileName));
				sel_photoWindow.dismiss();
			}
		});

		sel_photoWindow.setSelectTwoListener(mContext.getString(R.string.photoAlbum), new SelectorPopWindow.onSelectListener() {
			@Override
			public void doSelect(View v) {
				PhotoCutUtil.openAlbum((Activity) mContext);
				sel_photoWindow.dismiss();
			}
		});
		sel_photoWindow.setCancelListener(mContext.getString(R.string.cancel), null);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden on every click, before any popup is shown.
		InputMethodUtils.hideInputMethod(mContext, rootView);
		switch (v.getId()) {
		case R.id.reg_iv_headPic:
		case R.id.reg_ib_editHeadPic:
			sel_photoWindow.show(rootView);
			break;
		}
	}

	public void dismissPopWindow() {
		sel_photoWindow.dismiss();
	}

	/**
	 * 设置用户头像
	 */
	public void setHeadPicUrl(String headPicUrl) {
		// A null or empty value does nothing, and the current image stays.
		if(!TextUtils.isEmpty(headPicUrl)){
			if(headPicUrl.startsWith("http://") || headPicUrl.startsWith("https://")){
                reg_iv_headPic.setImageURI(Uri.parse(headPicUrl),reg_iv_headPic);
			}else{
				File headPicFile = new File(headPicUrl);
				// A path that is missing or names a directory is ignored without any message.
				if(headPicFile.isFile()){
                    // The path is passed through FrescoUtil.convertToLocalFile, and the result is
                    // parsed as a Uri.
                    reg_iv_headPic.setImageURI(Uri.parse(FrescoUtil.convertToLocalFile(headPicUrl)),reg_iv_headPic);
				}
			}
		}
	}

	public boolean isShowPopWindow() {
		return sel_photoWindow.isShowing();
	}
}
