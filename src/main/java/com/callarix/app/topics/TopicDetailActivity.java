/*
 * Shows one topic, passed in the launching intent, as a header view stacked over a content view
 * inside a MultiView, and lets the user start a post on it or share it. The title bar's share
 * action starts disabled and is switched on only when a TopicInfoResultEvent brings a non-null
 * TopicDetail. That event also supplies topic text the intent copy lacks. PostHandleEvent handlers
 * switch or refresh the content view. The header's post-progress card is registered with
 * PostProcessHelper under this class in onCreate and removed under the same key in onDestroy.
 */
package com.callarix.app.topics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.login.OtherLoginActivity;
import com.callarix.app.post.SelectPhotoActivity;
import com.callarix.app.post.managers.PhotoRecordGroup;
import com.callarix.app.widget.TitleBar;
import com.callarix.app.widget.dialog.DialogUtil;
import com.callarix.app.widget.shopmultis.MultiView;
import com.callarix.app.widget.topicmultis.MultiContentView;
import com.callarix.app.widget.topicmultis.MultiTopView;
import com.callarix.config.Profile;
import com.callarix.event.PostHandleEvent;
import com.callarix.event.TopicInfoResultEvent;
import com.callarix.model.PostArticle;
import com.callarix.pb.SollanorProto;
import com.callarix.share.ShareUtil;
import com.callarix.share.onekeyshare.BaseKeyShare;
import com.callarix.util.PostProcessHelper;
import com.callarix.util.PublicUtil;
import com.sollanor.sharesdk.framework.Platform;

public class TopicDetailActivity extends BaseActivity implements View.OnClickListener {

	private MultiTopView topView;
	private MultiContentView multiContentView;
	public static final String EXTRA_TOPIC = "topic";
	/**
	 * Stays null until a TopicInfoResultEvent arrives; the share action that reads it is enabled
	 * only then.
	 */
	private SollanorProto.TopicDetail topicDetail;
	/**
	 * Starts as the intent extra and may be replaced by a rebuilt copy that carries topic text.
	 */
	private SollanorProto.TopicInfo topic;

	public static void launch(Context context, SollanorProto.TopicInfo topic) {
		Intent intent = new Intent(context, TopicDetailActivity.class);
		intent.putExtra(EXTRA_TOPIC, topic);
		// NEW_TASK lets startActivity work when the context is not an Activity (the topic labels of
		// the home feed's cards, whose views have the application context).
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topics_detail);

		mTitleBar = new TitleBar.Builder(this, ActionBarStyle.WHITE)
				.title(R.string.topic_detail_title)
				.leftIcon(R.drawable.ico_back_light)
				.rightIcon(R.drawable.ico_share_black)
				.showDivider(true)
				.overlay(false).build();

		mTitleBar.enableRightAction(false);

		View join_btn = findViewById(R.id.join_btn);
		join_btn.setOnClickListener(this);

		// Without this extra no header or content views are built.
		topic = (SollanorProto.TopicInfo) getIntent().getSerializableExtra(EXTRA_TOPIC);
		if (topic != null) {
			// 设置话题title
			MultiView multiView = (MultiView) findViewById(R.id.multiView);
			topView = (MultiTopView) getLayoutInflater().inflate(R.layout.topic_detail_topiview, null);
			topView.setTopicId(topic.getTopicId());

			// Keyed by the activity class, matching the unregist call in onDestroy.
			PostProcessHelper.getInstance().regist(topView.getPostProcessCardView(), TopicDetailActivity.class);

			multiContentView = new MultiContentView(this,getSupportFragmentManager(), topic.getTopicId());

			multiView.setOverlayTitleBar(false);
			multiView.setViews(topView, multiContentView);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.join_btn) {
			// There are three outcomes: not logged in opens the login screen, a pending post task
			// shows a wait alert, and otherwise the photo picker opens for a new post on this
			// topic.
			if (Profile.isLogin(this)) {
				if(PostArticle.hasPostTask(this)){
					 DialogUtil.showAlertDialog(this, 
							 getString(R.string.has_post_task_please_wait));
				}else{
					// The photo group is a shared singleton, so any earlier selection is cleared
					// before a new post starts.
					PhotoRecordGroup.getInstance().clear();
					Intent i = new Intent(this, SelectPhotoActivity.class);
					// Passes the current topic, which may already hold text filled in from the
					// detail event.
					i.putExtra("subjects", topic);
					startActivity(i);
				}
			} else {
				startActivity(new Intent(this, OtherLoginActivity.class));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		PostProcessHelper.getInstance().onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PostProcessHelper.getInstance().unregist(TopicDetailActivity.class);
	}

	@Override
	public void onRightActionClick() {
		super.onRightActionClick();
		ShareUtil.showShare(this, topicDetail, new BaseKeyShare.ShareSuccessCallback() {
			@Override
			public void shareSuccess(Platform platform) {
				PublicUtil.showToast(getApplicationContext(), getResources()
						.getString(R.string.share_success));
			}
		});
	}

	public void onEventMainThread(PostHandleEvent event) {
		// Type 0 moves the content view to index 1, type 1 reloads the current page, and any other
		// type is ignored.
		if (event.type == 0) {
			multiContentView.setCurrentChange(1);
		} else if (event.type == 1) {
			multiContentView.refreshCurrent();
		}
	}
	
	public void onEventMainThread(TopicInfoResultEvent event) {
		if (event.topic != null) {
			topicDetail = event.topic;
			// Fills the text only when the intent copy has none, rebuilding the proto message
			// through toBuilder rather than changing it in place. For example, a topic launched
			// with empty text becomes a copy whose text is the detail's.
			if(TextUtils.isEmpty(topic.getTopicText())){
				SollanorProto.TopicInfo.Builder builder = topic.toBuilder();
				builder.setTopicText(topicDetail.getTopicText());
				topic = builder.build();
			}
			mTitleBar.enableRightAction(true);
		}
	}
}
