/*
 * Collects a registering user's avatar, nickname, gender, hometown and current area inside
 * RegisterActivity. onCreate seeds the fields from a "profileMap" intent extra and then from saved
 * state, onCreateView binds the views to those fields and wires the listeners, and
 * onSaveInstanceState writes them back under ProfileField names. An avatar comes from the camera
 * (request 1101) or the gallery (1102 on API 19 and up, 1103 directly below), goes through a crop
 * activity answering 1103, and is then shown and uploaded, with the returned URL kept in
 * avatarUrl. A nickname is checked against a local pattern and then by the server, both when the
 * view is rebuilt and one second after the nickname box loses focus.
 */
package com.callarix.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callarix.R;
import com.callarix.api.ApiClient;
import com.callarix.api.AvatarUploadApi;
import com.callarix.app.activity.RegisterActivity;
import com.callarix.app.widget.dialog.ActionSheet;
import com.callarix.app.widget.dialog.ActionSheetDialog;
import com.callarix.app.widget.dialog.AreaPickerDialog;
import com.callarix.config.AppConfig;
import com.callarix.network.NetCallBack;
import com.callarix.network.NetworkManager;
import com.callarix.pb.SollanorProto;
import com.callarix.util.CommonUtils;
import com.callarix.util.DisplayOptions;
import com.callarix.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

public class EditProfileFragment extends BaseFragment implements View.OnClickListener {
	/** 弹出选择性别的提示，只提示一次 */
	public boolean sexHintShown = false;
	/** 头像 */
	public ImageView headPicView;
	/** 昵称 */
	public EditText nickNameEdit;
	/** 编辑头像 */
	public ImageButton editHeadPicButton;
	/** 删除昵称 */
	public ImageButton deleteNickNameButton;
	/** 性别的布局 */
	public LinearLayout sexLayout;
	/** 家乡是哪的按钮 */
	public LinearLayout hometownLayout;
	/** 现在在哪的按钮 */
	public LinearLayout liveLayout;
	/** 家乡是哪的文本 */
	public TextView hometownText;
	/** 现在在哪的文本 */
	public TextView liveText;
	/** 性别 */
	public TextView sexText;
	
	/**
	 * One area picker serves both hometown and current area; areaRequestCode, set just before it
	 * is shown, decides which field a pick fills.
	 */
	AreaPickerDialog areaPicker;
	ActionSheet mediaPicker;
	ActionSheetDialog sexPicker;
	
	/**
	 * Set in onAttach by a cast, so the fragment must be attached to a RegisterActivity.
	 */
	RegisterActivity registerActivity;
	/**
	 * Latest cropped avatar; it survives recreation as PNG bytes under "bm_default" and takes
	 * priority over avatarUrl in bindViews.
	 */
	Bitmap avatarBitmap;
	/**
	 * Camera output file; its path is saved across recreation so the 1101 result can still find
	 * the photo.
	 */
	File tempFile = null;
	
	/** 区域选择器的请求码 */
	int areaRequestCode = 2001;
	/**
	 * Expected to hold exactly two non-null parts, shown joined by two spaces; bindViews replaces
	 * anything else with a fresh empty pair.
	 */
	public String []hometownArea = new String[2];
	public String []liveArea = new String[2];
	/** 头像url */
	public String avatarUrl = "";
	/** 昵称 */
	public String nickName = "";
	/** 性别,默认是男的 */
	public String gender = "男";
	/** 新浪微博关注 checkbox */
	public CheckedTextView sinaWeiboCheck;

