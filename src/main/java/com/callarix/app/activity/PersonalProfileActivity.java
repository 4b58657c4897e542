/*
 * Shows a user's profile and, when isMaster is true, lets that user change the nickname, hometown,
 * residence and avatar. loadData reads userId and isMaster from the Intent and loads the stored
 * user into userInfo. initViews fills the views from userInfo and closes the screen when it is
 * null. The save button runs onShare, which validates the nickname and, when the nickname changed,
 * asks the server to check it before the save; saveProfile then sends the whole user record. A new
 * avatar goes from a picker or the camera through onActivityResult to a crop and then to
 * uploadAvatar, and a non-empty uploadedPicUrl replaces the stored picture URL on the next save.
 */
package com.callarix.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.config.AppConfig;
import com.callarix.api.ApiClient;
import com.callarix.api.AvatarUploadApi;
import com.callarix.app.callback.ActivityCallbacks;
import com.callarix.app.widget.MyGridView;
import com.callarix.app.widget.dialog.ActionSheet;
import com.callarix.app.widget.dialog.AreaPickerDialog;
import com.callarix.util.CommonUtils;
import com.callarix.util.DisplayOptions;
import com.callarix.util.Logger;
import com.callarix.model.UserInfo;
import com.callarix.network.NetworkManager;
import com.callarix.network.NetworkRequest;
import com.callarix.pb.SollanorProto;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * 功能描述:个人资料查看与编辑
 */
