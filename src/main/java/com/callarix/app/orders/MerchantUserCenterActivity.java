/*
 * Shows a merchant's home page: a header view with the merchant's profile above a pull-to-refresh
 * list with one card per picture in the merchant info. The UserInfo row for the user id is read
 * once when the header is built, and again through a CursorLoader keyed on the same id. Each
 * delivery passes through setUserInfo, which parses the stored merchantInfo bytes as protobuf and
 * rebuilds the cards and the header. A GetUserInfoRequest is also sent, but its listener only
 * dismisses the loading dialog. Pulling down stretches the header, and scrolling switches the
 * title bar between transparent and opaque.
 */
package com.callarix.app.orders;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.activeandroid.content.ContentProvider;
import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.orders.goods.card.MerchantMeritCard;
import com.callarix.app.user.PersonalProfileActivity;
import com.callarix.app.widget.MerchantUserView;
import com.callarix.app.widget.TitleBar;
import com.callarix.app.widget.listview.PullToRefreshCardListView;
import com.callarix.config.Constants;
import com.callarix.model.UserInfo;
import com.callarix.net.request.user.GetUserInfoRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;
import com.callarix.util.LogUtil;
import com.callarix.util.PublicUtil;
import com.google.protobuf.InvalidProtocolBufferException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import it.gmariotti.cardslib.library.internal.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家个人主页（商圈）页
 *
 */
