/*
 * Invite-friends screen. On create it builds the views, adds an InviteGirdView below the summary
 * block, shows a loading dialog and sends one InviteRegRequest. The activity itself implements the
 * success listener, and MyErrorListener handles errors. A success response fills the invited
 * count, the gift total, up to two description lines and the grid's share fields; an error shows
 * zero counts and hides the grid. Tapping the circle or the detail text opens
 * InviteFriendsListActivity, and the pending request is cancelled in onDestroy.
 */
package com.callarix.app.user;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.widget.InviteGirdView;
import com.callarix.net.ServerConfig;
import com.callarix.net.request.user.InviteRegRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.net.shortconn.SollaNorError;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;

/**
 * 邀请好友
 * 
 */
public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener, Response.Listener<SollanorProto.SCInviteRegRet> {
	private RelativeLayout mContentView;

	/* 已邀请好友 */
	private TextView mInvitedCountTV;
	/* 邀请详情按钮 */
	private TextView mInvitedDetialTV;
	/* 获取好处 */
	private TextView mTotalGiftCountTV;
	private TextView invite_desc, invite_desc_2;
	private RelativeLayout invite_circle_rl;

	private InviteRegRequest mGetInviteRegRequest;

	private InviteGirdView inviteView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends);
		initActionBar(ActionBarStyle.WHITE, R.drawable.ico_back_light, R.string.invite_friends, 0, 0);

		initView();

		// 请求API信息
		mGetInviteRegRequest = new InviteRegRequest(this, new MyErrorListener());
		// The dialog is cancelled on both paths: in onResponse whatever the status, and in
		// MyErrorListener.onError.
		getLoadingDialog().show();
		SollaNorApplication.getRequestQueue().add(mGetInviteRegRequest);
	}

	private void initView() {
		mContentView = (RelativeLayout) findViewById(R.id.invited_content_root_view);
		mInvitedCountTV = (TextView) findViewById(R.id.invited_friends_count);
		mInvitedDetialTV = (TextView) findViewById(R.id.invited_detial);
		mTotalGiftCountTV = (TextView) findViewById(R.id.total_gift_count);

		invite_desc = (TextView) findViewById(R.id.invite_desc);
		invite_desc_2 = (TextView) findViewById(R.id.invite_desc_2);
		invite_circle_rl = (RelativeLayout) findViewById(R.id.invite_circle_rl);

		mInvitedDetialTV.setOnClickListener(this);
		invite_circle_rl.setOnClickListener(this);

		createInviteView();
	}

	/**
	 * The grid is created in code rather than the layout. It is placed 8dp below the view with id
	 * invited_content, so mContentView must contain that view for the rule to take effect.
	 */
	private void createInviteView() {
		inviteView = new InviteGirdView(this);
		RelativeLayout.LayoutParams lpWg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		int dp_8 = PublicUtil.dip2px(this, 8);
		lpWg.topMargin = dp_8;
		lpWg.addRule(RelativeLayout.BELOW, R.id.invited_content);
		inviteView.setLayoutParams(lpWg);
		mContentView.addView(inviteView);
	}

	@Override
	public void onClick(View v) {
		// Both tappable views lead to the same list screen; clicks from any other view are
		// ignored.
		if (v == invite_circle_rl || v == mInvitedDetialTV) {
			startActivity(new Intent(this, InviteFriendsListActivity.class));
		}
	}

	@Override
	public void onResponse(int statusCode, SollanorProto.SCInviteRegRet response) {
		// Only status 0 fills the views. Any other code just closes the dialog and leaves the text
		// that initView found in the layout.
		if (statusCode == 0) {
			loaddFinished(response);
		}
		getLoadingDialog().cancel();
	}

	class MyErrorListener implements Response.ErrorListener {
		@Override
		public void onError(SollaNorError error) {
			getLoadingDialog().cancel();
			// 0 已邀请
			mInvitedCountTV.setText("0");
			// 获取好处
			mTotalGiftCountTV.setText(getString(R.string.earn_total_gift_certificate_count, "0"));
			inviteView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		cancelRequest();
		super.onDestroy();
	}

	/**
	 * 取消网络请求
	 */
	private void cancelRequest() {
		if (mGetInviteRegRequest != null) {
			mGetInviteRegRequest.cancel();
		}
	}

	/**
	 * The first description is cleared up front. With fewer than two act texts it stays blank and
	 * the second keeps its previous text; entries after the second are never shown. For example, a
	 * count of 3 shows items 0 and 1.
	 */
	private void loaddFinished(SollanorProto.SCInviteRegRet response) {
		// 已邀请
		mInvitedCountTV.setText("" + response.getRegUserCount());
		// 获取好处
		mTotalGiftCountTV.setText(getString(R.string.earn_total_gift_certificate_count, "" + response.getGiftVal()));

		// 说明
		invite_desc.setText("");
		if(response.getActTextCount() >= 2){
			invite_desc.setText(response.getActText(0));
			invite_desc_2.setText(response.getActText(1));
		}

		// One share URL serves as the link, the site URL and the title URL alike.
		String url = response.getShareUrl();
		inviteView.setTitle(response.getShareTitle());
		inviteView.setText(response.getShareText());
		inviteView.setUrl(url);
		inviteView.setSiteUrl(url);
		inviteView.setTitleUrl(url);
		// The picture URL is passed through PublicUtil.convertUrl before use, while the share URL
		// is used as received.
		inviteView.setImageUrl(PublicUtil.convertUrl(response.getSharePicUrl()));
		// The bundled invite_money bitmap is attached as image data only when ServerConfig.ip
		// differs from this host string.
		if (!ServerConfig.ip.equals("www.template.sample-host.example")) {
			inviteView.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.invite_money));
		}
	}
}
