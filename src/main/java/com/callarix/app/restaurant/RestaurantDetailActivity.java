/*
 * Shows the detail page of one restaurant, with a collect toggle, a share action, a map shortcut
 * and a rating and comment form. Two CursorLoaders read stored data: one the restaurant's
 * aggregate info, which builds or refreshes the top and content views through loadFinish, and one
 * the current user's relation to the restaurant, which updates the collect state. The
 * GetResttInfoRequest sent in onCreate has a listener that only closes the loading dialog, so what
 * is shown comes from the loaders. A collect tap sends a CollectRestRequest for the
 * already-flipped checkbox state, disables the controls until a reply and flips the box back on
 * failure. The title bar turns from transparent to solid as the page scrolls.
 */
package com.callarix.app.restaurant;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.activeandroid.content.ContentProvider;
import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.WebActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.login.OtherLoginActivity;
import com.callarix.app.widget.TitleBar;
import com.callarix.app.widget.popup.MapPopWindow;
import com.callarix.app.widget.restaurantmultis.MultiContentView;
import com.callarix.app.widget.restaurantmultis.MultiTopView;
import com.callarix.app.widget.shopmultis.MultiView;
import com.callarix.config.Constants;
import com.callarix.config.Profile;
import com.callarix.event.RefreshRestDetailEvent;
import com.callarix.model.restaurant.RestaurantInfo;
import com.callarix.model.restaurant.ResttAggInfoUtils;
import com.callarix.model.restaurant.ResttUserRelation;
import com.callarix.net.request.restaurant.CollectRestRequest;
import com.callarix.net.request.restaurant.CommentResttRequest;
import com.callarix.net.request.restaurant.GetResttInfoRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.net.shortconn.SollaNorError;
import com.callarix.pb.SollanorProto;
import com.callarix.report.ReportStatTool;
import com.callarix.share.ShareUtil;
import com.callarix.share.onekeyshare.BaseKeyShare;
import com.callarix.util.InputMethodUtils;
import com.callarix.util.MapAppUtil;
import com.callarix.util.PublicUtil;
import com.sollanor.sharesdk.framework.Platform;