public class MerchantUserCenterActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Id shared by restartLoader, onCreateLoader and onLoadFinished.
     */
    public static final int LOADER_PROFILE = 0;

    private PullToRefreshCardListView mListView;
    private MerchantUserCenterAdapter mAdapter;
    private UserInfo mUserInfo;
    private MerchantUserView merchantUserView;
    private long userId;
    private GetUserInfoRequest getUserInfoRequest;

    /**
     * The id travels under the "userId" extra, and initData reads it back with -1 as the default.
     */
    public static void Launch(Activity activity, long userId) {
        Intent i = new Intent(activity, MerchantUserCenterActivity.class);
        i.putExtra("userId", userId);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_usercenter);
        mTitleBar = new TitleBar.Builder(this, BaseActivity.ActionBarStyle.TRANSPARENT)
                .title(R.string.profile_info)
                .rightText(R.string.profile_more)
                .leftIcon(R.drawable.ico_back_white)
                .overlay(true)
                .build();
        int white = getResources().getColor(R.color.white);
        mTitleBar.setTitleColor(white);
        mTitleBar.setRightTextColor(white);
        // The adapter must exist before initViews, because addHeader calls setUserInfo, which
        // clears it.
        mAdapter = new MerchantUserCenterAdapter(this, new ArrayList<Card>());
        // initData must run first, because addHeader and the loader both use userId.
        initData();
        initViews();
    }

    public void initData() {
        userId = getIntent().getLongExtra("userId", -1);
    }

    @SuppressWarnings("deprecation")
    public void initViews() {
        mListView = (PullToRefreshCardListView) findViewById(R.id.list);
        // The header is added before setAdapter, which older platform versions require for
        // ListView headers.
        addHeader(mListView.getRefreshableView());
        mListView.setAdapter(mAdapter);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setPullDownToStretch(true, new PullToRefreshBase.onPullDownListener() { //下拉时拉伸头部，松开后恢复
            @Override
            public void onPullDown(int newScrollValue) {
                if (merchantUserView != null) {
                    merchantUserView.updateHeaderHeight(newScrollValue);
                }
            }

            @Override
            public void onPullDownRelease() {
                if (merchantUserView != null) {
                    merchantUserView.recoverHeaderHeight();
                }
            }
        });
        //根据滑动距离设置ActionBar是否透明
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The check runs only while the first visible position is 1; at any other position
                // the title bar keeps its last state.
                if (firstVisibleItem == 1) {
                    ListView listView = mListView.getRefreshableView();
                    float alpha = 0.0f;
                    // Example: on a 1080 px wide screen, 0.40555555 of the width is 438 px. At
                    // density 3, 48 dp is 144 px, which leaves a maxHeight of 294 px.
                    final int maxHeight = (int)(Constants.ScreenWidth * 0.40555555f) - PublicUtil.dip2px(MerchantUserCenterActivity.this, 48.0f);
                    int listScrollTop = 0;
                    if (listView.getCount() > 0) {
                        View first = listView.getChildAt(0);
                        listScrollTop = first == null ? 0 : Math.abs(first.getTop());
                    }
                    // Continuing the example, a scroll of 147 px gives 0.5 and keeps the bar
                    // transparent. From 294 px on the value is 1, and the bar turns opaque.
                    alpha = listScrollTop < maxHeight ? (float) listScrollTop / maxHeight : 1.0f;
                    if (alpha < 1.0f) {
                        setTitleBarTransparent();
                    } else {
                        setTitleBarUnTransparent();
                    }
                }
            }
        });

        pullUserInfo();
        getSupportLoaderManager().restartLoader(LOADER_PROFILE, null, this);
    }

    private void setTitleBarTransparent() {
        Resources resources = this.getResources();
        mTitleBar.setLeftIcon(R.drawable.ico_back_white);
        mTitleBar.setBackgroundColor(resources.getColor(R.color.transparent));
        int titleColor = resources.getColor(R.color.white_actionbar);
        mTitleBar.setTitleColor(titleColor);
        mTitleBar.setRightTextColor(titleColor);
        mTitleBar.showDividerView(false);
        mTitleBar.setTitle(R.string.profile_info);
    }

    private void setTitleBarUnTransparent() {
        Resources resources = this.getResources();
        mTitleBar.setLeftIcon(R.drawable.ico_back_light);
        mTitleBar.setBackgroundColor(resources.getColor(R.color.white_actionbar));
        int titleColor = resources.getColor(R.color.text_black);
        mTitleBar.setTitleColor(titleColor);
        mTitleBar.setRightTextColor(titleColor);
        mTitleBar.showDividerView(true);
        // Before a profile has loaded, the opaque bar keeps its earlier title.
        if (mUserInfo != null) {
            mTitleBar.setTitle(mUserInfo.nickname);
        }
    }

    @Override
    public void onRightActionClick() {
        PersonalProfileActivity.startPersonalProfileActivity(this, userId);
    }

    /**
     * 请求商家信息
     */
    private void pullUserInfo() {
        // A missing extra leaves userId at -1, so no request is sent and only a log line is
        // written.
        if (userId > 0) {
            getLoadingDialog().show();
            getUserInfoRequest = new GetUserInfoRequest(this,
                    new Response.Listener<SollanorProto.SCGetUserInfoRet>() {
                        @Override
                        public void onResponse(int code, SollanorProto.SCGetUserInfoRet ret) {
                            // The response is not read here; only the dialog is dismissed,
                            // whatever the code.
                            getLoadingDialog().cancel();
                        }
                    });
            getUserInfoRequest.setUserId(userId);
            SollaNorApplication.getRequestQueue().add(getUserInfoRequest);
        } else {
            LogUtil.i(TAG, "userId less than 0");
        }
    }

    private void addHeader(ListView listView) {
        merchantUserView = new MerchantUserView(this);
        // Reads the cached row directly so the header can show data before the loader delivers. A
        // null result only clears the adapter.
        setUserInfo(UserInfo.loadByUserId(userId));
        // false makes the header row not selectable.
        listView.addHeaderView(merchantUserView.getContentView(), null, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getUserInfoRequest != null) {
            getUserInfoRequest.cancel();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {
        if (id == LOADER_PROFILE) {
            // Selects rows whose user_id column equals the user id passed as text.
            return new CursorLoader(this,
                    ContentProvider.createUri(UserInfo.class, null),
                    null, "user_id=?", new String[] { userId + "" }, null);
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == LOADER_PROFILE) {
            // Only the first row is used; an empty cursor leaves the previous data shown.
            if (cursor.moveToFirst()) {
                mUserInfo = new UserInfo();
                mUserInfo.loadFromCursor(cursor);
                setUserInfo(mUserInfo);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void setUserInfo(UserInfo userInfo) {
        // Cleared every time, so a null user or null merchantInfo leaves an empty list.
        mAdapter.clear();
        SollanorProto.MerchantInfo merchantInfo = null;
        if (userInfo != null && userInfo.merchantInfo != null) {
            try {
                // If the bytes fail to parse, the exception is printed and no cards are added.
                // merchantInfo stays null, and the header below still gets the user with a null
                // merchant info.
                merchantInfo = SollanorProto.MerchantInfo.parseFrom(userInfo.merchantInfo);
                List<SollanorProto.PicInfo> pics = merchantInfo.getPicsList();
                int size = pics.size();
                if (size > 0) {
                    List<Card> cards = new ArrayList<Card>(size);
                    for (int i = 0; i < size; i++) {
                        MerchantMeritCard card = new MerchantMeritCard(this, pics.get(i));
                        cards.add(card);
                    }
                    mAdapter.addAll(cards);
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            if (merchantUserView != null) {
                merchantUserView.setUserInfo(userInfo, merchantInfo);
            }
        }
    }
}
