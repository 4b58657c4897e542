/*
 * Lets the user pick interest tags from a grid, either as the last registration step or as a plain
 * picker that hands the chosen tag names back to its caller. Tags are read from the local
 * TagsForRegister table through a CursorLoader, and onLoadFinished copies the rows into the
 * adapter. When that table is empty and the network is up, refreshData also asks the server for
 * tags, and a loading dialog stays up until the reply arrives. In registration mode the next
 * button builds a profile update from the intent extras and the selected tag names, then sends it
 * through the shared request queue.
 */
package com.callarix.app.login;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Select;
import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.main.HomeActivity;
import com.callarix.config.Profile;
import com.callarix.event.RefreshDataEvent;
import com.callarix.event.RegBroadcastEvent;
import com.callarix.model.TagsForRegister;
import com.callarix.net.request.GetClassTagsRequest;
import com.callarix.net.request.user.UpdateUserInfoRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;
import com.callarix.util.LogUtil;
import com.callarix.util.PublicUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter's selection flags and its tag list are read by index in both result paths, so they
 * must stay the same length and in the same order.
 */
public class SelectLabelsActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = SelectLabelsActivity.class
			.getSimpleName();
	GridView reg_gv_preferences;
	LinearLayout reg_llyt_parent;
	private LabelGridAdapter myAdapter;
	UpdateUserInfoRequest request_updateUserInfo;
	private int sex;
	private String nickName;
	private String uploadUrl;
	private String cityTown;
	private String cityLive;
	private String entryType;
	private boolean fromEdit;
	private boolean onlySelectTag;
	private static final String KEY_SEX = "sex";
	private static final String KEY_NICKNAME = "nickname";
	private static final String KEY_UPLOADURL = "uploadurl";
	private static final String KEY_CITY_TOWN = "city_town";
	private static final String KEY_CITY_LIVE = "city_live";
	private static final String KEY_FROM_EDIT = "from_edit";
	private static final String KEY_ONLY_SELECT = "onlySelectTag";
	private static final String KEY_SELECTED_CATES = "selected_cates";

	private ArrayList<String> selectedCates;
	private GetClassTagsRequest request_getTagList;

	/**
	 * Starts the registration flow without expecting a result. It forwards the caller's own
	 * "gift_key" extra, or 0 when the caller has none, so the success handler can pass it on.
	 */
	public static void startSelectLabelsActivity(Activity context, int sex,
			String nickName, String uploadUrl, String cityTown,
			String cityLive, String entryType, boolean fromEdit) {
		Intent intent = new Intent(context, SelectLabelsActivity.class);
		intent.putExtra(KEY_SEX, sex);
		intent.putExtra(KEY_NICKNAME, nickName);
		intent.putExtra(KEY_UPLOADURL, uploadUrl);
		intent.putExtra(KEY_CITY_TOWN, cityTown);
		intent.putExtra(KEY_CITY_LIVE, cityLive);
		intent.putExtra("entryType", entryType);
		intent.putExtra(KEY_FROM_EDIT, fromEdit);
		intent.putExtra("gift_key",
				context.getIntent().getIntExtra("gift_key", 0));
		context.startActivity(intent);
	}

	/**
	 * Starts picker mode, where the profile extras are absent. The chosen names come back under
	 * the "selectLabels" extra with RESULT_OK.
	 */
	public static void startSelectLabelsActivity(Activity context,
			boolean onlySelectTag, ArrayList<String> selectedCates,
			int requestCode) {
		Intent intent = new Intent(context, SelectLabelsActivity.class);
		intent.putExtra(KEY_ONLY_SELECT, onlySelectTag);
		intent.putExtra(KEY_SELECTED_CATES, selectedCates);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_select_labels);
		this.initActionBar(ActionBarStyle.LOGIN, R.drawable.ico_back_white,
				R.string.reg_step3_title, 0, R.string.action_next);

		// Any extra that is missing takes its default: sex is 0, the strings are null and both
		// flags are false. selectedCates is null in registration mode.
		sex = getIntent().getIntExtra(KEY_SEX, 0);
		nickName = getIntent().getStringExtra(KEY_NICKNAME);
		uploadUrl = getIntent().getStringExtra(KEY_UPLOADURL);
		cityTown = getIntent().getStringExtra(KEY_CITY_TOWN);
		cityLive = getIntent().getStringExtra(KEY_CITY_LIVE);
		entryType = getIntent().getStringExtra("entryType");
		fromEdit = getIntent().getBooleanExtra(KEY_FROM_EDIT, false);
		onlySelectTag = getIntent().getBooleanExtra(KEY_ONLY_SELECT, false);
		selectedCates = getIntent().getStringArrayListExtra(
				KEY_SELECTED_CATES);

		myAdapter = new LabelGridAdapter(this, new ArrayList<TagsForRegister>());
		// True when the local tag table has zero rows. That is the only case in which tags are
		// fetched from the server here.
		boolean isFirstLogin = new Select()
				.from(TagsForRegister.class).count() <= 0;
		if (isFirstLogin && PublicUtil.isNetworkConnected(this)) {// 无数据,去取数据
			refreshData();// 刷新数据
		}

		reg_gv_preferences = (GridView) this
				.findViewById(R.id.reg_gv_preferences);
		reg_llyt_parent = (LinearLayout) this.findViewById(R.id.reg_llyt_parent);

		this.getLoadingDialog().setMsg(R.string.cate_load);
		// Uses the same condition as the fetch above, so the dialog only appears when a reply will
		// come back to cancel it.
		if (isFirstLogin && PublicUtil.isNetworkConnected(this)) {
			this.getLoadingDialog().show();
		}
		reg_llyt_parent.setBackgroundResource(R.drawable.login_bg);

		reg_gv_preferences.setAdapter(myAdapter);
		// 适配器没有数据时,通过loader从数据库加载标签
		if (myAdapter.getCount() <= 0) {
			// restartLoader with id 0 drops any earlier loader with that id, so the database is
			// queried again.
			getSupportLoaderManager().restartLoader(0, null, this);
		}
	}

	@Override
	public void onRightActionClick() {
		// 点击下一步
		if (onlySelectTag) {
			// Keeps the names at the selected positions. For example, flags [true, false, true]
			// over tags [A, B, C] give [A, C]. An empty list is returned as well, because this
			// path has no minimum.
			ArrayList<String> selectLabels = new ArrayList<String>();
			List<Boolean> isSelectList = myAdapter.getIsSelectList();
			int size = isSelectList.size();
			for (int i = 0; i < size; i++) {
				Boolean boolean1 = isSelectList.get(i);
				if (boolean1) {
					selectLabels.add(myAdapter.getCateList().get(i).name);
				}
			}
			Intent intent = new Intent();
			intent.putStringArrayListExtra("selectLabels", selectLabels);
			setResult(RESULT_OK, intent);
			this.finish();
		} else {
			doUploadProfile();
		}
	}

	@Override
	public void onBackPressed() {
		this.onLeftActionClick();
	}

	@Override
	public void onLeftActionClick() {
		// The back key and the left action share this path. A registering user who leaves is
		// logged out, while a user who came from the edit screen keeps the session.
		if (!fromEdit && !TextUtils.isEmpty(Profile.getToken())) {
			// 1.已登录(含App启动时,user和token均存在)且不是来自编辑界面
			// 2.点返回键,退出当前App用户账号,同时让user和token置为空
			SollaNorApplication.logout();
		}
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the adapter makes onLoadFinished skip a cursor that arrives late. Cancelling the
		// pending requests keeps their listeners from running against this closed screen.
		this.myAdapter = null;
		EventBus.getDefault().unregister(this);
		if (request_getTagList != null) {
			request_getTagList.cancel();
		}
		if (request_updateUserInfo != null) {
			request_updateUserInfo.cancel();
		}
	}

	/**
	 * 用户完成注册,点击下一步
	 */
	public void doUploadProfile() {
		// 最后一步 ,提交
		int selectCount = 0;
		// Counts the selected tags first, because the profile is only submitted when at least one
		// is chosen.
		List<Boolean> isSelectList = myAdapter.getIsSelectList();
		for (Boolean isSelect : isSelectList) {
			if (isSelect) {
				selectCount++;
			}
		}

		// 至少要选一个标签
		if (selectCount >= 1) {
			getLoadingDialog().setMsg(R.string.load_submit);
			getLoadingDialog().show();

			// 用户登录成功后,提交用户注册信息至服务器
			SollanorProto.BaseUserInfo.Builder builder = SollanorProto.BaseUserInfo
					.newBuilder();
			// Name, picture, gender and both cities come straight from the extras given to the
			// registration starter.
			builder.setPicUrl(uploadUrl);

			builder.setNickName(nickName);
			builder.setGender(sex);
			builder.setHometown(cityTown);
			builder.setResidence(cityLive);
			builder.setUserId(Profile.getUserId(this));
			for (int i = 0; i < myAdapter.getIsSelectList().size(); i++) {
				if (isSelectList.get(i)) {
					builder.addInterestList(myAdapter.getCateList().get(i).name);
				}
			}

			// Age is always sent as the constant 18 and is not taken from any extra.
			builder.setAge(18);

			SollanorProto.BaseUserInfo userInfo = builder.build();
			SollanorProto.CSUpdateUserInfo.Builder updateBuilder = SollanorProto.CSUpdateUserInfo
					.newBuilder();
			updateBuilder.setBaseInfo(userInfo);
			SollanorProto.CSUpdateUserInfo updateUserInfo = updateBuilder
					.build();

			request_updateUserInfo = new UpdateUserInfoRequest(this,
					updateUserInfo,
					new Response.Listener<Object>() {
						@Override
						public void onResponse(int error, Object o) {
							// The dialog is closed on both success and failure. On failure the
							// screen stays open so the user can press next again.
							getLoadingDialog().cancel();

							if (0 == error) {
								EventBus.getDefault().post(
										new RefreshDataEvent(
												RefreshDataEvent.EventType.login));
								int giftval = getIntent().getIntExtra("gift_key",
										0);
								// "entry_splash" is the value SplashActivity sets when it starts
								// registration. For any other entry, the broadcast below is what
								// SplashActivity's receiver listens for to close itself.
								if (entryType
										.equals("entry_splash")) {
									Intent i = new Intent(
											SelectLabelsActivity.this,
											HomeActivity.class);
									// A gift value is only passed on when it is positive, so the
									// default 0 sends nothing.
									if (giftval > 0) {
										i.putExtra("giftVal", giftval);
									}
									startActivity(i);
								} else {// 发出广播通知进入首页
									sendBroadcast(new Intent(
											"action.intent.ACTION_ENTER_HOME_ACTIVITY"));
									if (giftval > 0) {
										EventBus.getDefault().post(
												new RegBroadcastEvent(giftval));
									}
								}

								finish();
							} else {
								LogUtil.w(TAG, "注册提交信息失败: error =" + error);
								PublicUtil.showToast(SelectLabelsActivity.this,
										R.string.toast_errSubmit);
							}
						}

					});

			// The request only runs once it is queued, and its outcome arrives through the
			// listener above.
			SollaNorApplication.getRequestQueue().add(request_updateUserInfo);
		} else {
			PublicUtil.showToast(this, R.string.reg_step3_selectErr);
		}
	}

	/**
	 * Any RefreshDataEvent fetches the tag list again.
	 */
	public void onEventMainThread(RefreshDataEvent event) {
		refreshData();
	}

	/**
	 * 刷新数据,获取美食标签
	 */
	private void refreshData() {
		String tagMd5 = Profile.getTagMd5(this);
		int tagCount = new Select().from(TagsForRegister.class)
				.count();

		// Each call replaces the stored request, so onDestroy can only cancel the latest one.
		request_getTagList = new GetClassTagsRequest(getApplicationContext(),
				new Response.Listener<SollanorProto.SCGetClassTagsRet>() {
					@Override
					public void onResponse(int errorCode, SollanorProto.SCGetClassTagsRet result) {
						getLoadingDialog().cancel();

						if (0 == errorCode) {
							// The stored hash is replaced only when the server reports that the
							// tags changed. That hash is what the next request sends when local
							// rows exist.
							if (result != null
									&& result.getNeedUpdate()) {
								Profile.setTagMd5(
										SelectLabelsActivity.this, result
												.getTagMD5());
							}
						} else {
							// The failure toast is skipped while the app is in the background.
							if (!PublicUtil.isBackground(SelectLabelsActivity.this)) {
								PublicUtil
										.showToast(SelectLabelsActivity.this,
												R.string.cate_toast_fail);
							}
						}
					}
				});
		// 本地没有标签时提交空的md5,保证全量返回
		request_getTagList.setTagMd5(tagCount > 0 ? tagMd5 : "");
		SollaNorApplication.getRequestQueue().add(request_getTagList);

	}

	/**
	 * 如果用户原先可能选过标签,则如果标签存在,先放进来
	 * 
	 * @param catesList
	 * @return
	 */
	public ArrayList<TagsForRegister> getCollateLab(
			ArrayList<TagsForRegister> catesList, List<String> mytaglist) {

		// Moves the tags whose names appear in mytaglist to the front, keeping catesList order,
		// and puts the rest after them. For example, [A, B, C, D] with [C, A] gives [A, C, B, D].
		// The matched entries are removed from the caller's catesList. A null or empty mytaglist
		// returns the same list object unchanged.
		ArrayList<TagsForRegister> catesListTemp = null;
		if (mytaglist != null && mytaglist.size() != 0) {
			catesListTemp = new ArrayList<TagsForRegister>();
			for (int j = 0; j < catesList.size(); j++) {
				for (String string : mytaglist) {
					if (string.equals(catesList.get(j).name)) {
						catesListTemp.add(catesList.get(j));
						break;
					}
				}
			}
			for (TagsForRegister ar : catesListTemp) {
				catesList.remove(ar);

			}
			for (int i = 0; i < catesList.size(); i++) {
				catesListTemp.add(catesList.get(i));
			}

		} else {
			catesListTemp = catesList;
		}
		return catesListTemp;
	}

	/**
	 * 字符串转List
	 * 
	 * @param interest
	 * @return
	 */
	public List<String> tagStrToList(String interest) {
		// Splits on commas without trimming. For example, "a,,b," gives [a, "", b], because split
		// drops trailing empty strings. Null or empty input returns null, not an empty list.
		List<String> mytaglist = null;
		if (TextUtils.isEmpty(interest)) {
			return null;
		} else {
			mytaglist = new ArrayList<String>();
			String[] interestStr = interest.split(",");
			for (String str : interestStr) {
				mytaglist.add(str);
			}
			return mytaglist;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		// Queries every TagsForRegister row through ActiveAndroid's provider, with no projection,
		// filter or sort order.
		return new CursorLoader(this, ContentProvider.createUri(
				TagsForRegister.class, null), null,
				null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		ArrayList<TagsForRegister> categories = new ArrayList<TagsForRegister>();
		// A null or empty cursor leaves the adapter as it is, so an emptied table does not clear
		// tags already shown. The cursor is not closed here because the loader owns it.
		if (data != null && data.getCount() > 0) {
			while (data.moveToNext()) {
				TagsForRegister category = new TagsForRegister();
				category.loadFromCursor(data);
				categories.add(category);
			}
			if (myAdapter != null) {
				// selectedCates carries the caller's earlier picks into the adapter. It is null in
				// registration mode.
				myAdapter.setmCategoryList(categories, selectedCates);
				myAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Nothing needs releasing, because the rows were copied into objects and no cursor reference
	 * is kept.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {

	}
}
