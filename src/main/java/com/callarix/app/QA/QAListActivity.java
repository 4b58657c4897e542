/*
 * Lists questions in pages with pull-to-refresh, mirrors them in a scrolling barrage view, and
 * lets a logged-in user post a new question from an inline editor. Pull-down resets the paging
 * anchor to 0 and pull-up sends the current anchor; both go through getQuestionList. Its shared
 * GetQuestionResponse replaces or appends cards and barrage items and stores the server's next
 * anchor. A successful post puts a locally built question at the front of the barrage and then
 * reloads the first page. The barrage toggle in the title bar is saved in Profile and applied by
 * setRightActionStyle.
 */
package com.callarix.app.QA;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.login.OtherLoginActivity;
import com.callarix.app.main.adapter.BarrageDataAdapter;
import com.callarix.app.widget.BarrageView;
import com.callarix.app.widget.listview.PullToRefreshCardListView;
import com.callarix.config.Profile;
import com.callarix.model.UserInfo;
import com.callarix.net.request.QA.GetQuestionList;
import com.callarix.net.request.QA.PostQuestion;
import com.callarix.net.shortconn.Response;
import com.callarix.net.shortconn.SollaNorError;
import com.callarix.pb.SollanorProto;
import com.callarix.util.InputMethodUtils;
import com.callarix.util.PublicUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答界面
 */
public class QAListActivity extends BaseActivity implements View.OnClickListener, BarrageView.OnItemClickListener {
    /**
     * Paging cursor sent with each list request: 0 asks for the first page, and later values come
     * from each reply.
     */
    private int mAnchor = 0;

    private PullToRefreshCardListView mListView;

    private CardArrayAdapter mAdapter;

    private GetQuestionList mGetRequest;

    private GetQuestionResponse mGetQuestionResponse;

    private Button mAskBtn;

    private PostQuestion mPostRequest;

    private EditText mQuestionET;

    private RelativeLayout mEditQuestionLayout;

    /**
     * Set in onCreate so that only the first onResume starts a refresh, and returning from other
     * screens does not.
     */
    private boolean needRefreshOnResume;

    private BarrageView barrageView;

    private BarrageDataAdapter mBarrageAdapter;

    /**
     * Posted onto the list view so that the pull-to-refresh starts only after the view is
     * attached.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            mListView.setRefreshing();
        }
    };

    public static void launch(Activity act) {
        act.startActivity(new Intent(act, QAListActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa_list);

        initActionBar(ActionBarStyle.WHITE, R.drawable.ico_back_light, R.string.qa_list_title, 0, Profile.isDanmaku(this) ? R.string.close_danmaku : R.string.open_danmaku);

        initView();
        needRefreshOnResume = true;
        setRightActionStyle(Profile.isDanmaku(this));
    }

    private void initView() {
        mListView = (PullToRefreshCardListView) findViewById(R.id.list);
        mAskBtn = (Button) findViewById(R.id.ask_question_btn);
        mAskBtn.setOnClickListener(this);
        mAdapter = new CardArrayAdapter(this, new ArrayList<Card>());
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                doRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getQuestionList();
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll that starts while the keyboard is up closes the editor and brings
                // back the ask button.
                if (scrollState != SCROLL_STATE_IDLE && InputMethodUtils.isInputMethodShow(QAListActivity.this)) {
                    showAskQuestionView();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mListView.setAdapter(mAdapter);

        // BOTH lets pull-up request the next page; the mode drops to PULL_FROM_START once a page
        // comes back empty.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        mEditQuestionLayout = (RelativeLayout) findViewById(R.id.edit_question_layout);

        mQuestionET = (EditText) findViewById(R.id.question_text);
        findViewById(R.id.question_send).setOnClickListener(this);

        barrageView = (BarrageView) findViewById(R.id.barrageView);
        barrageView.setOnItemClickListener(this);
        // Matches the barrage view to the saved setting at startup; setRightActionStyle in
        // onCreate applies it again together with the title text.
        if (Profile.isDanmaku(this)) {
            barrageView.open();
        } else {
            barrageView.close();
        }
    }

    @Override
    public void onRightActionClick() {
        super.onRightActionClick();
        boolean enable;
        if (!Profile.isDanmaku(this)) {
            enable = true;
        } else {
            enable = false;
        }
        Profile.danmaku(this, enable);
        setRightActionStyle(enable);
    }

    private void setRightActionStyle(boolean enable) {
        if (enable) {
            mTitleBar.setRightTextColor(Color.BLACK);
            mTitleBar.setRightText(getString(R.string.close_danmaku));
            barrageView.open();
        } else {
            mTitleBar.setRightTextColor(getResources().getColor(R.color.theme_color));
            mTitleBar.setRightText(getString(R.string.open_danmaku));
            barrageView.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefreshOnResume) {
            mListView.post(refreshTask);
            needRefreshOnResume = false;
        }
    }

    private void doRefresh() {
        mAnchor = 0;
        getQuestionList();
    }

    /**
     * Cancels any pending list request before queueing a new one, so a pull-down during a pull-up
     * leaves only the latest request. The listener is created once and reused for every page.
     */
    private void getQuestionList() {
        if (mGetRequest != null) {
            mGetRequest.cancel();
        }
        if (mGetQuestionResponse == null) {
            mGetQuestionResponse = new GetQuestionResponse();
        }
        mGetRequest = new GetQuestionList(mGetQuestionResponse);
        mGetRequest.setAnchor(mAnchor);
        SollaNorApplication.getRequestQueue().add(mGetRequest);
    }

