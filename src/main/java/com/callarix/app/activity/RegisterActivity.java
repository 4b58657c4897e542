/*
 * Runs sign-up as a series of fragment steps in one container. Step 1 registers a phone number
 * with a verification code and a password, step 2 collects avatar, nickname, gender and areas, and
 * step 3 collects interests. The DoType extra picks the starting step: regist starts at 1 and
 * updateInfo at 2. The action-bar button calls onShare, which validates the current step, stores
 * values in public fields and sends that step's request to the listener passed in. showStep tags
 * each step "stepN" on the back stack, and onShare looks fragments up by that tag.
 */
package com.callarix.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.callarix.R;
import com.callarix.api.ApiClient;
import com.callarix.config.UserSession;
import com.callarix.app.adapter.PreferenceAdapter;
import com.callarix.app.callback.ActivityCallbacks;
import com.callarix.app.fragment.EditProfileFragment;
import com.callarix.app.fragment.RegisterFragment;
import com.callarix.app.fragment.SelectPreferencesFragment;
import com.callarix.app.widget.LoadingDialog;
import com.callarix.util.CommonUtils;
import com.callarix.model.Category;
import com.callarix.network.NetworkManager;
import com.callarix.network.NetworkRequest;
import com.callarix.pb.SollanorProto;
import com.sollanor.sharesdk.framework.Platform;
import com.sollanor.sharesdk.framework.PlatformDb;
import com.sollanor.sharesdk.framework.ShareSDK;
import com.sollanor.sharesdk.sina.weibo.SinaWeibo;

import java.util.List;

