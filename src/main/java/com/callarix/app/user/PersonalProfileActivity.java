/*
 * Shows one user's profile (avatar, nickname, gender, hometown, residence and interest tags) and,
 * when the viewer is that user, lets them edit and save it. The launcher passes the user id and an
 * owner flag. onCreate loads the stored user into a protobuf snapshot, fills the views and wires
 * the editing listeners only for the owner. A new avatar goes from the camera or album through a
 * crop step into a temp file, and a non-empty tempFileName marks the avatar as changed. Saving
 * validates the input, uploads that file first when present, checks a changed nickname with the
 * server, then sends an update request and closes on success; onStop cancels any of these steps
 * still pending.
 */
package com.callarix.app.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.login.PhotoCutUtil;
import com.callarix.app.login.PortraitUpload;
import com.callarix.app.login.SelectLabelsActivity;
import com.callarix.app.post.GalleryActivity;
import com.callarix.app.widget.TagsView;
import com.callarix.app.widget.popup.SelectCityPopWindow;
import com.callarix.app.widget.popup.SelectorPopWindow;
import com.callarix.app.widget.popup.WaringPopWindow;
import com.callarix.config.Constants;
import com.callarix.config.Profile;
import com.callarix.model.UserInfo;
import com.callarix.model.UserInfoUtil;
import com.callarix.net.request.user.CheckNickNameRequest;
import com.callarix.net.request.user.UpdateUserInfoRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;
import com.callarix.picupload.BizService;
import com.callarix.picupload.PortraitUploadListener;
import com.callarix.picupload.WCPortraitUploadTask;
import com.callarix.util.FrescoUtil;
import com.callarix.util.InputMethodUtils;
import com.callarix.util.PhotoUtil;
import com.callarix.util.PublicUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.data.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 个人信息界面
 */
