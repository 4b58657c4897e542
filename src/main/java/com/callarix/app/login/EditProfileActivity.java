/*
 * Collects a user's portrait, nickname, sex, hometown and residence on one screen and submits them
 * to the server before moving on to label selection. Starting values come from an SSO profile map
 * in the intent, or, when the screen is opened for editing, from the current user's cached
 * UserInfo; an empty residence is filled from GPS-derived cities. Three cards hold the editable
 * values, and the activity reads them back when the right action is pressed. Submission runs in
 * order: validate, upload a newly cropped portrait if there is one, check the nickname if it
 * changed, then send the update request, and on success start SelectLabelsActivity. Uploads and
 * requests still in flight are cancelled in onStop.
 */
package com.callarix.app.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;

import com.callarix.R;
import com.callarix.app.AppInitUtil;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.login.card.EditHeadPicCard;
import com.callarix.app.login.card.EditHometownCard;
import com.callarix.app.login.card.EditNickNameCard;
import com.callarix.app.widget.picker.util.TextUtil;
import com.callarix.config.Constants;
import com.callarix.config.GPSUtil;
import com.callarix.config.Profile;
import com.callarix.model.PBConvertUtils;
import com.callarix.model.UserInfo;
import com.callarix.net.request.user.UpdateUserInfoRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;
import com.callarix.picupload.BizService;
import com.callarix.picupload.PortraitUploadListener;
import com.callarix.picupload.WCPortraitUploadTask;
import com.callarix.util.InputMethodUtils;
import com.callarix.util.LogUtil;
import com.callarix.util.PhotoUtil;
import com.callarix.util.PublicUtil;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.data.FileInfo;
import com.sollanor.sharesdk.framework.Platform;
import com.sollanor.sharesdk.framework.ShareSDK;
import com.sollanor.sharesdk.sina.weibo.SinaWeibo;