public class PersonalProfileActivity extends BaseActivity implements
		OnClickListener, ActivityCallbacks {

	ImageView headImage;// 头像
	LinearLayout nickNameLayout;
	LinearLayout sexLayout;
	LinearLayout hometownLayout;
	LinearLayout liveLayout;
	LinearLayout labelLayout;
	TextView sexText;
	TextView hometownText;
	TextView liveText;
	ImageView arrowRight2;
	ImageView arrowRight3;
	ImageView arrowRight4;
	ImageButton deleteButton;
	EditText nickNameEdit;
	MyGridView labelGrid;

	View rootView; // 根 view

	ActionSheet photoActionSheet;

	Bitmap avatarBitmap; // 头像
	AreaPickerDialog regionPicker;

	int regionType = 2001; // 2001:故乡，2002:长居地
	NetworkRequest checkNickNameRequest;
	NetworkRequest updateInfoRequest;

	/**
	 * Stays true until loadData reads the Intent extra. onCreate, hideUnusedViews and
	 * bindListeners all branch on it.
	 */
	boolean isMaster = true;
	SollanorProto.BaseUserInfo userInfo;

	/**
	 * Empty means no new avatar in this session. onShare then counts the picture as unchanged, and
	 * saveProfile keeps userInfo's picUrl.
	 */
	String uploadedPicUrl = "";
	/**
	 * Output path for the camera or document picker. It is saved in onSaveInstanceState, so a
	 * result that arrives after the activity is recreated still finds the same file.
	 */
	String tempFileName = "";
	/**
	 * Stays 0 when the Intent has no userId extra, and is sent unchanged in saveProfile.
	 */
	long userId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate runs. rootView is also the anchor for the action
		// sheet and the area picker, and the view used to hide the soft keyboard.
		rootView = LayoutInflater.from(this).inflate(
				R.layout.activity_personal, null);
		setContentView(rootView);

		super.onCreate(savedInstanceState);

		// Only the owner gets a right-hand save button. Any other viewer sees only the title and
		// the back icon.
		if (!isMaster) {
			setActionBar(ActionBarStyle.THEME, R.drawable.back_icon,
					R.string.personal_tilte, 0, 0);
		} else {
			setActionBar(ActionBarStyle.THEME, R.drawable.back_icon,
					R.string.personal_tilte, 0, R.string.save);
		}
	}

	/**
	 * Serves as the save button handler. It stops with a toast, in this order, when nothing
	 * changed, when the nickname is empty, or when the nickname fails the pattern. An unchanged
	 * nickname skips the server check and saves at once. Otherwise the nickname, hometown and
	 * residence go to ProfileNickNameCheckListener with the check request.
	 */
	@Override
	public void onShare() {
		// 检查数据是否有效和完整
		String nickName = CommonUtils.getText(nickNameEdit);
		String hometown = CommonUtils.getText(hometownText);
		String residence = CommonUtils.getText(liveText);

		// All four tests must hold to count as no change. For example, the same nickname, hometown
		// and residence together with a non-empty uploadedPicUrl still go on to save.
		if (TextUtils.isEmpty(uploadedPicUrl) && nickName.equals(userInfo.getNickName())
				&& hometown.equals(userInfo.getHometown())
				&& residence.equals(userInfo.getResidence())) {
			CommonUtils.showToast(this, R.string.toast_noChange);
			return;
		}

		if (TextUtils.isEmpty(nickName)) {
			CommonUtils.showToast(this, R.string.reg_nickName_err);
			return;
		}

		// Allows 1 to 12 characters from digits, ASCII letters, underscore, whitespace and the CJK
		// range 一 to 龥. For example, "Tom_1" passes, while a 13-character name or one containing
		// "-" fails.
		if (!nickName.matches("^[0-9A-Za-z_一-龥\\s]{1,12}$")) {
			CommonUtils.showToast(this, R.string.reg_nickName_err2);
			return;
		}

		if (nickName.equals(userInfo.getNickName())) {
			saveProfile(nickName, hometown, residence);
			return;
		}

		progressDialog.setMessage(R.string.reg_checkNikcName_load);
		progressDialog.show();
		// 1.检查昵称是否有效
		SollanorProto.CSCheckNickName.Builder b = SollanorProto.CSCheckNickName
				.newBuilder();
		b.setNickName(nickName);
		checkNickNameRequest = ApiClient.checkNickName(
				this,
				b.build(),
				new ProfileNickNameCheckListener(
						this, nickName, hometown, residence));
		// The request is kept in a field so that onDestroy can cancel it.
		NetworkManager.getInstance(this).addRequest(checkNickNameRequest);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tempFileName", tempFileName);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			tempFileName = savedInstanceState.getString("tempFileName");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the nickname check is passed to cancelRequest here. The update and avatar upload
		// requests are not.
		NetworkManager.getInstance(this).cancelRequest(checkNickNameRequest);

	}

	@Override
	public void loadData() {
		// An exception during the lookup is only printed. userInfo then stays null, and initViews
		// responds to that by finishing the screen.
		try {
			userId = getIntent().getLongExtra("userId", 0);
			userInfo = CommonUtils.toBaseUserInfo(UserInfo
					.loadByUserId(userId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is read outside the try block, so isMaster is set even when the user lookup fails.
		isMaster = getIntent().getBooleanExtra("isMaster", true);
	}

	@Override
	public void initViews() {
		headImage = (ImageView) findViewById(R.id.personal_ib_head);
		deleteButton = (ImageButton) findViewById(R.id.personal_ib_del);
		nickNameLayout = (LinearLayout) findViewById(R.id.personal_llyt_nickName);
		sexLayout = (LinearLayout) findViewById(R.id.personal_llyt_sex);
		hometownLayout = (LinearLayout) findViewById(R.id.personal_llyt_hometown);
		liveLayout = (LinearLayout) findViewById(R.id.personal_llyt_live);
		labelLayout = (LinearLayout)findViewById(R.id.personal_llyt_label);
		nickNameEdit = (EditText) findViewById(R.id.personal_et_nickName);
		sexText = (TextView) findViewById(R.id.personal_tv_sex);
		hometownText = (TextView) findViewById(R.id.personal_tv_hometown);
		liveText = (TextView) findViewById(R.id.personal_tv_live);
		arrowRight2 = (ImageView) findViewById(R.id.personal_iv_arrowR2);
		arrowRight3 = (ImageView) findViewById(R.id.personal_iv_arrowR3);
		arrowRight4 = (ImageView) findViewById(R.id.personal_iv_arrowR4);
		labelGrid = (MyGridView)findViewById(R.id.personal_gv_label);
		
		// These steps run before the null check, so the views and dialogs exist even when the
		// screen is about to close.
		hideUnusedViews();

		initPhotoDialog();

		regionPicker = new AreaPickerDialog(this);

		// A failed user lookup leaves userInfo null, and the screen closes.
		if (userInfo == null) {
			this.finish();
			return;
		}

		// uploadedPicUrl briefly holds the full stored URL for display. It is reset to "" right
		// after, so onShare and saveProfile treat the avatar as unchanged until a new upload sets
		// it.
		uploadedPicUrl = CommonUtils.getFullUrl(userInfo.getPicUrl());
		ImageLoader.getInstance().displayImage(uploadedPicUrl, headImage,
				DisplayOptions.AVATAR_OPTIONS);
		uploadedPicUrl = "";

		nickNameEdit.setText(userInfo.getNickName());
		// Puts the cursor after the loaded nickname.
		nickNameEdit.setSelection(nickNameEdit.getEditableText().length());
		// A gender of 0 shows the man string and 1 shows the woman string. Any other value leaves
		// sexText as the layout set it.
		if (userInfo.getGender() == 0) {
			sexText.setText(R.string.sex_man);
		} else if (userInfo.getGender() == 1) {
			sexText.setText(R.string.sex_woman);
		}
		hometownText.setText(userInfo.getHometown());
		liveText.setText(userInfo.getResidence());
		// The label grid appears only when the user has at least one interest. Otherwise it is
		// removed from the layout.
		if(userInfo.getInterestListList() != null && userInfo.getInterestListList().size()> 0){
			labelGrid.setAdapter(new LabelAdapter(userInfo.getInterestListList()));
		}else{
			labelGrid.setVisibility(View.GONE);
		}
	}

	@Override
	public void bindListeners() {
		// A viewer who is not the owner gets no click handlers and a disabled nickname field, so
		// the screen is read-only for them.
		if (isMaster) {
			headImage.setOnClickListener(this);
			nickNameLayout.setOnClickListener(this);
			hometownLayout.setOnClickListener(this);
			liveLayout.setOnClickListener(this);
			sexLayout.setOnClickListener(this);
			deleteButton.setOnClickListener(this);
			nickNameEdit.addTextChangedListener(new NickNameWatcher(this));
			nickNameEdit.setOnFocusChangeListener(new NickNameFocusListener(this));
			regionPicker.setOnAreaPickedListener(new AreaPickListener(this));
		}
		nickNameEdit.setEnabled(isMaster);
	}

	/**
	 * arrowRight2 and deleteButton are hidden in every case. arrowRight3 and arrowRight4 are
	 * hidden only for a viewer who is not the owner.
	 */
	private void hideUnusedViews() {
		if (!isMaster) {
			arrowRight3.setVisibility(View.GONE);
			arrowRight4.setVisibility(View.GONE);
		}
		arrowRight2.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
	}

	/**
	 * Builds a full BaseUserInfo record. Nickname, hometown and residence come from the form.
	 * Gender, age and interests are copied from userInfo, and userId comes from the Intent. The
	 * picture is uploadedPicUrl when it is set, or else the stored one. The record is wrapped in
	 * CSUpdateUserInfo, and baseInfo goes to ProfileUpdateListener along with the request.
	 */
	final void saveProfile(final String nickName, final String hometown,
			final String residence) {

		progressDialog.setMessage(R.string.load_submit);
		progressDialog.show();
		final SollanorProto.BaseUserInfo.Builder b = SollanorProto.BaseUserInfo
				.newBuilder();
		if (TextUtils.isEmpty(uploadedPicUrl)) {
			b.setPicUrl(userInfo.getPicUrl());
		} else {
			b.setPicUrl(uploadedPicUrl);
		}
		b.setNickName(nickName);
		b.setGender(userInfo.getGender());
		b.setHometown(hometown);
		b.setResidence(residence);
		b.setAge(userInfo.getAge());
		b.setUserId(userId);
		//设置标签
		b.addAllInterestList(userInfo.getInterestListList());
		final SollanorProto.BaseUserInfo baseInfo = b.build();
		SollanorProto.CSUpdateUserInfo.Builder b2 = SollanorProto.CSUpdateUserInfo
				.newBuilder();
		b2.setUserInfo(baseInfo);
		SollanorProto.CSUpdateUserInfo updateInfo = b2.build();

		progressDialog.setMessage(R.string.load_submit);
		progressDialog.show();
		updateInfoRequest = ApiClient.updateUserInfo(
				this, updateInfo, new ProfileUpdateListener(this,
						baseInfo));
		NetworkManager.getInstance(this).addRequest(updateInfoRequest);
	}

	@SuppressLint("NewApi")
	final void openImagePicker() {
		// Gives a fresh path per pick, e.g. PHOTO_DIR + "sollanor_<millis>.jpg".
		tempFileName = AppConfig.PHOTO_DIR + "sollanor_"
				+ System.currentTimeMillis() + ".jpg";

		// Asks for a 1:1 crop of 200x200 output in JPEG format through the picker's extras.
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		if (Build.VERSION.SDK_INT < 19) {
			intent.setAction(Intent.ACTION_GET_CONTENT);
		} else {
			intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
		}

		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scaleUpIfNeeded", true);// 去黑边
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());

		// Before API 19 the bitmap comes back in the result data and is handled under 1103, the
		// same code as a crop result. From API 19 the output extra points at tempFileName, and the
		// result arrives under 1102, which starts a separate crop.
		if (Build.VERSION.SDK_INT < 19) {
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 1103);
		} else {
			// KitKat+
			intent.putExtra("output",
					Uri.fromFile(new File(tempFileName)));
			startActivityForResult(intent, 1102);
		}
	}

	/**
	 * Sets up the avatar sheet with camera and album items, plus a cancel item that has a null
	 * listener.
	 */
	private void initPhotoDialog() {
		photoActionSheet = new ActionSheet(this);
		photoActionSheet.addItem(R.string.camera, new CameraItemListener(this));
		photoActionSheet.addSecondItem(R.string.photoAlbum, new AlbumItemListener(
				this));
		photoActionSheet.addItem(R.string.cancel, (ActionSheet.OnItemClickListener) null);
	}

	/**
	 * 上传图片 ，只能传一张图片
	 */
	private void uploadAvatar(final Context context, Bitmap bitmap) {
		// Logs and returns when bitmap is null. Otherwise the avatarBitmap field is turned into a
		// stream with CommonUtils.bitmapToStream and posted through AvatarUploadApi, with
		// AvatarUploadListener receiving the reply. onActivityResult assigns avatarBitmap just
		// before calling this, so the field and the parameter hold the same bitmap there.
		if (bitmap == null) {
			Logger.error("PersonalProfileActivity",
					"function uploadPic(final Context context, Bitmap bitmap) is error , bitmap is null");
			return;
		}
		InputStream is = CommonUtils.bitmapToStream(avatarBitmap, 100);
		NetworkRequest savePicRequest = AvatarUploadApi.uploadImage(
				context,
				"",
				null,
				is,
				new AvatarUploadListener(this,
						context));
		NetworkManager.getInstance(context).addRequest(savePicRequest);
	}

	/**
	 * Starts the crop activity on a file URI with a 1:1, 150x150 output returned as data. The
	 * result comes back under 1103.
	 */
	public void cropAvatar(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1103);
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// extras stays null when no result Intent came back.
		Bundle extras = null;
		if (data != null) {
			extras = data.getExtras();
		}

		// Results that are not RESULT_OK, such as a cancelled pick, crop or capture, are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1101: // 拍照返回，进入裁剪
				// Relies on tempFileName being the path the camera wrote to, which survives
				// recreation through the saved instance state.
				File file = new File(tempFileName);
				Uri mCapturedImageURI = Uri.fromFile(file);
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(mCapturedImageURI, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 200);
				intent.putExtra("outputY", 200);
				intent.putExtra("scale", true);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 1103);
				break;
			case 1102: { // KitKat+ 选择文档返回
				Uri uri = data.getData();
				// A media document id has the form "image:42". The part after the colon, "42" in
				// this example, is used as the MediaStore _ID to look up the file path. An id with
				// no colon does nothing.
				String docId = DocumentsContract.getDocumentId(uri);
				if (!TextUtils.isEmpty(docId) && docId.contains(":")) {
					String[] ids = docId.split(":");
					String id = ids[1];
					String[] projection = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver()
							.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									projection, MediaStore.Images.Media._ID
											+ "=?", new String[] { id }, null);
					String filePath = "";
					int columnIndex = cursor
							.getColumnIndex(projection[0]);
					// When no row matches, filePath stays "" and a File on that empty path is
					// still passed to cropAvatar.
					if (cursor.moveToFirst()) {
						filePath = cursor.getString(columnIndex);
					}
					cursor.close();

					File imageFile = new File(filePath);
					Uri mImageCaptureUri = Uri.fromFile(imageFile);

					cropAvatar(mImageCaptureUri);
				}
				break;
			}
			case 1103: { // 裁剪返回
				// The crop returns its bitmap under "data" because return-data was true. A result
				// without extras carries no bitmap.
				if (extras == null) {
					break;
				}
				Bitmap photo = extras.getParcelable("data");

				// The new avatar is shown right away, before the upload finishes.
				headImage.setImageBitmap(photo);
				avatarBitmap = photo;
				uploadAvatar(this, photo);
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		// Every click hides the soft keyboard first.
		CommonUtils.hideSoftInput(this, this.rootView);

		switch (arg0.getId()) {
		case R.id.personal_ib_head: // 图片
			photoActionSheet.show(rootView);
			break;
		case R.id.personal_ib_del: // 删除
			nickNameEdit.setText("");
			break;
		case R.id.personal_llyt_hometown: // 故乡
			// Which of the two region values is set here decides which field the picked area is
			// meant for.
			regionType = 2001;
			regionPicker.show(rootView);
			break;
		case R.id.personal_llyt_live: // 长居地
			regionType = 2002;
			regionPicker.show(rootView);
			break;
		case R.id.pick_v_empty:
			regionPicker.dismiss();
			break;
		}
	}

	/**
	 * Shows each interest string in one grid cell. The list passed in is used as given, and
	 * getCount needs it to be non-null.
	 */
	class LabelAdapter extends BaseAdapter {
		List<String> labels;
	
		public LabelAdapter(List<String> list){
			this.labels = list;
		}
		
		@Override
		public int getCount() {
			return labels.size();
		}

		@Override
		public Object getItem(int position) {
			return labels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell keeps its ViewHolder in the view tag, so findViewById runs only once
			// per inflated cell.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(PersonalProfileActivity.this).inflate(R.layout.item_grid_label, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.labelText.setText(labels.get(position));

			return convertView;
		}
		
		class ViewHolder {
			TextView labelText;

			public ViewHolder(View view) {
				labelText = (TextView) view.findViewById(R.id.personali_tv_labe);
			}
		}
	}

	

	
}