public class RegisterActivity extends BaseActivity implements
		ActivityCallbacks {

	protected static final String TAG = RegisterActivity.class.getSimpleName();

	public enum DoType {
		regist, updateInfo
	}

	/**
	 * Defaults to 0 and is sent unchanged in the step-3 record.
	 */
	public int gender = 0;

	/**
	 * The current step, from 1 to 3. It chooses onShare's branch and the title, and navigateBack
	 * decrements it.
	 */
	public int step = 1;
	public int lastStep = 0;
	public String entryType;
	public String password;
	public String confirmPassword;
	public String nickName;
	/**
	 * These values are sent in the step-3 record. Within this class only headPicUrl is assigned,
	 * in step 2.
	 */
	public String headPicUrl = "";
	public String hometown = "";
	public String residence = "";
	public String phone;

	public DoType doType = DoType.regist;

	public FragmentManager fragmentManager;

	View rootView = null;

	NetworkRequest registerRequest;
	NetworkRequest checkNickNameRequest;
	NetworkRequest saveInfoRequest;

	/**
	 * This default is overwritten in onCreate by the Intent extra or by the saved state, either of
	 * which may be null.
	 */
	public RegisterActivity() {
		entryType = "entry_splash";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.w("EditProfileFragment", "RegisterActivity ...");
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_register, null);
		setContentView(rootView);
		super.onCreate(savedInstanceState);

		registerHomeReceiver();
		fragmentManager = getSupportFragmentManager();

		String s = getIntent().getStringExtra("DoType");

		// A missing or empty extra means regist. DoType.valueOf throws IllegalArgumentException
		// for any name that is not in the enum.
		doType = TextUtils.isEmpty(s)?DoType.regist:DoType.valueOf(s);

		if (doType.equals(DoType.regist)) {
			step = 1;
		} else if (doType.equals(DoType.updateInfo)) {
			step = 2;
		}

		// Only a fresh start shows a first fragment. After recreation, step is read back from the
		// bundle, which overrides the value derived from DoType.
		if (savedInstanceState == null) {
			if (step == 1) {
				showStep(new RegisterFragment(), step);
			} else if (step == 2) {
				showStep(new EditProfileFragment(), step);
			} else if (step == 3) {
				SelectPreferencesFragment f = new SelectPreferencesFragment();
				showStep(f, step);
			}
			entryType = getIntent().getStringExtra("entryType");
		} else {
			step = savedInstanceState.getInt("step");
			entryType = savedInstanceState.getString("entryType");
		}
	}

	@Override
	public void loadData() {

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// step and entryType are written before super so the bundle carries them for the next
		// onCreate.
		outState.putInt("step", step);
		outState.putString("entryType", entryType);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void closeActivity() {
		// Closing behaves the same as pressing back.
		navigateBack();
	}

	@Override
	public void onShare() {
		switch (step) {
		case 1: {
			EditText inputPhone = (EditText) findViewById(R.id.reg_et_inputPhone);
			EditText inputPwd = (EditText) findViewById(R.id.reg_et_inputPwd);
			EditText inputPwd2 = (EditText) findViewById(R.id.reg_et_inputPwd2);
			EditText inputVerify = (EditText) findViewById(R.id.reg_et_inputVerify);

			phone = CommonUtils.getText(inputPhone);
			password = CommonUtils.getText(inputPwd);
			confirmPassword = CommonUtils.getText(inputPwd2);

			if (TextUtils.isEmpty(phone)) {
				CommonUtils.showToast(this,
						this.getResources().getString(R.string.reg_inputPhone_hint));
				return;
			}
			// Accepts an optional leading 0 followed by 11 digits whose first three match the
			// listed prefixes. For example, 13812345678 passes and 12012345678 fails.
			if (!phone.matches("^0?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$")) {
				CommonUtils.showToast(this,
						this.getResources().getString(R.string.reg_inputPhone_err));
				return;
			}
			// The verification code is only checked for being non-empty here.
			if (CommonUtils.getText(inputVerify).length() == 0) {
				CommonUtils.showToast(this,
						this.getResources().getString(R.string.reg_inputVerify_hint));
				return;
			}
			// The password must be 6 to 18 ASCII letters or digits. For example, "abc12" is too
			// short and "abc_123" is rejected for the underscore.
			if (!password.matches("^[A-Za-z0-9]{6,18}$")) {
				CommonUtils.showToast(this,
						this.getResources().getString(R.string.reg_inputPwd_err));
				return;
			}
			if (!password.equals(confirmPassword)) {
				CommonUtils.showToast(this,
						this.getResources().getString(R.string.reg_inputPwd2_error));
				return;
			}
			progressDialog.show();
			// 注册校验
			SollanorProto.CSRegMobile.Builder b = SollanorProto.CSRegMobile
					.newBuilder();
			b.setMobile(phone);
			b.setVerifyCode(CommonUtils.getText(inputVerify));
			b.setPassword(password);
			registerRequest = ApiClient
					.registerMobile(this, b.build(), new RegisterMobileListener(this));
			NetworkManager.getInstance(this).addRequest(registerRequest);

			break;
		}
		case 2: { // 取得输入值
			// Finds step 2's fragment by the tag that showStep gave it, then reads the entered
			// values from its public fields.
			EditProfileFragment fragment = (EditProfileFragment) fragmentManager
					.findFragmentByTag("step2");
			String nickName = CommonUtils.getText(fragment.nickNameEdit);
			String sex = CommonUtils.getText(fragment.sexText);
			// 是否有更换头像
			headPicUrl = fragment.avatarUrl;
			if (TextUtils.isEmpty(headPicUrl)) {
				CommonUtils.showToast(this,
						getResources().getString(R.string.reg_headpic_err));
				return;
			}
			if (TextUtils.isEmpty(nickName)) {
				CommonUtils.showToast(this,
						getResources().getString(R.string.reg_nickName_err));
				return;
			}
			if (!nickName.matches("^[0-9A-Za-z_一-龥\\s]{1,12}$")) {
				CommonUtils.showToast(this,
						getResources().getString(R.string.reg_nickName_err2));
				return;
			}
			// Both the hometown and the residence must have a non-empty first area entry.
			if (TextUtils.isEmpty(fragment.hometownArea[0])) {
				CommonUtils.showToast(this, R.string.reg_selectHometown_err);
				return;
			}
			if (TextUtils.isEmpty(fragment.liveArea[0])) {
				CommonUtils.showToast(this, R.string.reg_selectLongLive_lab);
				return;
			}
			// 1.检查昵称是否有效
			this.nickName = nickName;
			progressDialog.setMessage(R.string.reg_checkNikcName_load);
			progressDialog.show();

			SollanorProto.CSCheckNickName.Builder b2 = SollanorProto.CSCheckNickName
					.newBuilder();
			b2.setNickName(this.nickName);
			// RegisterNickNameCheckListener receives the fragment and the sex text along with the
			// check reply.
			checkNickNameRequest = ApiClient.checkNickName(this,
					b2.build(), new RegisterNickNameCheckListener(this,
							fragment, sex));
			NetworkManager.getInstance(this).addRequest(checkNickNameRequest);

			// 2.关注
			if (fragment.sinaWeiboCheck.getVisibility() == View.VISIBLE) {
				if (fragment.sinaWeiboCheck.isChecked()) {
					Platform platform = ShareSDK
							.getPlatform(SinaWeibo.NAME);
					if (platform != null) {
						platform.setPlatformActionListener(new WeiboFollowListener(
								this));
						platform.followFriend("1234567890");
					}
				}
			}
			break;
		}
		case 3: { // 兴趣
			SelectPreferencesFragment f = (SelectPreferencesFragment) fragmentManager
					.findFragmentByTag("step3");
			PreferenceAdapter p = (PreferenceAdapter) f.adapter;

			List<Boolean> selectList = p.getCheckStates();
			int selectCount = 0;

			// Counts the ticked interests. For example, [true, false, true] gives 2, which passes
			// the minimum of two.
			for (Boolean b : selectList) {
				if (b) {
					selectCount++;
				}
			}

			if (selectCount < 2) {
				CommonUtils.showToast(this, R.string.reg_step3_selectErr);
				return;
			}

			SollanorProto.BaseUserInfo.Builder b5 = SollanorProto.BaseUserInfo
					.newBuilder();
			b5.setPicUrl(headPicUrl);
			b5.setNickName(nickName);
			b5.setGender(gender);
			b5.setHometown(hometown);
			b5.setResidence(residence);
			b5.setUserId(UserSession.getUserId(this));

			p = (PreferenceAdapter) f.adapter;
			// Index i of the check states lines up with index i of the categories. For example,
			// [true, false, true] adds the names of categories 0 and 2.
			for (int i = 0; i < p.getCheckStates().size(); i++) {
				if (selectList.get(i)) {
					b5.addInterestList(((Category) p.getCategories().get(i)).name);
				}
			}
			// Age is always sent as 18 from this step.
			b5.setAge(18);

			final SollanorProto.BaseUserInfo baseInfo = b5.build();
			SollanorProto.CSUpdateUserInfo.Builder b6 = SollanorProto.CSUpdateUserInfo
					.newBuilder();
			b6.setUserInfo(baseInfo);
			SollanorProto.CSUpdateUserInfo updateInfo = b6.build();

			progressDialog.setMessage(R.string.load_submit);
			progressDialog.show();
			saveInfoRequest = ApiClient.updateUserInfo(
					this, updateInfo, new RegisterInfoUpdateListener(this,
							baseInfo));
			NetworkManager.getInstance(this).addRequest(saveInfoRequest);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void initViews() {
		setActionBar(
				ActionBarStyle.LOGIN,
				R.drawable.back_icon,
				R.string.reg_tilte,
				0,
				R.string.action_next);
		// Replaces the progress dialog. Each request later sets its own message on it before
		// showing it.
		progressDialog = new LoadingDialog(this, R.string.load_reg);
	}

	@Override
	public void onBackPressed() {
		navigateBack();
	}

	@Override
	public void bindListeners() {

	}

	@Override
	protected void onStop() {
		super.onStop();
		// All three requests are passed to cancelRequest when the screen stops, including those
		// that were never started.
		NetworkManager.getInstance(this).cancelRequest(registerRequest);
		NetworkManager.getInstance(this).cancelRequest(checkNickNameRequest);
		NetworkManager.getInstance(this).cancelRequest(saveInfoRequest);
	}

	/**
	 * A step outside 1 to 3 leaves the title unchanged.
	 */
	private void updateTitle(int step) {
		if (step == 1) {
			setTitle(R.string.reg_tilte);
		} else if (step == 2) {
			setTitle(R.string.reg_step2_title);
		} else if (step == 3) {
			setTitle(R.string.reg_step3_title);
		}
	}

	/**
	 * The first step is added to the empty container, and later steps replace it. Every step is
	 * pushed on the back stack under "stepN", and commitAllowingStateLoss lets the commit go
	 * through even after the state has been saved.
	 */
	public void showStep(Fragment frag, int step) {
		updateTitle(step);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (fragmentManager.getBackStackEntryCount() == 0) {
			transaction.add(R.id.reg_fragment, frag, "step" + step);
		} else {
			transaction.replace(R.id.reg_fragment, frag, "step" + step);
		}

		transaction.addToBackStack("step" + step);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * In regist mode, the screen pops only when more than two entries are on the back stack. For
	 * example, at step 3 with 3 entries it goes back to step 2, but at step 2 with 2 entries it
	 * logs out and finishes. In updateInfo mode it pops when there is more than one entry.
	 * Whenever it does not pop, it calls clearSession and then finish.
	 */
	public void navigateBack() {
		Log.i("register",
				"fragment.EntryCount:" + fragmentManager.getBackStackEntryCount());
		if (doType.equals(DoType.regist)
				&& fragmentManager.getBackStackEntryCount() > 2) {
			fragmentManager.popBackStack();
			step--;
			updateTitle(step);
		} else if (doType.equals(DoType.updateInfo)
				&& fragmentManager.getBackStackEntryCount() > 1) {
			fragmentManager.popBackStack();
			step--;
			updateTitle(step);
		} else {
			clearSession();
			this.finish();
		}

		// Hides the soft keyboard whichever branch ran.
		CommonUtils.hideSoftInput(this.getBaseContext(), this.rootView);
	}

	/**
	 * Sends a logout request with no listener and clears the stored session. It also removes the
	 * Weibo account when the platform and its database both exist.
	 */
	private void clearSession() {
		NetworkRequest req = ApiClient.logout(this, null);
		NetworkManager.getInstance(this).addRequest(req);
		UserSession.clear(this);

		Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
		PlatformDb db = platform == null ? null : platform.getDb();
		if (db != null) {
			db.removeAccount();
		}
	}
}