import it.gmariotti.cardslib.library.view.CardView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class EditProfileActivity extends BaseActivity {

    protected static final String TAG = EditProfileActivity.class.getSimpleName();
    /**
     * Intent extra key for a serialized HashMap that onCreate reads with the keys "location",
     * "screen_name", "avatar_hd" and "gender".
     */
    public static final String KEY_PROFILEMAP = "prorile_map";
    private View rootView;

    /**
     * 已上传头像的地址
     */
    public String uploadUrl = "";
    /**
     * 头像图片的本地路径
     */
    public String tempFileName = "";

    private CardView mNickNameCardView, mHomeTownCardView, mHeadPicCardView;
    private EditHeadPicCard mEditHeadPicCard;
    private EditNickNameCard mEditNickNameCard;
    private EditHometownCard mEditHometownCard;
    private CheckedTextView follow_sina_weibo;

    /** 与服务端交互使用 */
    private PortraitUpload mUploadHeadPicTask;
    /**
     * Kept across clicks so that uploadPic can resume an unfinished task instead of creating a new
     * one.
     */
    private WCPortraitUploadTask mCloudUploadTask;
    /**
     * Held so that cancelRequest can cancel the update while it is still in flight.
     */
    private UpdateUserInfoRequest updateUserInfo;

    /**
     * Set only in edit mode; for every other entry it stays null, so
     * reg_nickName.equals(oldNickName) is false and the nickname check always runs.
     */
    private String oldNickName = null;

    public static final String SPLIT_TAG = " ";
    
    /**
     * Staging copy of the profile, used before the cards exist and when restoring state; once
     * initView has run, the cards hold the values being edited.
     */
    private TempProfile mTempProfile = new TempProfile();
    public static class TempProfile {
    	public String[] areas_town = new String[2];
        public String[] areas_live = new String[2];
        private String nickName = "";
        private String sex = "";
    }
    
    /**
     * Values "entry_splash" and "entry_other" choose edit mode; the value is also passed on to
     * SelectLabelsActivity.
     */
    private String entryType;

    /**
     * Only the constant names are used, as Bundle keys in save and restore.
     */
    private enum saveKey {
        NikeName, Sex, AreaTown, AreaLive
    }

    // 裁剪图片的宽
    private int cutImgWidth = Constants.DefaultPortraitCropWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Initialised before any upload is started; onDestroy closes the upload manager again.
        BizService.getInstance().init(SollaNorApplication.App);
        setContentView(R.layout.activity_edit_profile);

        initActionBar(ActionBarStyle.LOGIN, R.drawable.ico_back_white, R.string.reg_step2_title, 0, R.string.action_next);

        regisiterEnterHomeReceiver();
        rootView = findViewById(android.R.id.content);
        entryType = getIntent().getStringExtra("entryType");
        @SuppressWarnings("unchecked")
		HashMap<String, Object> profileMap = (HashMap<String, Object>) getIntent().getSerializableExtra(KEY_PROFILEMAP);
        // An SSO profile map takes priority over cached data; gender "m" maps to 男 and "f" to 女,
        // and any other value leaves sex empty, so verifyInput asks for it later.
        if ( profileMap != null ){
        	//SSO 成功登陆
        	mTempProfile.areas_live = ((String)profileMap.get("location")).split(SPLIT_TAG);
        	mTempProfile.nickName = (String) profileMap.get("screen_name");
        	uploadUrl = (String) profileMap.get("avatar_hd");
        	String gender = (String) profileMap.get("gender");
        	if ( gender.equals("m") ) {
        		mTempProfile.sex = "男";
        	} else if ( gender.equals("f") ) {
        		mTempProfile.sex = "女";
        	}
        } else if ( "entry_splash".equals(entryType) || "entry_other".equals(entryType) ){
        	//编辑页面
        	long userId = Profile.getUserId(this);
        	// Cached gender 0 maps to 男 and 1 to 女, the same 0/1 coding that
        	// updateUserInfoAndStartSelectLabelsActivity sends back.
        	UserInfo userInfo = UserInfo.loadByUserId(userId);
        	if ( userInfo != null ){
        		oldNickName = mTempProfile.nickName = userInfo.nickname;
        		uploadUrl = userInfo.photopath;
        		if ( userInfo.gender == 0 ) {
            		mTempProfile.sex = "男";
            	} else if ( userInfo.gender == 1 ) {
            		mTempProfile.sex = "女";
            	}
        		mTempProfile.areas_live = splitAreas(userInfo.residence);
        		mTempProfile.areas_town = splitAreas(userInfo.hometown);
        	}
        }

    	// Applies after both branches, so a profile with no residence still opens with GPS-derived
    	// cities.
    	if ( EditHometownCard.isAreasEmpty(mTempProfile.areas_live) ){
    		mTempProfile.areas_live = GPSUtil.getBDLocationCities(this);
    	}

        // Fetches the picture-cloud sign only when it is still empty, so that it is ready before
        // any portrait upload.
        if (TextUtil.isEmpty(BizService.SIGN)) {
            AppInitUtil.initializeTencentPicCloundSign();
        }

        // Must run after mTempProfile is filled, because initView copies those values into the
        // cards.
        initView();
        
    }

	/**
	 * Always returns two slots and splits at the first space. That space is dropped:
	 * "北京 海淀" gives ["北京", "海淀"]. With no space, a leading space, or only blanks after the space,
	 * the missing slots stay null.
	 */
	private String[] splitAreas(String areas) {
		String [] rets = new String[2];
		if ( ! TextUtils.isEmpty(areas) ){
			int index = areas.indexOf(" ");
			if ( index > 0 ){
				rets[0] = areas.substring(0, index);
				String zone = areas.substring(index + 1);
				if ( ! TextUtils.isEmpty(zone.trim()) ) {
					rets[1] = zone;
				}
			}
		}
		return rets;
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the camera or crop file path, so onActivityResult can still find the file if the
        // activity is recreated.
        if (!TextUtils.isEmpty(tempFileName)) {
            outState.putString("tempFileName", tempFileName);
        }
        // Reads the cards rather than mTempProfile, because the cards hold what the user has
        // edited.
        outState.putString(saveKey.NikeName.name(), mEditNickNameCard.nickName);
        outState.putString(saveKey.Sex.name(), mEditHometownCard.mCardInfo.sex);
        outState.putStringArray(saveKey.AreaTown.name(), mEditHometownCard.mCardInfo.areas_town);
        outState.putStringArray(saveKey.AreaLive.name(), mEditHometownCard.mCardInfo.areas_live);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore runs after onCreate, so the cards already exist here; the restored values
        // overwrite the ones initView set.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            tempFileName = savedInstanceState.getString("tempFileName");
            mTempProfile.nickName = savedInstanceState.getString(saveKey.NikeName.name());
            mTempProfile.sex = savedInstanceState.getString(saveKey.Sex.name());
            mTempProfile.areas_town = savedInstanceState.getStringArray(saveKey.AreaTown.name());
            mTempProfile.areas_live = savedInstanceState.getStringArray(saveKey.AreaLive.name());
            mEditNickNameCard.setNickName(mTempProfile.nickName);
            EditHometownCard.CardInfo cardInfo = new EditHometownCard.CardInfo();
            cardInfo.sex = mTempProfile.sex;
            cardInfo.areas_town = mTempProfile.areas_town;
            cardInfo.areas_live = mTempProfile.areas_live;
            mEditHometownCard.setCardInfo(cardInfo);
        }
    }
    
    private void initView() {
        getLoadingDialog().setMsg(R.string.load_reg);
        mHomeTownCardView = (CardView) this.findViewById(R.id.edit_hometown_cardview);
        mNickNameCardView = (CardView) this.findViewById(R.id.edit_nickname_cardview);
        mHeadPicCardView = (CardView) this.findViewById(R.id.edit_headpic_cardview);

        mHeadPicCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodUtils.hideInputMethod(EditProfileActivity.this, rootView);
            }
        });

        mEditHeadPicCard = new EditHeadPicCard(this);
        mEditNickNameCard = new EditNickNameCard(this);
        mEditHometownCard = new EditHometownCard(this);
        
        mNickNameCardView.setCard(mEditNickNameCard);
        mHomeTownCardView.setCard(mEditHometownCard);
        mHeadPicCardView.setCard(mEditHeadPicCard);

        // A remote URL is displayed in preference to a local crop path.
        if (!TextUtils.isEmpty(uploadUrl)) {
            mEditHeadPicCard.setHeadPicUrl(uploadUrl);
        } else if (!TextUtils.isEmpty(tempFileName)) {
            mEditHeadPicCard.setHeadPicUrl(tempFileName);
        }
        
        mEditNickNameCard.setNickName(mTempProfile.nickName);
        // Empty area arrays are replaced with fresh two-slot arrays, so the reads of index 0 in
        // verifyInput and index 1 in the string building always have slots to read.
        if ( EditHometownCard.isAreasEmpty(mTempProfile.areas_town) )
        	mTempProfile.areas_town = new String[2];
        if ( EditHometownCard.isAreasEmpty(mTempProfile.areas_live) )
        	mTempProfile.areas_live = new String[2];
        
        EditHometownCard.CardInfo cardInfo = new EditHometownCard.CardInfo();
        cardInfo.sex = mTempProfile.sex;
        cardInfo.areas_town = mTempProfile.areas_town;
        cardInfo.areas_live = mTempProfile.areas_live;
        mEditHometownCard.setCardInfo(cardInfo);

        //SSO_LOGIN
        Intent startInent = getIntent();
        follow_sina_weibo = (CheckedTextView) findViewById(R.id.follow_sina_weibo);	        
        // The follow checkbox appears only after SSO login; doEditProfileCheck follows the account
        // only when the box is visible and checked.
        if ( startInent.getBooleanExtra("SSO_LOGIN", false) ) {
			follow_sina_weibo.setVisibility(View.VISIBLE);
			follow_sina_weibo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckedTextView vv = (CheckedTextView) v;
					vv.setChecked(!vv.isChecked());
				}
			});
        } else {
        	follow_sina_weibo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same path as the left action, so an open popup is closed before
        // the screen is left.
        onLeftActionClick();
    }

    @Override
    public void onLeftActionClick() {
        // The first press only dismisses an open popup; only when none is open does it log out,
        // which clears the current user's data, and finish.
        if (mEditHeadPicCard.isShowPopWindow()) {
            mEditHeadPicCard.dismissPopWindow();
        } else if (mEditHometownCard.isShowPopWindow()) {
            mEditHometownCard.dismissPopWindow();
        } else {
            // 退出时清理当前用户的数据
            SollaNorApplication.logout();
            finish();
            InputMethodUtils.hideInputMethod(getBaseContext(), rootView);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mEditHeadPicCard.dismissPopWindow();
        mEditHometownCard.dismissPopWindow();
        cancelRequest();
    }

    private void cancelRequest() {
        if (mUploadHeadPicTask != null) {
            mUploadHeadPicTask.cancel(true);
        }
        if (mCloudUploadTask != null) {
            // The listener is removed before cancelling, so the upload callbacks no longer reach
            // this activity.
            mCloudUploadTask.removeListener();
            mCloudUploadTask.cancel();
        }
        mEditNickNameCard.cancelRequest();

        if (updateUserInfo != null) {
            updateUserInfo.cancel();
        }
    }

    @Override
    public void onRightActionClick() {
        doEditProfileCheck();
    }

    /**
     * Values are read from the cards; with no new local portrait the flow goes straight to the
     * nickname check, otherwise the upload runs first and its success callback continues the flow.
     */
    private void doEditProfileCheck() {
        String reg_nickName = mEditNickNameCard.nickName;
        String reg_sex = mEditHometownCard.mCardInfo.sex;

        if (verifyInput(reg_nickName, reg_sex)){
			if (TextUtils.isEmpty(tempFileName)) {
				doCheckNickNameAndUpdateUserInfo(reg_nickName, reg_sex);
			} else {
				uploadPic(tempFileName, reg_nickName, reg_sex);
			}
			
			// The follow call is made right after submission starts, whatever the outcome, with no
			// action listener attached.
			if ( follow_sina_weibo.getVisibility() == View.VISIBLE 
				&& follow_sina_weibo.isChecked() ){
                Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                if (sinaWeibo != null) {
                    sinaWeibo.setPlatformActionListener(null);
                    sinaWeibo.followFriend(Constants.SollaNor_Sina);
                }
			}
		}
    }

    /**
     * Only a changed nickname goes through the card's checkNickName, which receives the sex; an
     * unchanged nickname goes straight to the update.
     */
    private void doCheckNickNameAndUpdateUserInfo(String reg_nickName, String reg_sex) {
    	if ( !reg_nickName.equals(oldNickName) )
    		mEditNickNameCard.checkNickName(reg_sex);
    	else  {
    		updateUserInfoAndStartSelectLabelsActivity(reg_sex);
    	}
	}

	/**
	 * Checks run in a fixed order and the first failure shows its toast and returns false:
	 * portrait (remote or local), nickname present, nickname pattern, sex, hometown first slot,
	 * residence first slot. The pattern accepts 1 to 12 letters, digits, CJK characters,
	 * underscores or whitespace, so "张三_abc" (six characters) passes and a 13-character name
	 * fails.
	 */
	private boolean verifyInput(String reg_nickName, String reg_sex) {
        boolean result = false;

        if (TextUtils.isEmpty(uploadUrl) && TextUtils.isEmpty(tempFileName)) {
            PublicUtil.showToast(this, getResources().getString(R.string.reg_headpic_err));
        } else if (TextUtils.isEmpty(reg_nickName)) {
            PublicUtil.showToast(this, getResources().getString(R.string.reg_nickName_err));
        } else if ( !reg_nickName.matches("^[0-9A-Za-z_\u4e00-\u9fa5\\s]{1,12}$") ) {
        	//1-12个字母，数字，汉字，下划线，空格
            PublicUtil.showToast(this, getResources().getString(R.string.reg_nickName_err2));
        } else if (TextUtils.isEmpty(reg_sex)) {
            PublicUtil.showToast(this, getResources().getString(R.string.reg_sex_err));
        } else if (TextUtils.isEmpty(mEditHometownCard.mCardInfo.areas_town[0])) {
            PublicUtil.showToast(this, R.string.reg_selectHometown_err);
        } else if (TextUtils.isEmpty(mEditHometownCard.mCardInfo.areas_live[0])) {
            PublicUtil.showToast(this, R.string.reg_selectLongLive_lab);
        } else {
            result = true;
        }
        return result;
    }
    
    /**
     * 获取缓存中的兴趣数据
     */
    private List<String> getCacheInterestList() {
        // Reuses the cached interest list, so the update request carries the interests already
        // stored; with no cache entry, the caller sends an empty list.
        long userId = Profile.getUserId(this);
        UserInfo userInfo = UserInfo.loadByUserId(userId);
        return userInfo == null ? null : PBConvertUtils.parseBytesToStringList(userInfo.interest);
    }

    /**
     * 更新用户信息并 > 跳转至选择Labels界面
     * 
     * @param reg_sex
     */
	public void updateUserInfoAndStartSelectLabelsActivity(String reg_sex) {
		// A value equal to the localized sex_man string gives 0; any other non-empty value gives
		// 1.
		final int sex = reg_sex.equals(getString(R.string.sex_man)) ? 0 : 1;
        // 城市选择字符串：北京 海淀
		final String cityTown = mEditHometownCard.mCardInfo.areas_town[0]
				+ " " + mEditHometownCard.mCardInfo.areas_town[1];
		// Each pair is joined with a space, e.g. ["北京","海淀"] becomes "北京 海淀", the form that
		// splitAreas splits again.
		final String cityLive = mEditHometownCard.mCardInfo.areas_live[0]
				+ " " + mEditHometownCard.mCardInfo.areas_live[1];

		SollanorProto.BaseUserInfo.Builder builder = SollanorProto.BaseUserInfo.newBuilder();

		// uploadUrl is the remote URL from the cache or SSO, or the one the upload success
		// callback stored.
		builder.setPicUrl(uploadUrl);
		builder.setNickName(mEditNickNameCard.nickName);
		builder.setGender(sex);
		builder.setHometown(cityTown);
		builder.setResidence(cityLive);
		builder.setUserId(Profile.getUserId(this));
		// Age is always sent as 18.
		builder.setAge(18);

		List<String> cacheInterestList = getCacheInterestList();
		builder.addAllInterestList(cacheInterestList == null ? new ArrayList<String>()
				: cacheInterestList);

		SollanorProto.CSUpdateUserInfo.Builder updateBuilder = SollanorProto.CSUpdateUserInfo.newBuilder();
		updateBuilder.setBaseInfo(builder.build());

		// sex, cityTown and cityLive are final locals, so on success the listener passes on
		// exactly the values that were sent. The loading dialog is dismissed on either outcome,
		// and error 0 means success.
		updateUserInfo = new UpdateUserInfoRequest(EditProfileActivity.this,
				updateBuilder.build(), new Response.Listener<Object>() {

					@Override
					public void onResponse(int error, Object response) {
						getLoadingDialog().cancel();
						if (error == 0) {
							// 更新用户信息成功

							SelectLabelsActivity.startSelectLabelsActivity(
									EditProfileActivity.this, sex,
									mEditNickNameCard.nickName, uploadUrl,
									cityTown, cityLive, entryType, true);
						} else {
							LogUtil.w(TAG, "注册提交信息失败: error =" + error);
							PublicUtil.showToast(EditProfileActivity.this,
									R.string.toast_errSubmit);
						}
					}
				});

		// Queued on the application's request queue; the field reference lets onStop cancel it.
		SollaNorApplication.getRequestQueue().add(updateUserInfo);
	}

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a cancelled pick or crop leaves tempFileName as it
        // was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // tempFileName is read as the captured photo's path before it is replaced by a
                // fresh path for the crop output.
                case PhotoCutUtil.REQUEST_CAMERA: {
                    Uri uri = Uri.fromFile(new File(tempFileName));
                    tempFileName = PhotoCutUtil.createTempFileName();
                    PhotoCutUtil.startCropPhoto(EditProfileActivity.this, uri, tempFileName);
                    break;
                }
                // Each gallery pick gets a new crop target; content URIs from the Android
                // providers are cropped through the whole result intent, others through the parsed
                // URI, and an empty data string starts no crop.
                case PhotoCutUtil.REQUEST_PHOTO: {
                    tempFileName = PhotoCutUtil.createTempFileName();
                    String uriStr = data.getDataString();
                    if (!TextUtils.isEmpty(uriStr)) {
                        if (uriStr.startsWith("content://com.android.providers")) {
                            PhotoCutUtil.startCropForResult(EditProfileActivity.this, data, tempFileName);
                        } else {
                            PhotoCutUtil.startCropPhoto(EditProfileActivity.this, Uri.parse(uriStr), tempFileName);
                        }
                    }
                    break;
                }
                // The crop output is decoded within a cutImgWidth square, its file is deleted, and
                // the bitmap is saved under a new temp name; the next submit sees a non-empty
                // tempFileName and uploads that file.
                case PhotoCutUtil.REQUEST_CUT_PHOTO: {
                    // 取裁剪之后的图片
                    Bitmap bm_default = PhotoUtil.decodeFile(tempFileName, cutImgWidth, cutImgWidth);
                    new File(tempFileName).delete();
                    tempFileName = PhotoCutUtil.createTempFileName();
                    PhotoCutUtil.saveCropImage(bm_default, tempFileName);
                    mEditHeadPicCard.setHeadPicUrl(tempFileName);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Closes the upload manager that onCreate initialised.
        BizService.getInstance().getUploadManager().close();
        super.onDestroy();
    }

    /**
     * 上传图片到用户云
     */
    private void uploadPic(String filePath,final String nickName,final String sex) {
        getLoadingDialog().setMsg(R.string.load_upload);
        getLoadingDialog().show();

        // A task that exists and is neither SUCCEED nor CANCEL is resumed by its id and keeps the
        // file path, nickname and sex it was created with; otherwise a new task is built from the
        // current values.
        if (mCloudUploadTask != null && mCloudUploadTask.getTaskState() != ITask.TaskState.SUCCEED && mCloudUploadTask.getTaskState() != ITask.TaskState.CANCEL) {
        	// 如果任务已经存在,并且状态不是成功/取消的状态，那么继续上次任务
            BizService.getInstance().getUploadManager().resume(mCloudUploadTask.getTaskId());
        } else {
            // 创建上传任务并执行
            mCloudUploadTask = createUploadTask(filePath,nickName,sex);
            BizService.getInstance().getUploadManager().upload(mCloudUploadTask);
        }
    }

    private WCPortraitUploadTask createUploadTask(String filePath,final String nickName,final String sex) {
        WCPortraitUploadTask uploadTask = new WCPortraitUploadTask(filePath, new PortraitUploadListener() {
            @Override
            public void success(FileInfo fileInfo) {
                // Activity 是否已结束
                if (!isFinishing()) {
                	// Stores the remote URL before continuing, because the update request reads
                	// uploadUrl; the loading dialog stays up until the update response arrives.
                	uploadUrl = fileInfo.url;
                	doCheckNickNameAndUpdateUserInfo(nickName, sex);
                    
                }
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                // Activity 是否已结束
                if (!isFinishing()) {
                    getLoadingDialog().cancel();
                    // Dismisses the loading dialog and shows the error message in the toast;
                    // uploadUrl is not changed.
                    PublicUtil.showToast(getApplicationContext(), getString(R.string.reg_upload_portrait_failed, errorMsg));
                }
            }
        });

        uploadTask.setBucket(BizService.BUCKET_HEADER);
        // A random UUID makes each task's file id unique.
        uploadTask.setFileId("portrait_fileId_" + UUID.randomUUID());

        return uploadTask;
    }

    /**
     * 上传图片
     * 
     * @param context
     * @param bitmap
     * @param uploadPicSuccess
     *            上传图片成功后回调函数
     */
    @SuppressWarnings("unused")
	private void uploadPic(Context context, Bitmap bitmap, final uploadPicSuccess uploadPicSuccess) {
        // Uploads the bitmap through PortraitUpload and dismisses the dialog when it finishes; a
        // non-empty URI goes to the callback, an empty one shows the failure toast, and a null
        // bitmap shows the crop-failure toast instead.
        if (bitmap != null) {
            getLoadingDialog().setMsg(R.string.load_upload);
            getLoadingDialog().show();
            mUploadHeadPicTask = new PortraitUpload(context, new PortraitUpload.OnPostExecute() {
                @Override
                public void onPostExecute(String uri) {
                    if (getLoadingDialog() != null) {
                        getLoadingDialog().cancel();
                    }
                    // Activity 是否已结束
                    if (!isFinishing()) {
                        if (!TextUtils.isEmpty(uri)) {
                            uploadPicSuccess.uploadSuccess(uri);
                        } else {
                            PublicUtil.showToast(getApplicationContext(), getString(R.string.reg_upload_portrait_failed, ""));
                        }
                    }
                }
            });
            mUploadHeadPicTask.execute(bitmap);
        } else {
            PublicUtil.showToast(this, getString(R.string.reg_crop_photo_failed));
        }
    }

    /**
     * Callback used by the bitmap upload to pass on the uploaded picture's URI.
     */
    public interface uploadPicSuccess {
        void uploadSuccess(String picUrl);
    }
}