	/**
	 * The constant names serve as Bundle keys for the saved profile values.
	 */
	private enum ProfileField {
		NikeName, Sex, AreaTown, AreaLive;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		registerActivity = (RegisterActivity) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 第三方登录时，取出来第三方的资料 */
		Intent intent = registerActivity.getIntent();
		if(registerActivity != null) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>)
			intent.getSerializableExtra("profileMap");
			if(map != null) {
				// The location is split on single spaces, so "A B" gives ["A","B"] and is shown,
				// while "A B C" gives three parts and bindViews clears it.
				liveArea = ((String) map.get("location")).split(" ");
				nickName = (String) map.get("screen_name");
				avatarUrl = (String) map.get("avatar_hd");
				String weiboGender = (String) map.get("gender");
				// "m" maps to 男 and "f" to 女; any other value keeps the default 男.
				if(weiboGender.equals("m"))
					gender = "男";
				else if(weiboGender.equals("f"))
					gender = "女";
			}
		}
		
		// Saved values are read after the intent values, so after recreation they replace what
		// came from the third-party profile.
		if(savedInstanceState != null) {
			String path = savedInstanceState.getString("tempFileName");
			if (!TextUtils.isEmpty(path)) {
				tempFile = new File(path);
			}
			byte[] bytes = savedInstanceState.getByteArray("bm_default");
			if (bytes != null && bytes.length > 0) {
				avatarBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
			// These hold what onSaveInstanceState read from the views, so edits made on screen
			// survive recreation.
			nickName = savedInstanceState.getString(ProfileField.NikeName.name());
			gender = savedInstanceState.getString(ProfileField.Sex.name());
			hometownArea = savedInstanceState.getStringArray(ProfileField.AreaTown.name());
			liveArea = savedInstanceState.getStringArray(ProfileField.AreaLive.name());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_reg_step2, null);
		bindViews(rootView);
		bindListeners();
		
		//view重新创建，需要再次检测一次昵称
		if(!TextUtils.isEmpty(nickName)) {
			// The name restored from saved state or the profile is checked again on the server.
			checkNickName(nickName);
		}
		
		return rootView;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A showing area picker is dismissed because the views it was shown over are being torn
		// down.
		if (areaPicker != null && areaPicker.isShowing()) {
			areaPicker.dismiss();
		}
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (tempFile != null)
			outState.putString("tempFileName",
					tempFile.getAbsolutePath());
		if (avatarBitmap != null) {
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument has no effect and the bitmap is restored as
			// it was.
			avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, bas);
			outState.putByteArray("bm_default", bas.toByteArray());
		}
		// The nickname and gender are read from the views rather than the fields, so a sex picked
		// in the dialog, which only changes sexText, is carried into gender on restore.
		outState.putString(ProfileField.NikeName.name(), CommonUtils.getText(nickNameEdit));
		outState.putString(ProfileField.Sex.name(), CommonUtils.getText(sexText));
		outState.putStringArray(ProfileField.AreaTown.name(), hometownArea);
		outState.putStringArray(ProfileField.AreaLive.name(), liveArea);
	}
	
	/**
	 * 检测昵称是否被占用
	 */
	public void checkNickName(String nickName) {
		// Accepts 1 to 12 characters, each a digit, Latin letter, underscore, CJK ideograph in
		// U+4E00–U+9FA5 or whitespace; "小明_01" passes, while "a.b" or a 13-character name shows
		// the error toast and skips the server call.
		if (!nickName.matches("^[0-9A-Za-z_\u4e00-\u9fa5\\s]{1,12}$")) {
			CommonUtils.showToast(registerActivity, getResources()
					.getString(R.string.reg_nickName_err2));
		}
		else {
			SollanorProto.CSCheckNickName.Builder builder = SollanorProto.CSCheckNickName.newBuilder();
			builder.setNickName(nickName);
			SollanorProto.CSCheckNickName request = builder.build();
			NetworkManager.getInstance(registerActivity).enqueue(
		    		ApiClient.checkNickName(registerActivity, request, new NetCallBack.NetRespCallBack<SollanorProto.SCCheckNickName>() {
						@Override
						public void onSuccess(int code, String msg, SollanorProto.SCCheckNickName response) {
							// An accepted name stays silent; a rejected one shows the server
							// message unless the code equals CODE_NickneameLiving.
							if (response.getOk())
								return;
							if(code != response.CODE_NickneameLiving)
								CommonUtils.showToast(registerActivity, msg);
						}
		    		}));
		}
	}
	
	private void bindViews(View rootView) {
		headPicView = (ImageView) rootView.findViewById(R.id.reg_iv_headPic);
		nickNameEdit = (EditText) rootView.findViewById(R.id.reg_et_nickName);
		editHeadPicButton = (ImageButton) rootView.findViewById(R.id.reg_ib_editHeadPic);
		deleteNickNameButton = (ImageButton) rootView.findViewById(R.id.reg_ib_del);
		sexLayout = (LinearLayout) rootView.findViewById(R.id.reg_llyt_sex);
		hometownLayout = (LinearLayout) rootView.findViewById(R.id.reg_llyt_hometown);
		liveLayout = (LinearLayout) rootView.findViewById(R.id.reg_llyt_live);
		hometownText = (TextView) rootView.findViewById(R.id.reg_tv_hometown);
		liveText = (TextView) rootView.findViewById(R.id.reg_tv_live);
		sexText = (TextView) rootView.findViewById(R.id.reg_tv_sex);
		
		// A local bitmap from a crop wins over the remote avatar URL.
		if(avatarBitmap != null) {
			headPicView.setImageBitmap(avatarBitmap);
		}
		else if(!avatarUrl.equals("")) {
			ImageLoader.getInstance().displayImage(avatarUrl, headPicView, DisplayOptions.AVATAR_OPTIONS);
		}
        nickNameEdit.setText(nickName);
        // A missing, wrong-sized or partly null area is shown blank and reset to an empty pair, so
        // the saved state holds a two-element array again.
        if(hometownArea == null ||
        		hometownArea.length != 2 ||
        		hometownArea[0] == null ||
        		hometownArea[1] == null) {
        	hometownText.setText("");
        	hometownArea = new String[2];
        }
        else {
        	hometownText.setText(hometownArea[0] + "  " + hometownArea[1]);
        }
        
        if(liveArea == null ||
        		liveArea.length != 2 ||
        		liveArea[0] == null ||
        		liveArea[1] == null) {
        	liveText.setText("");
        	liveArea = new String[2];
        }
        else {
        	liveText.setText(liveArea[0] + "  " + liveArea[1]);
        }
        // Picker choices only change this text; the gender field is updated from it through save
        // and restore.
        sexText.setText(gender);

		areaPicker = new AreaPickerDialog(registerActivity);
		int[] colors = { R.string.sex_man, R.string.sex_woman };
		sexPicker = new ActionSheetDialog(registerActivity);
		sexPicker.setCancelable(true);
		// The media sheet gets its camera, album and cancel items in bindListeners, which must run
		// after this.
		mediaPicker = new ActionSheet(registerActivity);
		mediaPicker.setCancelable(true);
		
		//处理是否显示关注新浪微博
		Intent intent = getActivity().getIntent();
		sinaWeiboCheck = (CheckedTextView) rootView.findViewById(R.id.follow_sina_weibo);
		// The follow checkbox appears only when the activity was started with SSO_LOGIN set to
		// true, and each tap flips its checked state.
		if(intent.getBooleanExtra("SSO_LOGIN", false)) {
			sinaWeiboCheck.setVisibility(View.VISIBLE);
			sinaWeiboCheck.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sinaWeiboCheck.toggle();
				}
			});
		}
		else {
			sinaWeiboCheck.setVisibility(View.GONE);
		}
	}
	
	private void bindListeners() {
		editHeadPicButton.setOnClickListener(this);
		headPicView.setOnClickListener(this);
		deleteNickNameButton.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		hometownLayout.setOnClickListener(this);
		liveLayout.setOnClickListener(this);
		/** 选择地区的监听器 */
		areaPicker.setListener(new AreaPickerDialog.AreaPickerListener() {
			@Override
			public void onPick(String[] area) {
				String areaStr = area[0] + "  " + area[1];
				// areaRequestCode was set in onClick just before the picker opened, so the pick
				// lands in the field whose row was tapped.
				if (areaRequestCode == 2001) {
					hometownArea = area;
					hometownText.setText(areaStr);
				}
				else if (areaRequestCode == 2002) {
					liveArea = area;
					liveText.setText(areaStr);
				}
			}
		});
		
		/**弹框选择媒体 */
		mediaPicker.addItem(getString(R.string.camera), new ActionSheet.ActionSheetListener() {

			public void onClick() {
				// A new timestamped file in AppConfig.IMAGE_DIR receives the photo; the 1101
				// result later crops this same file.
				tempFile = new File(AppConfig.IMAGE_DIR, "sollanor_"+(System.currentTimeMillis())+".jpg");
				Uri imageUri = Uri.fromFile(tempFile);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, 1101);
			}
		});

		mediaPicker.addSecondaryItem(getString(R.string.photoAlbum), new ActionSheet.ActionSheetListener(){
			public void onClick() {
				pickImage();
			}
		});
		// The cancel item has no listener.
		mediaPicker.addItem(getString(R.string.cancel), (ActionSheet.ActionSheetListener) null);

		/** 性别对话框监听器*/
		sexPicker.addItem(getString(R.string.sex_man), new ActionSheetDialog.OnSheetItemClickListener(){
			@Override public void onClick() {
				sexText.setText(R.string.sex_man);
			}
		});
		sexPicker.addItem(getString(R.string.sex_woman),new ActionSheetDialog.OnSheetItemClickListener(){

			@Override public void onClick() {
				sexText.setText(R.string.sex_woman);
			}

		});
		
		/** 对昵称输入框监听，删除按钮需要根据内容显示隐藏*/
		nickNameEdit.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The delete button is hidden when the box is empty and shown otherwise.
				if (s.length() == 0)
					deleteNickNameButton.setVisibility(View.INVISIBLE);
				else
					deleteNickNameButton.setVisibility(View.VISIBLE);
			}
			
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override public void afterTextChanged(Editable s) {}
		});
		
		nickNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On losing focus the check runs after 1000 ms and reads the text as it is at that
				// moment.
				if(!hasFocus) {
					 new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								String nickName = CommonUtils.getText(nickNameEdit);
								checkNickName(nickName);
							}
						},
						1000);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any sheet or picker is shown.
		CommonUtils.hideKeyboard(registerActivity, rootView);

		switch (v.getId()) {

		case R.id.reg_iv_headPic:
		// Tapping either the avatar or its edit button opens the media sheet.
		case R.id.reg_ib_editHeadPic: mediaPicker.show(rootView); break;

		case R.id.reg_ib_del:
			nickNameEdit.setText("");
			break;

		case R.id.reg_llyt_sex:
			sexPicker.show(rootView);
			// The hint toast appears only on the first tap in this fragment instance, since
			// sexHintShown is not saved.
			if (!sexHintShown) {
				CommonUtils.showToast(registerActivity,
						R.string.reg_selectSex_toast);
				sexHintShown = true;
			}
			break;

		case R.id.reg_llyt_hometown:
			areaRequestCode = 2001;
			areaPicker.show(rootView);
			break;

		case R.id.reg_llyt_live:
			areaRequestCode = 2002;
			areaPicker.show(rootView);
			break;

		case R.id.pick_v_empty:
			areaPicker.dismiss();
			break;

		default:
			break;
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle = null;
		// The camera result may carry no intent, in which case bundle stays null.
		if(data != null){
			bundle = data.getExtras();
		}
		
		// Cancelled or failed results are ignored.
		if(resultCode == Activity.RESULT_OK){
			
			switch(requestCode){
				case 1102:
		        	// 1102 (API 19 and up): a document id such as "image:42" yields "42" as the
		        	// MediaStore _ID, whose DATA column gives the file path that is then cropped.
		        	String wholeID = DocumentsContract.getDocumentId(data.getData());
		        	//兼容一些畸形的URL
		        	if(TextUtils.isEmpty(wholeID) || !wholeID.contains(":")) {
		        		return;
		        	}
		        	String id = wholeID.split(":")[1];
		        	
		        	String column[] = {MediaStore.Images.Media.DATA};
		        	String sel = MediaStore.Images.Media._ID + "=?";
		        	Cursor cursor = registerActivity.getContentResolver(). query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);
		        	String filePath = "";
		        	int columnIndex = cursor.getColumnIndex(column[0]);
		        	// With no matching row, filePath stays empty and the crop is started on that
		        	// empty path.
		        	if(cursor.moveToFirst()) {
		        		filePath = cursor.getString(columnIndex);
		        	}
		        	cursor.close();
		        	
		        	File pickFile = new File(filePath);
		        	startCrop(Uri.fromFile(pickFile));
					break;
					
				case 1103:
					if (bundle != null) {
						// With return-data set, the cropped image comes back as a Bitmap under
						// "data".
						Bitmap source = (Bitmap)bundle.getParcelable("data");
						avatarBitmap = source;
					}
					// If the result carries no bitmap, the previously chosen avatarBitmap, if any,
					// is shown and uploaded again.
					if(avatarBitmap != null) {
						headPicView.setImageBitmap(avatarBitmap);
						
						InputStream in = CommonUtils.toInputStream(avatarBitmap, 100);
						
						NetworkManager.getInstance(registerActivity).enqueue(
								AvatarUploadApi.uploadAvatar(registerActivity, "", null, in, new NetCallBack.NetRespCallBack<SollanorProto.SCUpdateAvatar>() {
							@Override
							public void onSuccess(int code, String msg, SollanorProto.SCUpdateAvatar response) {
								// Only CODE_OK stores the returned URL; other codes show the
								// server message.
								if(code == response.CODE_OK) {
									avatarUrl = response.getUrl();
									Toast.makeText(registerActivity,
											"头像上传成功", Toast.LENGTH_SHORT).show();
								}
								else {
									CommonUtils.showResultMessage("头像上传失败", code, msg);
								}
							}

							@Override
							public void onFailure(Throwable error, String content) {
								Toast.makeText(registerActivity,
										"头像上传失败，请检查你的网络连接", Toast.LENGTH_SHORT).show();
							}
							}));
					}
					else
						Logger.e("EditProfileFragment", "function uploadPic(final Context context, Bitmap bitmap) is error , bitmap is null");
					break;
					
				case 1101:
					// 1101: the photo in tempFile is cropped square at 200x200, and the cropped
					// bitmap returns as 1103.
					Uri imageUri = Uri.fromFile(tempFile);
					Intent cropIntent = new Intent("com.android.camera.action.CROP");
					cropIntent.setDataAndType(imageUri, "image/*");
					cropIntent.putExtra("crop", "true");
					cropIntent.putExtra("aspectX", 1);
					cropIntent.putExtra("aspectY", 1);
					cropIntent.putExtra("outputX", 200);
					cropIntent.putExtra("outputY", 200);
					cropIntent.putExtra("scale", true);
					cropIntent.putExtra("return-data", true);
					startActivityForResult(cropIntent, 1103);
					break;

				default:
					break;
			}
		}
	}
	
	/**
	 * 从相册中取
	 */
	@SuppressLint("NewApi")
	final void pickImage(){
		tempFile = null;
		// Each pick uses a new timestamped file in AppConfig.IMAGE_DIR, such as
		// sollanor_<millis>.jpg.
		tempFile = new File(AppConfig.IMAGE_DIR, "sollanor_"+(System.currentTimeMillis())+".jpg");
		// Prints the chosen file path to standard output.
		System.out.println(tempFile.getAbsolutePath());
		Intent intent = new Intent();  
        // Below API 19 the GET_CONTENT picker gets the crop extras and answers 1103 with the
        // bitmap directly; from API 19 OPEN_DOCUMENT answers 1102, which is resolved to a file and
        // cropped through startCrop.
        if (Build.VERSION.SDK_INT < 19) {
        	intent.setAction(Intent.ACTION_GET_CONTENT);  
        }
        else {
        	intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
		intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*"); 
        
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("output", Uri.fromFile(tempFile));
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("return-data", true);
		
        if(Build.VERSION.SDK_INT < 19) {
        	startActivityForResult(intent,1103);
        }
        else {
        	startActivityForResult(intent,1102);
        }
	}

	/**
	 * Crops the given image square at 150x150 and returns the bitmap as request 1103 for display
	 * and upload.
	 */
	public void startCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);// 输出图片大小
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1103);
	}
}