    /**
     * Empty text sends nothing but still closes the editor. Otherwise the earlier post is
     * cancelled and the text is captured in the listener.
     */
    private void postQuestion() {
        String content = mQuestionET.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            if (mPostRequest != null) {
                mPostRequest.cancel();
            }
            mPostRequest = new PostQuestion(new PostQuestionResponse(content), new PostQuestionError());
            mPostRequest.setContent(content);
            SollaNorApplication.getRequestQueue().add(mPostRequest);
        }
        showAskQuestionView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ask_question_btn) {
            // Users who are not logged in go to the login screen instead of the editor.
            if (Profile.isLogin(this)) {
                showEditQuestionView();
            } else {
                startActivity(new Intent(this, OtherLoginActivity.class));
            }
        } else if (v.getId() == R.id.question_send) {
            postQuestion();
        }
    }

    private void showEditQuestionView() {
        mAskBtn.setVisibility(View.GONE);
        mEditQuestionLayout.setVisibility(View.VISIBLE);
        InputMethodUtils.showInputMethod(this, mQuestionET);
    }

    private void showAskQuestionView() {
        InputMethodUtils.hideInputMethod(this, mQuestionET);
        mAskBtn.setVisibility(View.VISIBLE);
        mEditQuestionLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refreshes when AskActivity, launched with the QA_LIST code, reports a successful post.
        if (requestCode == AskActivity.QA_LIST && resultCode == Activity.RESULT_OK) {
            mListView.setRefreshing();
        }
    }

    private class PostQuestionResponse implements Response.Listener {
        private final String content;

        protected PostQuestionResponse(String content) {
            this.content = content;
        }

        @Override
        public void onResponse(int statusCode, Object response) {
            if (statusCode == 0) {
                // The local question shows in the barrage at once. doRefresh then reloads page
                // one, and when that reply succeeds with anchor 0 the barrage is cleared and
                // refilled from the server.
                SollanorProto.Question.Builder builder = buildFakeQuestion();
                if (mBarrageAdapter == null) {
                    List<SollanorProto.Question> list = new ArrayList<>();
                    list.add(builder.build());
                    setupBarrageAdapter(list);
                } else {
                    mBarrageAdapter.insertData(0, builder.build());
                }
                doRefresh();
                mQuestionET.setText("");
                PublicUtil.showToast(getApplication(), R.string.post_success);
            } else {
                PublicUtil.showToast(getApplication(), R.string.post_fail);
            }
        }

        @NonNull
        private SollanorProto.Question.Builder buildFakeQuestion() {
            SollanorProto.Question.Builder builder = SollanorProto.Question.newBuilder();
            builder.setContent(content);
            UserInfo info = UserInfo.loadByUserId(Profile.getUserId(getApplication()));
            builder.setCrTime(System.currentTimeMillis() / 1000);
            builder.setHeadpicUrl(info.photopath);
            builder.setNickname(info.nickname);
            builder.addAllAnswers(new ArrayList<SollanorProto.QuestionAnswer>(0));
            builder.setUserId(info.userId);
            return builder;
        }
    }

    private class PostQuestionError implements Response.ErrorListener {
        @Override
        public void onError(SollaNorError error) {
            PublicUtil.showToast(getApplication(), R.string.post_fail);
        }
    }

    private class GetQuestionResponse implements Response.Listener<SollanorProto.SCGetQuestionListRet> {
        @Override
        public void onResponse(int statusCode, SollanorProto.SCGetQuestionListRet response) {
            // Every reply ends the refresh spinner and restores both pull directions. This holds
            // even on a non-zero status, which leaves the list unchanged.
            mListView.onRefreshComplete();
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
            if (statusCode == 0) {
                // mAnchor still holds the value sent with this request, so 0 marks a first-page
                // reply that replaces the list and barrage contents.
                if (mAnchor == 0) {
                    mAdapter.clear();
                    if (mBarrageAdapter != null) {
                        mBarrageAdapter.clear();
                    }
                }
                // An empty page keeps the current items and disables pull-up until the next reply
                // restores BOTH.
                if (response.getQuestionsCount() == 0) {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    if (mBarrageAdapter == null) {
                        setupBarrageAdapter(response.getQuestionsList());
                    } else {
                        mBarrageAdapter.addData(response.getQuestionsList());
                    }
                    ArrayList<Card> newCards = new ArrayList<>(response.getQuestionsCount());
                    // The next anchor is taken only from a non-empty page, so an empty reply
                    // leaves it unchanged.
                    mAnchor = response.getAnchor();
                    for (int i = 0; i < response.getQuestionsCount(); i++) {
                        newCards.add(new QAListQuestionItemCard(QAListActivity.this, response.getQuestionsList().get(i), false));
                    }
                    mAdapter.addAll(newCards);
                }
            }
        }
    }

    @Override
    public void onItemClicked(int position) {
        // Negative positions are ignored; otherwise the barrage item at that position opens the
        // detail screen for its question.
        if (position >= 0) {
            BarrageDataAdapter.BarrageData data = (BarrageDataAdapter.BarrageData) mBarrageAdapter.getItem(position);
            QADetialActivity.launch(this, data.question);
        }
    }

    /**
     * create may return null; in that case the barrage view gets no adapter, and the next batch of
     * data tries to create one again.
     */
    private void setupBarrageAdapter(List<SollanorProto.Question> questionList) {
        mBarrageAdapter = BarrageDataAdapter.create(this, questionList);
        if (mBarrageAdapter != null) {
            barrageView.setAdapter(mBarrageAdapter);
        }
    }
}