public class RestaurantDetailActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Intent extra key for the restaurant id; launch writes it and onCreate reads it with 0 as the
	 * default.
	 */
	public static final String REST_ID = "restId";

	private MultiView mMultiView;
	private MultiTopView topView;
	private MultiContentView contentView;

	private CheckBox mCollectBtn;
	private LinearLayout mCollectBtnLL;
	private View mLookLookBtn;
	private LinearLayout mLookLookBtnLL;
	private RestaurantInfo mInfo;

	private long resttId;

	private View commentBtn;
	private View commentLayout;
	private View commentSend;
	private View comment_close;
	private EditText comment_text;
	private RatingBar comment_rating;

	private MapPopWindow mapWindow;

	private Uri relationUri;

	private static final int LOADER_RESTAURANT = 0;
	private static final int LOADER_RESTT_USER_RELATION = 1;

	public static void launch(Activity activity, long resttId, int requestCode) {
		Intent intent = new Intent(activity, RestaurantDetailActivity.class);
		intent.putExtra(REST_ID, resttId);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resttId = this.getIntent().getLongExtra(REST_ID, 0);
		// Built once here and reused each time the relation loader is created.
		relationUri = ContentProvider.createUri(ResttUserRelation.class, null);
		setContentView(R.layout.activity_restaurant_detail);
		initTransparentTitlebar();
		mMultiView = (MultiView) findViewById(R.id.multiView);
		mMultiView.setOnScrollListener(scrollListener);
		mMultiView.setOverlayTitleBar(true);
		mCollectBtn = (CheckBox) findViewById(R.id.collectBtn);
		mCollectBtnLL = (LinearLayout) findViewById(R.id.collectBtn_ll);
		mCollectBtnLL.setOnClickListener(this);
		mCollectBtn.setOnClickListener(this);
		mCollectBtn.setOnCheckedChangeListener(this);
		mLookLookBtnLL = (LinearLayout) findViewById(R.id.looklookBtn_ll);
		mLookLookBtn = findViewById(R.id.looklookBtn);
		mLookLookBtnLL.setOnClickListener(this);
		mLookLookBtn.setOnClickListener(this);
		commentLayout = findViewById(R.id.commentLayout);
		commentLayout.setOnClickListener(this);
		comment_close = findViewById(R.id.comment_close);
		comment_close.setOnClickListener(this);
		commentSend = findViewById(R.id.comment_send);
		commentSend.setEnabled(false);
		commentSend.setOnClickListener(this);
		comment_text = (EditText) findViewById(R.id.comment_text);
		comment_text.addTextChangedListener(mWatcher);
		comment_rating = (RatingBar) findViewById(R.id.comment_rating);

		mapWindow = new MapPopWindow(this);

		// Both loaders start before the network request, so stored data can fill the page while
		// the loading dialog is up.
		getSupportLoaderManager().restartLoader(LOADER_RESTAURANT, null, this);
		getSupportLoaderManager().restartLoader(LOADER_RESTT_USER_RELATION,
				null, this);
		ReportStatTool.getInstance(this).addReportStat(10);
		request();
	}

	private MultiView.OnScrollListener scrollListener = new MultiView.OnScrollListener() {

		@Override
		public void onScrollChanged(int currentY) {
			// With a screen width of 1080 the title bar turns solid once the page has scrolled 540
			// px or more and goes back to transparent below that.
			if (currentY >= Constants.ScreenWidth / 2) {
				setNormalTitlebar();
			} else {
				setTransparentTtitlebar();
			}
		}
	};

	private void initTransparentTitlebar() {
		mTitleBar = new TitleBar.Builder(this, ActionBarStyle.TRANSPARENT)
				.leftIcon(R.drawable.ico_back_white)
				.title(R.string.restaurant_detail_title_label)
				.overlay(true).showDivider(true)
				.rightIcon(R.drawable.ico_share_white).build();
		// The divider is made transparent so no line shows across the page while the bar is
		// see-through.
		mTitleBar.setDividerColor(getResources().getColor(R.color.transparent));
		mTitleBar.setTitleColor(Color.WHITE);
	}

	private void setTransparentTtitlebar() {
		mTitleBar.setLeftIcon(R.drawable.ico_back_white);
		mTitleBar.setRightIcon(R.drawable.ico_share_white);
		mTitleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
		mTitleBar.setDividerColor(getResources().getColor(R.color.transparent));
		mTitleBar.setTitleColor(getResources().getColor(
				R.color.white_actionbar));
	}

	private void setNormalTitlebar() {
		mTitleBar.setLeftIcon(R.drawable.ico_back_light);
		mTitleBar.setRightIcon(R.drawable.ico_share_black);
		mTitleBar.setBackgroundColor(getResources().getColor(R.color.white_actionbar));
		mTitleBar.setDividerColor(getResources().getColor(R.color.tabstrip_under_line_color));
		mTitleBar.setTitleColor(getResources().getColor(
				R.color.black_actionbar));
	}

	private void request() {
		getLoadingDialog().show();
		GetResttInfoRequest resttInfoRequest = new GetResttInfoRequest(resttId,
				new GetRestaurantInfoListener());
		SollaNorApplication.getRequestQueue().add(resttInfoRequest);
	}

	/**
	 * Sends the collect action for mInfo; the success and failure listeners re-enable the controls
	 * that onClick disabled.
	 */
	private void addCollectRequest() {
		CollectRestRequest request = new CollectRestRequest(mInfo, true,
				new CollectSuccListener(), new CollectFailueListener());
		SollaNorApplication.getRequestQueue().add(request);
	}

	private void cancelCollectRequest() {
		CollectRestRequest request = new CollectRestRequest(mInfo, false,
				new CollectSuccListener(), new CollectFailueListener());
		SollaNorApplication.getRequestQueue().add(request);
	}

	/**
	 * The top and content views are inflated on the first load and reused afterwards, so later
	 * loads only push the new info into them.
	 */
	private void loadFinish(RestaurantInfo info) {
		mInfo = info;
		if (topView == null || contentView == null) {
			topView = (MultiTopView) getLayoutInflater().inflate(
					R.layout.restaurant_detail_topview_container, null);
			contentView = new MultiContentView(this, getSupportFragmentManager());
			mMultiView.setViews(topView, contentView);
		}
		topView.setResttAggInfo(mInfo);
		contentView.setRestInfo(mInfo);
		// Without a share URL the share action is hidden, and nothing here shows it again.
		if (TextUtils.isEmpty(mInfo.shareUrl)) {
			mTitleBar.showRightAction(false);
		}
		if (mCollectBtn != null) {
			mCollectBtn.setChecked(mInfo.isCurUserCollect);
		}
	}

	class GetRestaurantInfoListener implements
			Response.Listener<SollanorProto.SCGetResttAggregateRet> {
		@Override
		public void onResponse(int code, SollanorProto.SCGetResttAggregateRet response) {
			// Only closes the dialog opened in request; the response body is not read.
			getLoadingDialog().cancel();
		}
	}

	class CollectFailueListener implements Response.ErrorListener {
		@Override
		public void onError(SollaNorError error) {
			mCollectBtnLL.setEnabled(true);
			mCollectBtn.setEnabled(true);
			// The checkbox already shows the requested state, so toggling it restores the state
			// from before the tap.
			mCollectBtn.toggle();
		}
	}

	class CollectSuccListener implements Response.Listener<Object> {
		@Override
		public void onResponse(int code, Object obj) {
			mCollectBtnLL.setEnabled(true);
			mCollectBtn.setEnabled(true);
			// A reply with a non-zero code is treated like a failure and also flips the box back.
			if (code != 0) {
				mCollectBtn.toggle();
			}
		}
	}

	public void startMap() {
		if (mInfo != null) {
			// The number of installed map apps picks the path: one opens navigation directly,
			// several show a popup to choose from, none opens a web map.
			int installedMaps = MapAppUtil.getInstalledMapCount(this);
			if (installedMaps == 1) {
				MapAppUtil.goToNavigation(this, mInfo.lat, mInfo.lon,
						mInfo.resttName, mInfo.address);
			} else if (installedMaps > 1) {
				mapWindow.setPosition(mInfo.lat, mInfo.lon, mInfo.resttName,
						mInfo.address);
				mapWindow.show();
			} else {
				MapAppUtil.openMapByWeb(this, mInfo.lat, mInfo.lon,
						mInfo.resttName, mInfo.address);
			}
		}
	}

	/**
	 * Reloads only the relation row, so the collect state and collect users follow the change
	 * without rebuilding the page.
	 */
	public void onEventMainThread(RefreshRestDetailEvent event) {
		refreshRelation();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void refreshRelation() {
		getSupportLoaderManager().restartLoader(LOADER_RESTT_USER_RELATION,
				null, this);
	}

	/**
	 * Any id other than the relation loader's gets the restaurant info loader; both filter by the
	 * user id read at the moment the loader is created.
	 */
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		long userId = Profile.getUserId(getApplicationContext());
		Loader<Cursor> loader = null;
		if (id == LOADER_RESTT_USER_RELATION) {
			String selection = ResttUserRelation.getSelection(
					getApplicationContext(), resttId, userId);
			loader = new CursorLoader(this, relationUri, null, selection, null,
					null);
		} else {
			loader = new CursorLoader(this,
					ResttAggInfoUtils.RESTTAGGINFO_DETIAL_URI,
					ResttAggInfoUtils.RESTTAGGINFO_DETIAL_PROJECTION,
					ResttAggInfoUtils.RESTTAGINFO_DETAIL_SELECTION(resttId,
							userId), null, null);
		}
		return loader;
	}

	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == LOADER_RESTAURANT) {
			// Only the first row is used, and an empty cursor or a row that does not parse leaves
			// the page unchanged.
			if (cursor.moveToNext()) {
				RestaurantInfo info = ResttAggInfoUtils
						.getRestaurantInfoDetailFromCursor(cursor);
				if (info != null) {
					loadFinish(info);
				}
			}
		} else if (loader.getId() == LOADER_RESTT_USER_RELATION) {
			if (cursor.moveToNext()) {
				ResttUserRelation relation = ResttUserRelation
						.loadByCursor(cursor);
				// A relation that arrives before the restaurant info is ignored, since it only
				// amends mInfo.
				if (mInfo != null) {
					// Dropping a restaurant no list holds (opened from search, say) deletes its
					// stored row; the one shown is kept then.
					RestaurantInfo stored = RestaurantInfo.loadByResttId(relation.resttId);
					if (stored != null) {
						mInfo = stored;
					}
					mInfo.isCurUserCollect = relation.isCurUserCollect;
					if (contentView != null) {
						contentView.updateCollectUsers(mInfo);
					}
					// Changing the checked state also runs onCheckedChanged, which updates the
					// button label.
					mCollectBtn.setChecked(mInfo.isCurUserCollect);
				}
			}
		}
	}

	public void onLoaderReset(Loader<Cursor> arg0) {

	}

	@Override
	public void onRightActionClick() {
		// Sharing requires login; a logged-out user is sent to the login screen, and a tap before
		// the info loads does nothing.
		if (Profile.isLogin(this)) {
			if (mInfo == null) {
				return;
			}
			ShareUtil.showShare(this, getString(R.string.share_to), mInfo.shareUrl, mInfo, new BaseKeyShare.ShareSuccessCallback() {
				@Override
				public void shareSuccess(Platform platform) {
				}
			});
		} else {
			startActivity(new Intent(this, OtherLoginActivity.class));
		}
	}

	public void onClick(View v) {
		// By the time onClick runs the checkbox has already flipped, so a checked box means add
		// and an unchecked one means cancel; a logged-out user gets the flip undone and is sent to
		// log in.
		if (v == mCollectBtn) {
			if (Profile.isLogin(this)) {
				mCollectBtnLL.setEnabled(false);
				mCollectBtn.setEnabled(false);
				if (mCollectBtn.isChecked()) {
					addCollectRequest();
				} else {
					cancelCollectRequest();
				}
			} else {
				mCollectBtn.toggle();
				startActivity(new Intent(this, OtherLoginActivity.class));
			}
		} else if (v == mCollectBtnLL) {
			// The wrapping layout flips the box itself and then reuses the checkbox branch, so
			// both targets behave the same.
			mCollectBtn.setChecked(!mCollectBtn.isChecked());
			onClick(mCollectBtn);
		} else if (v.getId() == R.id.beenBtn || v == commentBtn) {
			if (Profile.isLogin(this)) {
				openCommentLayout();
			} else {
				startActivity(new Intent(this, OtherLoginActivity.class));
			}
		} else if (v == comment_close) {
			closeCommentLayout();
		} else if (v == commentSend) {
			// Send is enabled only for non-empty text, and a rating above 0 is also required; the
			// form is cleared and closed without waiting for the server's reply.
			if (comment_rating.getRating() > 0) {
				sendComment();
				comment_rating.setRating(0);
				comment_text.setText("");
				closeCommentLayout();
			} else {
				PublicUtil.showToast(this, R.string.restaurant_need_a_rate);
			}
		} else if (v == mLookLookBtnLL || v == mLookLookBtn) {
			if (mInfo != null && !TextUtils.isEmpty(mInfo.dianpingUrl)) {
				WebActivity.launch(this, mInfo.dianpingUrl, null);
				ReportStatTool.getInstance(this).addReportStat(37);
			}
		}
	}

	private void sendComment() {
		// The listener is null, so nothing here reacts to the result of the comment request.
		CommentResttRequest request = new CommentResttRequest(resttId,
				Profile.getUserId(this), comment_rating.getRating(),
				comment_text.getText().toString(), null);
		SollaNorApplication.getRequestQueue().add(request);
	}

	/**
	 * The label names the action the next tap will perform.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			mCollectBtn.setText(R.string.cancel_collect);
		} else {
			mCollectBtn.setText(R.string.collect);
		}
	}

	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.activity_enter_push_fromleft,
				R.anim.activity_exit_push_fromleft);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes an open comment form and consumes the key, so only a second press leaves
			// the page.
			if (commentLayout.getVisibility() == View.VISIBLE) {
				closeCommentLayout();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void closeCommentLayout() {
		// The title bar stays hidden while the form is open, so closing the form must show it
		// again.
		commentLayout.setVisibility(View.GONE);
		mTitleBar.showTitleBar();
		InputMethodUtils.hideInputMethod(this, comment_text);
	}

	private void openCommentLayout() {
		commentLayout.setVisibility(View.VISIBLE);
		mTitleBar.goneTitleBar();
		InputMethodUtils.showInputMethod(this, comment_text);
	}

	private TextWatcher mWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Keeps the send button in step with the text, so an empty comment cannot be sent.
			if (comment_text.getText().length() > 0) {
				commentSend.setEnabled(true);
			} else {
				commentSend.setEnabled(false);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};
}