public class PersonalProfileActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String TAG = "PersonalProfileActivity";
	/**
	 * Intent extra keys read back in dataInit. KEY_ISMASTER defaults to true there when it is
	 * missing.
	 */
	public static final String KEY_USERID = "userId";
	public static final String KEY_ISMASTER = "isMaster";

	// Activit 返回状态
	public static final int ACTIVITY_RESULT_SELECT_LABEL = 1001;
	public static final int REQUEST_NICKNAME = 1104;
	public static final int REQUEST_SEX = 1105;

	// UI
	LinearLayout personal_ll_head, personal_llyt_nickName, personal_llyt_sex,
			personal_llyt_hometown, personal_llyt_live, personal_llyt_label;
	SimpleDraweeView personal_ib_head;
	ImageButton personal_ib_del;
	EditText personal_et_nickName;
	TextView personal_tv_sex, personal_tv_hometown, personal_tv_live,
			personal_tv_head;
	ImageView personal_iv_arrowR0, personal_iv_arrowR2, personal_iv_arrowR3,
			personal_iv_arrowR4, personal_iv_arrowR5;
	// 厨艺标签
	TagsView personal_tv_tags;

	/**
	 * Inflated root view, kept as the anchor for the popups and for hiding the soft keyboard in
	 * onClick.
	 */
	View mainView;
	/**
	 * One city popup serves both hometown and residence; citySelectType decides which text view
	 * its result fills.
	 */
	SelectCityPopWindow pop_selectCity;
	SelectorPopWindow pop_selectPhoto;
	private WaringPopWindow sel_sexWindow;

	/**
	 * Set by onClick to TYPE_TOWN or TYPE_LIVE just before the city popup opens, and read by the
	 * popup's finish callback.
	 */
	int citySelectType = TYPE_TOWN;

	public static final int TYPE_TOWN = 2001;
	public static final int TYPE_LIVE = 2002;
	boolean isMaster = true;//区别是不是本人自己的页面
	/**
	 * Empty means the avatar URL is unchanged. After a successful cloud upload it holds the new
	 * URL, which postSaveProfile sends instead of the stored one.
	 */
	String url_pic = "";

	/**
	 * Protobuf snapshot of the stored user; when it is null, viewInit closes the screen. The label
	 * picker result replaces it with a rebuilt copy that carries the new interest list.
	 */
	SollanorProto.BaseUserInfo userInfo;
	// 修改的厨艺标签
	String tempTagLabel;
	// 修改的头像 Uri 缓存
	String tempFileName = "";
	/**
	 * Id taken from the launch intent; postSaveProfile writes it into the update, and 0 is used
	 * when the extra is absent.
	 */
	long userId = 0;
	/**
	 * Current cloud upload, kept across save attempts so an unfinished task is resumed instead of
	 * restarted; the upload's fail callback clears it.
	 */
	private WCPortraitUploadTask mCloudUploadTask;
	private PortraitUpload mUploadHeadPicTask;
	/**
	 * Bitmap decoded from the crop output, then written back to a fresh temp file.
	 */
	Bitmap bm_default;
	/**
	 * Used as both the width and the height bound when decoding the cropped image.
	 */
	private int cutImgWidth=Constants.DefaultPortraitCropWidth;

	/**
	 * 
	 * @Description: 启动界面
	 * @param from
	 * @param userId
	 * @return: void
	 */
	public static void startPersonalProfileActivity(Activity from, long userId) {
		Intent intent = new Intent(from, PersonalProfileActivity.class);
		intent.putExtra(KEY_USERID, userId);
		// The owner flag is decided here by comparing with the logged-in id from Profile. It
		// controls every edit affordance on the screen.
		intent.putExtra(KEY_ISMASTER, (userId==Profile.getUserId(from)));
		from.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainView = LayoutInflater.from(this).inflate(
				R.layout.activity_personal, null);
		setContentView(mainView);
		//为了处理上传的事，做的统一注册
		if(!SollaNorApplication.App.posting){
			// Upload service init is skipped while a post is being uploaded. onDestroy closes the
			// upload manager under the same condition.
			BizService.getInstance().init(this);
		}
		// Must run before the action bar and views are set up, because it loads userInfo and the
		// isMaster flag that both of them depend on.
		dataInit();

		if (!isMaster) {
			initActionBar(ActionBarStyle.WHITE, R.drawable.ico_back_light,
					R.string.personal_tilte, 0, 0);
		} else {
			// Only the owner gets a right-side save action, which is handled by
			// onRightActionClick.
			initActionBar(ActionBarStyle.WHITE, R.drawable.ico_back_light,
					R.string.personal_tilte, 0, R.string.save);
		}
		// viewInit creates pop_selectCity and looks up the views that setListener attaches to, so
		// this order is required.
		viewInit();
		setListener();
	}

	@Override
	public void onRightActionClick() {
		String nickName = PublicUtil.getViewStr(personal_et_nickName);
		String hometown = PublicUtil.getViewStr(personal_tv_hometown);
		// The owner sees placeholder text for an empty hometown. It is mapped back to empty so it
		// compares equal to a stored empty hometown and is saved as empty.
		if (hometown.equals(getString(R.string.personal_item_empty))) {
			hometown = "";
		}
		String liveCity = PublicUtil.getViewStr(personal_tv_live);

		int gender = getInputGenderValue();

		// Invalid or unchanged input stops here with a toast. A non-empty temp path means a new
		// avatar was cropped, so it is uploaded first and the upload's success callback continues
		// the same chain.
		if (verifyInput(nickName, hometown, liveCity, gender)) {
			if (TextUtils.isEmpty(tempFileName)) {// 说明头像并未发生改变
				doCheckNickNameAndUpdateUserInfo(nickName, hometown, liveCity);
			} else {
				uploadPic(tempFileName, nickName, hometown, liveCity);
			}
		}

	}

	/**
	 * Maps the sex label to the stored code: man gives 0, woman gives 1, and any other text, such
	 * as empty or the placeholder, gives -1.
	 */
	private int getInputGenderValue() {
		int gender = -1;
		String genderStr = personal_tv_sex.getText().toString().trim();
		if (!TextUtils.isEmpty(genderStr)) {
			if (genderStr.equals(getString(R.string.sex_man))) {
				gender = 0;
			} else if (genderStr.equals(getString(R.string.sex_woman))) {
				gender = 1;
			}
		}
		return gender;
	}

	@Override
	public void onLeftActionClick() {
		// Back first closes an open photo or city popup. Only when neither is showing does it
		// leave the screen.
		if (pop_selectPhoto.isShowing()) {
			pop_selectPhoto.dismiss();
		} else if (pop_selectCity.isShowing()) {
			pop_selectCity.dismiss();
		} else {
			super.onLeftActionClick();
		}
	}

	@Override
	public void onBackPressed() {
		// Hardware back goes through the same popup-closing path.
		onLeftActionClick();
	}
	
	@Override
	protected void onDestroy() {
		//关掉上传的事件监听
		if(!SollaNorApplication.App.posting){
			BizService.getInstance().getUploadManager().close();
		}
		super.onDestroy();
	}

	private void doCheckNickNameAndUpdateUserInfo(final String nickName,
			final String hometown, final String liveCity) {

		// 如果提交的昵称和本地的SP相同，直接提交，否则请求服务器判断
		if (nickName.equals(userInfo.getNickName())) {
			// Gender is read from the view now. After an avatar upload, this is when the upload
			// finishes.
			int gender = getInputGenderValue();
			postSaveProfile(nickName, hometown, liveCity, gender);
		} else {
			doCheckNickName(nickName, hometown, liveCity);
		}

	}

	/**
	 * 
	 * @Description: 检测用户输入的昵称是否有被占用
	 * @param nickName
	 * @param hometown
	 * @param liveCity
	 * @return: void
	 */
	private void doCheckNickName(final String nickName,
			final String hometown, final String liveCity) {
		// The loading dialog stays up on success and is shown again by postSaveProfile. It is
		// cancelled only on failure or when the name is taken.
		getLoadingDialog().setMsg(R.string.reg_checkNikcName_load);
		getLoadingDialog().show();
		request_chekNickName = new CheckNickNameRequest(getBaseContext(),
				new Response.Listener<SollanorProto.SCCheckNickNameRet>() {

					@Override
					public void onResponse(int status,SollanorProto.SCCheckNickNameRet response) {

						// A failed request, a finishing activity or a missing response all end
						// with the dialog closed and no message. Only a definite "cannot use"
						// answer shows a toast.
						if (status == 0&&!isFinishing()&&response!=null) {
							if (response.getCanUse()) {
								int gender = getInputGenderValue();
								postSaveProfile(nickName, hometown, liveCity, gender);
							} else {
								getLoadingDialog().cancel();
								PublicUtil.showToast(
										PersonalProfileActivity.this,
										R.string.reg_nickName_Err2);
							}
						} else {
							getLoadingDialog().cancel();
						}
						}

				});
		request_chekNickName.setNickName(nickName);

		SollaNorApplication.getRequestQueue().add(request_chekNickName);
	}

	private boolean verifyInput(String nickName, String hometown,
			String liveCity, int gender) {
		// Returns true only when something changed and the nickname passes both checks. Each
		// failure shows its own toast and returns false.
		boolean isReturn=false;
		// Current tags, flattened the same way as the snapshot taken in dataInit, so label edits
		// count as a change.
		String currentLabel = genTempLabel();
		// The input counts as unchanged only when no avatar is pending and the nickname, hometown,
		// residence, tags and gender code all equal the stored values.
		if (TextUtils.isEmpty(tempFileName)
				&& nickName.equals(userInfo.getNickName())
				&& hometown.equals(userInfo.getHometown())
				&& liveCity.equals(userInfo.getResidence())
				&& currentLabel.equals(tempTagLabel)
				&& gender == userInfo.getGender()) {// 页面输入没有修改过信息

			PublicUtil.showToast(PersonalProfileActivity.this,
					R.string.toast_noChange);

		} else if (TextUtils.isEmpty(nickName)) {
			PublicUtil.showToast(PersonalProfileActivity.this,
					R.string.reg_nickName_err);
		} else if (!nickName.matches("^[0-9A-Za-z_\u4e00-\u9fa5\\s]{1,12}$")) {

			PublicUtil.showToast(PersonalProfileActivity.this,
					R.string.reg_nickName_err2);
		}else{
			isReturn=true;
		}
		return isReturn;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The pending temp file path must survive recreation while the camera or crop screen is in
		// front. Case REQUEST_CAMERA in onActivityResult reads it back to find the photo.
		outState.putString("tempFileName", tempFileName);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Called after onStart, so the restored path replaces the empty default set at
		// construction.
		if(savedInstanceState!=null)
			tempFileName=savedInstanceState.getString("tempFileName");
	}

	public void dataInit() {

		try {
			// A missing extra gives id 0. Any exception while loading is only printed, which can
			// leave userInfo null; viewInit closes the screen in that case.
			userId = getIntent().getLongExtra(KEY_USERID, 0);
			userInfo = UserInfoUtil.UserInfoToPB(UserInfo.loadByUserId(userId));
			tempTagLabel = genTempLabel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Defaults to true when the extra is absent, so a launch without it shows the editable
		// owner view.
		isMaster = getIntent().getBooleanExtra(KEY_ISMASTER, true);

	}

	/**
	 * Concatenates every interest label with no separator; for example, Baking and Soup give
	 * BakingSoup. The result serves as a change fingerprint compared against tempTagLabel.
	 * Requires userInfo to be non-null.
	 */
	public String genTempLabel() {
		StringBuffer tempTagLabel = new StringBuffer();
		int labelSize = userInfo.getInterestListCount();
		if (labelSize > 0) {
			for (int i = 0; i < labelSize; i++) {
				tempTagLabel.append(userInfo.getInterestList(i));
			}
		}
		return tempTagLabel.toString();
	}

	public void viewInit() {

		personal_ll_head = (LinearLayout) findViewById(R.id.personal_ll_head);
		personal_ib_head = (SimpleDraweeView) findViewById(R.id.personal_ib_head);
		personal_ib_del = (ImageButton) findViewById(R.id.personal_ib_del);
		personal_llyt_nickName = (LinearLayout) findViewById(R.id.personal_llyt_nickName);
		personal_llyt_sex = (LinearLayout) findViewById(R.id.personal_llyt_sex);
		personal_llyt_hometown = (LinearLayout) findViewById(R.id.personal_llyt_hometown);
		personal_llyt_live = (LinearLayout) findViewById(R.id.personal_llyt_live);
		personal_llyt_label = (LinearLayout) findViewById(R.id.personal_llyt_label);
		personal_et_nickName = (EditText) findViewById(R.id.personal_et_nickName);
		personal_tv_sex = (TextView) findViewById(R.id.personal_tv_sex);
		personal_tv_hometown = (TextView) findViewById(R.id.personal_tv_hometown);
		personal_tv_live = (TextView) findViewById(R.id.personal_tv_live);
		personal_tv_head = (TextView) findViewById(R.id.personal_tv_head);
		personal_iv_arrowR0 = (ImageView) findViewById(R.id.personal_iv_arrowR0);
		personal_iv_arrowR2 = (ImageView) findViewById(R.id.personal_iv_arrowR2);
		personal_iv_arrowR3 = (ImageView) findViewById(R.id.personal_iv_arrowR3);
		personal_iv_arrowR4 = (ImageView) findViewById(R.id.personal_iv_arrowR4);
		personal_iv_arrowR5 = (ImageView) findViewById(R.id.personal_iv_arrowR5);

		personal_tv_tags = (TagsView) findViewById(R.id.personal_tv_tags);
		// Only the owner can open the label picker by tapping the tags.
		if (isMaster) {
			personal_tv_tags.setOnClickListener(this);
		}

		// These run before the null check. pop_selectCity therefore exists even when the screen is
		// about to close, and setListener, which still runs, can use it.
		initState();
		initSelectPhotoPop();
		pop_selectCity = new SelectCityPopWindow(this);

		if (userInfo == null) {
			this.finish();
			return;
		} else {
            // The converted URL is shown once, then url_pic is cleared. After that it holds only
            // an avatar uploaded from this screen, which postSaveProfile and onClick rely on.
            url_pic = PublicUtil.convertUrl(userInfo.getPicUrl(),true);
            if(!TextUtils.isEmpty(url_pic))
			    personal_ib_head.setImageURI(Uri.parse(url_pic));
			url_pic = "";
			personal_et_nickName.setText(userInfo.getNickName());
			personal_et_nickName.setSelection(personal_et_nickName
					.getEditableText().length());

			// An unknown gender shows the placeholder to the owner and stays blank for others.
			// Hometown follows the same rule, while an empty residence is left blank for everyone.
			if (userInfo.getGender() == 0) {
				personal_tv_sex.setText(R.string.sex_man);
			} else if (userInfo.getGender() == 1) {
				personal_tv_sex.setText(R.string.sex_woman);
			} else {
				if (isMaster) {
					personal_tv_sex.setText(R.string.personal_item_empty);
				}
			}

			if (!TextUtils.isEmpty(userInfo.getHometown())) {
				personal_tv_hometown.setText(userInfo.getHometown());
			} else {
				if (isMaster) {
					personal_tv_hometown.setText(R.string.personal_item_empty);
				}
			}
			if (!TextUtils.isEmpty(userInfo.getResidence())) {
				personal_tv_live.setText(userInfo.getResidence());
			} else {
				personal_tv_live.setText("");
			}
			
			// The confirm button of the two-button popup is used for man and its cancel button for
			// woman. Each one sets the label text that getInputGenderValue later reads.
			sel_sexWindow = new WaringPopWindow(this);
			sel_sexWindow.setCancelableClickOutside(true);
			sel_sexWindow.setDoListener(getString(R.string.sex_man),
					new WaringPopWindow.onDoClickListener() {
						
						@Override
						public void doClick(View v) {
							String sex = getString(R.string.sex_man);
							personal_tv_sex.setText(sex);
							sel_sexWindow.dismiss();
						}
					});
			sel_sexWindow.setCancelListener(getString(R.string.sex_woman),
					new WaringPopWindow.onCancelClicklListener() {
						
						@Override
						public void doCancel(View v) {
							String sex = getString(R.string.sex_woman);
							personal_tv_sex.setText(sex);
							sel_sexWindow.dismiss();
						}

					});
			
			
			
			
			refreshTagView();
		}

	}
	

	public void setListener() {
		// The head row is clickable for everyone because non-owners open the avatar in the
		// gallery. Every other edit listener below is owner-only.
		personal_ll_head.setOnClickListener(this);
		if (isMaster) {
			personal_llyt_nickName.setOnClickListener(this);
			personal_llyt_hometown.setOnClickListener(this);
			personal_llyt_live.setOnClickListener(this);
			personal_llyt_sex.setOnClickListener(this);
			personal_ib_del.setOnClickListener(this);
	
			personal_et_nickName.addTextChangedListener(new TextWatcher() {
	
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
	
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
	
				@Override
				public void afterTextChanged(Editable s) {
					// The clear button is hidden when the text is empty and shown otherwise.
					if (s.length() == 0) {
						personal_ib_del.setVisibility(View.GONE);
					} else {
						if (personal_ib_del.getVisibility() != View.VISIBLE) {
							personal_ib_del.setVisibility(View.VISIBLE);
						}
					}
	
				}
			});
	
			personal_et_nickName
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							// Losing focus hides the clear button. Gaining focus shows it, moves
							// the cursor to the end and closes the city popup.
							if (!hasFocus) {
								personal_ib_del.setVisibility(View.GONE);
							} else {
								personal_ib_del.setVisibility(View.VISIBLE);
								if (!TextUtils.isEmpty(PublicUtil.getViewStr(personal_et_nickName))) {
									personal_et_nickName
											.setSelection(PublicUtil.getViewStr(
													personal_et_nickName)
													.length());
								}
								if (pop_selectCity != null
										&& pop_selectCity.isShowing()) {
									pop_selectCity.dismiss();
								}
							}
						}
					});
	
			pop_selectCity
					.setOnSelectFinishListener(new SelectCityPopWindow.OnSelectFinishListener() {
	
						@Override
						public void finish(String[] cityStrs) {
							// The popup's first two entries are joined with two spaces, for
							// example a province and a city become one string. citySelectType
							// picks the field it goes into.
							String areaStr = cityStrs[0] + "  " + cityStrs[1];
							if (citySelectType == TYPE_TOWN) {
								personal_tv_hometown.setText(areaStr);
							} else if (citySelectType == TYPE_LIVE) {
								personal_tv_live.setText(areaStr);
							}
							pop_selectCity.dismiss();
						}
					});
		}

		// Non-owners can see the nickname but cannot edit it.
		personal_et_nickName.setEnabled(isMaster);
	}

	private void initState() {
		// Non-owners lose the row arrows and get a different head label. The clear button starts
		// hidden for everyone, and only the owner's nickname listeners show it later.
		if (!isMaster) {
			personal_iv_arrowR0.setVisibility(View.GONE);
			personal_iv_arrowR3.setVisibility(View.GONE);
			personal_iv_arrowR4.setVisibility(View.GONE);
			personal_iv_arrowR2.setVisibility(View.GONE);
			personal_iv_arrowR5.setVisibility(View.GONE);
			personal_tv_head.setText(R.string.personal_head);
		}
		personal_ib_del.setVisibility(View.GONE);
	}

	/**
	 * 
	 * @Description: 保存个人信息
	 * @param nickName
	 * @param hometown
	 * @param liveCity
	 * @param gender
	 * @return: void
	 */
	private void postSaveProfile(String nickName, String hometown,
			String liveCity, int gender) {

		// 设置基础数据
		getLoadingDialog().setMsg(R.string.load_submit);
		getLoadingDialog().show();
		// Builds a fresh BaseUserInfo instead of copying the snapshot, so the sent message holds
		// only the fields set below. Age and interests come from the snapshot, which includes any
		// labels picked in this session.
		SollanorProto.BaseUserInfo.Builder builder = SollanorProto.BaseUserInfo.newBuilder();

		// 头像已先行上传时使用新地址
		if (TextUtils.isEmpty(url_pic)) {
			builder.setPicUrl(userInfo.getPicUrl());
		} else {
			builder.setPicUrl(url_pic);
		}

		builder.setNickName(nickName);
		builder.setGender(gender);
		builder.setHometown(hometown);
		builder.setResidence(liveCity);
		builder.setAge(userInfo.getAge());
		builder.setUserId(userId);
		builder.addAllInterestList(userInfo.getInterestListList());		
		// This local message shadows the field, so the field keeps the values from before the
		// save.
		SollanorProto.BaseUserInfo userInfo = builder.build();

		// 创建请求
		SollanorProto.CSUpdateUserInfo.Builder updateBuilder = SollanorProto.CSUpdateUserInfo.newBuilder();
		updateBuilder.setBaseInfo(userInfo);
		SollanorProto.CSUpdateUserInfo updateUserInfo = updateBuilder.build();

		// 发送请求
		getLoadingDialog().setMsg(R.string.load_submit);
		getLoadingDialog().show();
		request_UpdateUserInfo = new UpdateUserInfoRequest(this,
				updateUserInfo, new Response.Listener<Object>() {

					@Override
					public void onResponse(int status,Object response) {
						getLoadingDialog().cancel();

						// Success closes the screen. Failure keeps it open with the form intact,
						// so pressing save again repeats the whole chain, including a pending
						// avatar upload.
						if (status == 0) {
							PublicUtil.showToast(PersonalProfileActivity.this, "保存成功!");							
							finish();//返回给前一页，就不需要做什么了
						} else {
							PublicUtil.showToast(PersonalProfileActivity.this, "保存失败!");
						}
					}

				});
		SollaNorApplication.getRequestQueue().add(request_UpdateUserInfo);
	}

	

	private void initSelectPhotoPop() {
		pop_selectPhoto = new SelectorPopWindow(this);

		pop_selectPhoto.setSelectOneListener(R.string.camera,
				new SelectorPopWindow.onSelectListener() {

					@Override
					public void doSelect(View v) {

						// The camera writes the photo to this fresh temp path, which case REQUEST_CAMERA
						// later reads.
						tempFileName = PhotoCutUtil.createTempFileName();
						PhotoCutUtil.openCamera(PersonalProfileActivity.this,
								new File(tempFileName));
						pop_selectPhoto.dismiss();
					}
				});

		pop_selectPhoto.setSelectTwoListener(R.string.photoAlbum,
				new SelectorPopWindow.onSelectListener() {

					@Override
					public void doSelect(View v) {
						PhotoCutUtil.openAlbum(PersonalProfileActivity.this);
						pop_selectPhoto.dismiss();
					}
				});

		pop_selectPhoto.setCancelListener(R.string.cancel, null);
	}

	/**
	 * 上传头像
	 * @param filePath 裁切的临时存放完整地址
	 */
	private void uploadPic(String filePath, final String nickName,
			final String hometown, final String liveCity) {
		// Uses the same posting condition as onCreate before it touches the upload manager.
		if(!SollaNorApplication.App.posting){
			BizService.getInstance().init(this);
		}
		getLoadingDialog().setMsg(R.string.load_upload);
		getLoadingDialog().show();
		// A task that exists but has neither succeeded nor been cancelled is resumed by its id.
		// Otherwise, such as after onStop cancelled it or the fail callback cleared it, a new task
		// is built from the given path and form values.
		if(mCloudUploadTask != null &&
				mCloudUploadTask.getTaskState()!= ITask.TaskState.SUCCEED &&
				mCloudUploadTask.getTaskState()!= ITask.TaskState.CANCEL){
			BizService.getInstance().getUploadManager().resume(mCloudUploadTask.getTaskId());
		}else{
			mCloudUploadTask = createUploadTask(filePath,nickName,
					hometown,liveCity);
			BizService.getInstance().getUploadManager().upload(mCloudUploadTask);
		}
	}
	
	private WCPortraitUploadTask createUploadTask(String filePath, final String nickName,
			final String hometown, final String liveCity){
		// On success, records the uploaded URL and continues to the nickname check and save while
		// the loading dialog stays up. On failure, clears the task so the next save starts a new
		// upload, and shows the error text.
		WCPortraitUploadTask uploadTask = new WCPortraitUploadTask(filePath,
				new PortraitUploadListener() {
					@Override
					public void success(FileInfo fileInfo) {
						// 保存url以备用
						url_pic = fileInfo.url;
						// 继续后续操作
						doCheckNickNameAndUpdateUserInfo(nickName, hometown, liveCity);
						
					}

					@Override
					public void fail(int errorCode, String errorMsg) {
						mCloudUploadTask = null;
						getLoadingDialog().cancel();
						PublicUtil.showToast(PersonalProfileActivity.this, "头像上传失败:"+errorMsg);
					}
				});
		uploadTask.setBucket(BizService.BUCKET_HEADER);
		// Each new task gets a random file id, so no two tasks share one.
		uploadTask.setFileId("portrait_fileId_"+UUID.randomUUID());
		return uploadTask;
	}

	/**
	 * Bitmap variant that uses PortraitUpload. A null bitmap only shows a toast. Otherwise the
	 * result callback closes the dialog and, unless the screen is finishing, passes a non-empty
	 * URL to the caller or reports failure.
	 */
	private void uploadPic(Context context, Bitmap bm,
			final uploadPicSuccess uploadPicSuccess) {
		if (bm == null) {
			PublicUtil.showToast(PersonalProfileActivity.this,
					"裁剪的图片找不到了，请重新裁剪");
		} else {
			getLoadingDialog().setMsg(R.string.load_upload);
			getLoadingDialog().show();
			mUploadHeadPicTask = new PortraitUpload(context,
					new PortraitUpload.OnPostExecute() {

						@Override
						public void onPostExecute(String pictureUrl) {
							if (getLoadingDialog() != null) {
								getLoadingDialog().cancel();
							}
							if(!isFinishing()){
								if (!TextUtils.isEmpty(pictureUrl)) {
									uploadPicSuccess.uploadSuccess(pictureUrl);
								} else {
									PublicUtil.showToast(
											PersonalProfileActivity.this,
											"头像上传失败!");
								}
							}
						}

					});
			mUploadHeadPicTask.execute(bm);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored and leave tempFileName as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PhotoCutUtil.REQUEST_PHOTO:// 相册选取返回
				// A fresh path becomes the crop output. Provider content URIs are cropped from the
				// returned intent, and other URIs are parsed and cropped directly; an empty data
				// string starts no crop.
				tempFileName = PhotoCutUtil.createTempFileName();
				String uriStr = data.getDataString();
				if (!TextUtils.isEmpty(uriStr)) {
					if (uriStr.startsWith("content://com.android.providers")) {
						PhotoCutUtil.startCropForResult(
								PersonalProfileActivity.this, data,
								tempFileName);
					} else {
						PhotoCutUtil.startCropPhoto(
								PersonalProfileActivity.this,
								Uri.parse(uriStr), tempFileName);
					}
				}
				break;
			case PhotoCutUtil.REQUEST_CAMERA:// 拍照后返回
				// The camera wrote to the path chosen in the photo popup. That file is the crop
				// input, and a new path becomes the crop output.
				Uri uri = Uri.fromFile(new File(tempFileName));
				tempFileName = PhotoCutUtil.createTempFileName();
				PhotoCutUtil.startCropPhoto(PersonalProfileActivity.this, uri,
						tempFileName);
				
				break;
			case PhotoCutUtil.REQUEST_CUT_PHOTO:// 裁剪后返回
				// The crop output is decoded within cutImgWidth by cutImgWidth, deleted, and saved
				// again under another fresh path, which onRightActionClick later uploads. The
				// avatar view shows that local file right away.
				bm_default = PhotoUtil.decodeFile(tempFileName,cutImgWidth, cutImgWidth);
				new File(tempFileName).delete();
				tempFileName = PhotoCutUtil.createTempFileName();
				PhotoCutUtil.saveCropImage(bm_default, tempFileName);
				personal_ib_head.setImageURI(Uri.parse(FrescoUtil.convertToLocalFile(tempFileName)));
				break;

			case ACTIVITY_RESULT_SELECT_LABEL: {
				// Replaces the snapshot's interests with the picker's list, so the tag view, the
				// change check and the save all see the new labels.
				ArrayList<String> selectLabels = data.getStringArrayListExtra("selectLabels");
				SollanorProto.BaseUserInfo.Builder builder = userInfo.toBuilder();
				int size = selectLabels.size();
				builder.clearInterestList();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						builder.addInterestList(selectLabels.get(i));
					}
				}
				userInfo = builder.build();
				refreshTagView();
			}
				break;
			}
		}

	}

	public void refreshTagView() {
		// Rebuilds the tags from userInfo on every call. Each label is shown as #label# and
		// aligned right; an empty list shows the placeholder to the owner and nothing to others.
		personal_tv_tags.removeAllViews();
		if (userInfo.getInterestListList() != null
				&& userInfo.getInterestListList().size() > 0) {
			personal_tv_tags.setGravity(TagsView.GRAVITY_RIGHT);
			for (String str : userInfo.getInterestListList()) {
				View item = LayoutInflater.from(PersonalProfileActivity.this)
						.inflate(R.layout.item_grid_label, null);
				TextView item_text = (TextView) item
						.findViewById(R.id.personali_tv_labe);
				item_text.setText("#" + str + "#");
				personal_tv_tags.addView(item);
			}
		} else if (isMaster) {
			View item = LayoutInflater.from(PersonalProfileActivity.this)
					.inflate(R.layout.item_grid_label, null);
			TextView item_text = (TextView) item
					.findViewById(R.id.personali_tv_labe);
			item_text.setText(R.string.personal_item_empty);
			personal_tv_tags.addView(item);
		}
	}

	@Override
	public void onClick(View v) {
		// Any click closes the soft keyboard first.
		InputMethodUtils.hideInputMethod(this, mainView);
		switch (v.getId()) {
		case R.id.personal_ll_head: {// 头像
			// The owner picks a new avatar. Others open the avatar full screen in the gallery,
			// using the uploaded URL if one exists and the stored one otherwise.
			if(isMaster){
				pop_selectPhoto.show(mainView);
			}else{
				ArrayList<String> imgs=new ArrayList<String>();
				if(TextUtils.isEmpty(url_pic)){
					if(userInfo==null){
						break;
					}else{
						imgs.add(PublicUtil.convertUrl(userInfo.getPicUrl()));						
					}
				}else{
					imgs.add(PublicUtil.convertUrl(url_pic));						
				}
				GalleryActivity.startGalleryActivity(this, imgs, 0, false);
			}

		}
			break;

		case R.id.personal_ib_del:// 删除
			
			personal_et_nickName.setText("");
			break;

		case R.id.personal_llyt_sex:// 性别
			sel_sexWindow.show(getWindow().getDecorView());
			break;

		case R.id.personal_llyt_hometown:// 城镇
			// The type must be set before the shared popup opens, because its finish callback
			// reads it.
			citySelectType = TYPE_TOWN;
			pop_selectCity.show(mainView);
			break;

		case R.id.personal_llyt_live:// 现居地
			citySelectType = TYPE_LIVE;
			pop_selectCity.show(mainView);
			break;

		case R.id.personal_tv_tags: {// 厨艺标签
			// The current labels are passed as preselected. The picker's result comes back through
			// ACTIVITY_RESULT_SELECT_LABEL in onActivityResult.
			ArrayList<String> selectedCates = new ArrayList<String>();
			int interestCount = userInfo.getInterestListCount();
			String interest = null;

			for (int i = 0; i < interestCount; i++) {
				interest = userInfo.getInterestList(i);
				selectedCates.add(interest);
			}

			SelectLabelsActivity.startSelectLabelsActivity(this, true,
					selectedCates, ACTIVITY_RESULT_SELECT_LABEL);
		}
			break;

		case R.id.pick_v_empty:
			pop_selectCity.dismiss();
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the foreground cancels every pending upload and request, so a save interrupted
		// this way must be started again.
		cancelRequest();
	}

	/**
	 * Callback for the bitmap upload variant; it receives the uploaded picture URL.
	 */
	public interface uploadPicSuccess {
		public void uploadSuccess(String uri);
	}
	
	private void cancelRequest() {
		if (mUploadHeadPicTask != null) {
			mUploadHeadPicTask.cancel(true);
		}
		if(mCloudUploadTask!=null){
			// The cloud task's listener is detached before the task is cancelled.
			mCloudUploadTask.removeListener();
			mCloudUploadTask.cancel();
		}
		if (request_chekNickName != null) {
			request_chekNickName.cancel();
		}
		if (request_UpdateUserInfo != null) {
			request_UpdateUserInfo.cancel();
		}
	}

	// network
	// 检测昵称是否被占用
	CheckNickNameRequest request_chekNickName;
	// 修改基本信息
	UpdateUserInfoRequest request_UpdateUserInfo;

}
