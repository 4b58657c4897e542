package com.callarix.app.user.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.content.ContentProvider;
import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.user.card.ProfileHeadCard;
import com.callarix.app.user.card.ProfileMessageCard;
import com.callarix.app.user.card.ProfileSettingCard;
import com.callarix.app.user.card.ProfileShopCard;
import com.callarix.app.user.card.VUserMarkCard;
import com.callarix.config.Profile;
import com.callarix.event.RefreshDataEvent;
import com.callarix.model.Message;
import com.callarix.model.UserInfo;
import com.callarix.net.request.user.GetUserInfoRequest;
import com.callarix.net.request.user.GetUserNotifyRequest;
import com.callarix.util.DeviceUtil;
import com.callarix.util.LogUtil;
import com.callarix.util.PublicUtil;
import com.tencent.stat.StatService;

import de.greenrobot.event.EventBus;

import it.gmariotti.cardslib.library.view.CardView;

/**
 * 个人中心主页
 */
public class UserCenterFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = UserCenterFragment.class.getSimpleName();

    public static final int LOADER_PROFILE = 10000;
    public static final int LOADER_MESSAGE = 10001;

    private CardView profile_cv_head;
    private CardView profile_cv_vUser;
    private CardView profile_cv_message;
    private CardView profile_cv_entry;
    private CardView profile_cv_setting;
    private TextView profile_tv_name;

    private ProfileHeadCard mProfileHeadCard;

    private VUserMarkCard mVUserMarkCard;
    private ProfileMessageCard mProfileMessageCard;
    private ProfileShopCard mProfileEntryCard;
    private ProfileSettingCard mProfileSettingCard;


    private View root;
    private UserInfo mUserInfo;
    private long userId = -1;
    private int mUnReadMsgCount = 0;
    private Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set here because onAttach precedes onCreate, which already needs context. It is null
        // again after onDetach.
        context = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = Profile.getUserId(context);
        SollaNorApplication.getRequestQueue().add(new GetUserNotifyRequest());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation, so the user info is refreshed each time the page is shown
        // again.
        pullUserInfo();

        // root is kept across view recreation. It is detached from its old parent before being
        // returned, because a view can have only one parent. The cards are built once, with the
        // userId current at first inflation.
        if (root != null) {
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null)
                parent.removeView(root);
        } else {
            root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_user_center, null);

            profile_cv_head = (CardView) root.findViewById(R.id.profile_cv_head);
            profile_cv_vUser = (CardView) root.findViewById(R.id.profile_vuser_mark);
            profile_cv_message = (CardView) root.findViewById(R.id.profile_cv_message);
            profile_cv_entry = (CardView) root.findViewById(R.id.profile_cv_entry);
            profile_cv_setting = (CardView) root.findViewById(R.id.profile_cv_setting);
            profile_tv_name = (TextView) root.findViewById(R.id.profile_tv_name);

            mProfileHeadCard = new ProfileHeadCard(context, userId, true);
            mVUserMarkCard = new VUserMarkCard(context);
            mProfileMessageCard = new ProfileMessageCard(context, 0);
            mProfileEntryCard = new ProfileShopCard(context);
            mProfileSettingCard = new ProfileSettingCard(context, "");

            profile_cv_head.setCard(mProfileHeadCard);
            profile_cv_message.setCard(mProfileMessageCard);
            profile_cv_vUser.setCard(mVUserMarkCard);
            profile_cv_entry.setCard(mProfileEntryCard);
            profile_cv_setting.setCard(mProfileSettingCard);

        }
        // The setting card shows the new version only when the stored version code is higher than
        // the installed one.
        if (Profile.getNewVersionCode(context) > DeviceUtil
                .newInstance(context).getVersionCode()) {
            mProfileSettingCard.setVersionCode(Profile.getNewVersion(context));
        }

        // onCreateView can run several times per instance, and EventBus throws on a second
        // register. The matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // restartLoader, unlike initLoader, calls onCreateLoader again, so both queries pick up a
        // userId changed by a login event since the last view creation.
        getActivity().getSupportLoaderManager().restartLoader(LOADER_PROFILE, null, this);
        getActivity().getSupportLoaderManager().restartLoader(LOADER_MESSAGE, null, this);

        return root;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        CursorLoader loader = null;
        // Any other loader id returns null.
        switch (loaderId) {
            case LOADER_PROFILE:
                loader = new CursorLoader(getActivity(), ContentProvider.createUri(UserInfo.class, null), null, "user_id=?", new String[]{"" + userId}, null);
                break;
            case LOADER_MESSAGE:
                loader = new CursorLoader(context,
                        ContentProvider.createUri(Message.class, null),
                        null,
                        "is_read = ? and dst_user_id = ?",
                        new String[]{"0", "" + userId},
                        null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if (loader.getId() == LOADER_PROFILE) {
            // An empty profile cursor leaves the UI and the previous mUserInfo unchanged.
            if (data.moveToFirst()) {
                mUserInfo = new UserInfo();
                mUserInfo.loadFromCursor(data);
                setProfileUI(mUserInfo);
            }
        } else if (loader.getId() == LOADER_MESSAGE) {
            // Every row is one unread message for this user. An empty cursor gives 0, so the card
            // never shows a stale count.
            if (data.moveToFirst()) {
                mUnReadMsgCount = data.getCount();
            } else {
                mUnReadMsgCount = 0;
            }

            //设置mMessageCard未读消息条数
            mProfileMessageCard.setMessageNum(mUnReadMsgCount);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * 拉取用户信息
     */
    private void pullUserInfo() {
        // Non-positive ids send no request and only log.
        if (userId > 0) {
            GetUserInfoRequest request = new GetUserInfoRequest(context);
            request.setUserId(userId);
            SollaNorApplication.getRequestQueue().add(request);
        } else {
            LogUtil.i(TAG, "userId less than 0");
        }
    }

    /**
     * 设置个人中心信息
     */
    private void setProfileUI(UserInfo userInfo) {
        profile_tv_name.setText(userInfo.nickname);
        mProfileHeadCard.setHeadPic(PublicUtil.convertUrl(userInfo.photopath, true));
        mProfileHeadCard.setProgress(userInfo.scoreTotal, userInfo.levelScore);

        mProfileHeadCard.setProgressMax(userInfo.levelScore, userInfo.nextLscore);
        mProfileHeadCard.setLevel(userInfo.level);
        mProfileHeadCard.setPostCount(userInfo.postCount);
        mProfileHeadCard.setLikeCount(userInfo.collectionCount);
        mProfileHeadCard.setAttentionCount(userInfo.attentionCount);
        mProfileHeadCard.setFansCount(userInfo.beattentionCount);
        mProfileHeadCard.setScore(userInfo.scoreTotal);

        if (userInfo.isVerify) {
            profile_cv_vUser.setVisibility(View.VISIBLE);
            mVUserMarkCard.setVUserDesc(userInfo.introduction);
            mVUserMarkCard.setVUserIdentity(userInfo.vUserTag);
        } else {
            profile_cv_vUser.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // The head card exists only if a view was ever created.
        if (mProfileHeadCard != null) {
            mProfileHeadCard.recycleHead();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.trackBeginPage(getContext(), UserCenterFragment.class.getCanonicalName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.trackEndPage(getContext(), UserCenterFragment.class.getCanonicalName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * 登录后更新用户ID
     */
    public void onEventMainThread(RefreshDataEvent event) {
        if (event.isLoginTrigger()) {
            // Only userId changes here. The next pullUserInfo and loader restart use it.
            userId = Profile.getUserId(context);
        }
    }
}
