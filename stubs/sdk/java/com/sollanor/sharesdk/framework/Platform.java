/*
 * Stand-in for the ShareSDK framework (com.sollanor.sharesdk, not served): a sign-in/share
 * platform. Actions run at once on the caller's thread: showUser/share/followFriend first ask
 * checkAuthorize; a platform that must sign in first calls innerAuthorize, which authorizes and
 * then runs the action, reporting to the app's listener. No outside service is reached: the
 * account is StandInAccount, and a share reports done.
 */
package com.sollanor.sharesdk.framework;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public abstract class Platform {

    private static final int ACTION_AUTHORIZING = 1;
    private static final int ACTION_GETTING_FRIEND_LIST = 2;
    private static final int ACTION_FOLLOWING_USER = 6;
    private static final int ACTION_TIMELINE = 7;
    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    protected final Context context;
    protected final PlatformDb db = new PlatformDb();
    protected PlatformActionListener listener;

    public Platform(Context context) {
        this.context = context;
        initDevInfo(getName());
    }

    public abstract String getName();

    public abstract int getVersion();

    protected abstract int getPlatformId();

    protected abstract void initDevInfo(String platformName);

    protected abstract void doAuthorize(String[] permissions);

    protected abstract void doShare(ShareParams params);

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Signed in with a token that has not expired. */
    public boolean isValid() {
        return db.isValid();
    }

    /** No platform client app runs here. */
    public boolean isClientValid() {
        return false;
    }

    public void authorize() {
        doAuthorize(null);
    }

    public void showUser(String account) {
        doAction(ACTION_USER_INFOR, account);
    }

    public void share(ShareParams params) {
        doAction(ACTION_SHARE, params);
    }

    public void followFriend(String account) {
        doAction(ACTION_FOLLOWING_USER, account);
    }

    protected String getDevInfo(String key) {
        return ShareSDK.getDevInfo(getName(), key);
    }

    protected String getDevInfo(String platformName, String key) {
        return ShareSDK.getDevInfo(platformName, key);
    }

    protected void copyDevInfo(String fromPlatform, String toPlatform) {
        ShareSDK.copyDevInfo(fromPlatform, toPlatform);
    }

    /** True when the action may run now; otherwise signs in first (innerAuthorize) and runs it after. */
    protected boolean checkAuthorize(int action, Object data) {
        if (isValid()) {
            return true;
        }
        innerAuthorize(action, data);
        return false;
    }

    /** Authorizes, then runs the pending action; a failed sign-in is reported for that action. */
    protected void innerAuthorize(final int action, final Object data) {
        final PlatformActionListener outer = listener;
        listener = new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int a, HashMap<String, Object> res) {
                listener = outer;
                runAction(action, data);
            }

            @Override
            public void onError(Platform platform, int a, Exception e) {
                listener = outer;
                if (outer != null) {
                    outer.onError(platform, action, e);
                }
            }

            @Override
            public void onCancel(Platform platform, int a) {
                listener = outer;
                if (outer != null) {
                    outer.onCancel(platform, action);
                }
            }
        };
        doAuthorize(null);
    }

    /** The stand-in sign-in: the StandInAccount is authorized at once and the listener told. */
    protected void authorizeStandInAccount() {
        db.putToken(StandInAccount.token);
        db.putTokenSecret("");
        db.putExpiresIn(StandInAccount.expiresIn);
        db.putUserId(StandInAccount.userId);
        db.put("refresh_token", StandInAccount.refreshToken);
        db.put("nickname", StandInAccount.nickname);
        db.put("gender", StandInAccount.gender);
        db.put("headimgurl", StandInAccount.headUrl);
        if (listener != null) {
            listener.onComplete(this, ACTION_AUTHORIZING, null);
        }
    }

    /** The stand-in share: reports done with the params, as "ShareParams". */
    protected void reportShared(ShareParams params) {
        if (listener != null) {
            HashMap<String, Object> res = new HashMap<String, Object>();
            res.put("ShareParams", params);
            listener.onComplete(this, ACTION_SHARE, res);
        }
    }

    protected void filterShareContent(ShareParams params, HashMap<String, Object> valueMap) {
    }

    protected void follow(String user) {
        if (listener != null) {
            HashMap<String, Object> res = new HashMap<String, Object>();
            res.put("id", user);
            listener.onComplete(this, ACTION_FOLLOWING_USER, res);
        }
    }

    protected void timeline(int count, int page, String account) {
        if (listener != null) {
            listener.onCancel(this, ACTION_TIMELINE);
        }
    }

    protected void getFriendList(int count, int page, String cursor) {
        if (listener != null) {
            listener.onCancel(this, ACTION_GETTING_FRIEND_LIST);
        }
    }

    /** The signed-in user's profile (an empty user means that one), from the stored account. */
    protected void userInfo(String user) {
        String self = db.getUserId();
        if (TextUtils.isEmpty(user)) {
            user = self;
        }
        if (TextUtils.isEmpty(user)) {
            if (listener != null) {
                listener.onError(this, ACTION_USER_INFOR, new RuntimeException("account is null"));
            }
            return;
        }
        if (listener != null) {
            HashMap<String, Object> res = new HashMap<String, Object>();
            res.put("id", user);
            if (user.equals(self)) {
                res.put("nickname", db.getNickName());
                res.put("gender", db.get("gender"));
                res.put("headimgurl", db.getHeadUrl());
            }
            listener.onComplete(this, ACTION_USER_INFOR, res);
        }
    }

    private void doAction(int action, Object data) {
        if (checkAuthorize(action, data)) {
            runAction(action, data);
        }
    }

    private void runAction(int action, Object data) {
        switch (action) {
            case ACTION_USER_INFOR:
                userInfo((String) data);
                break;
            case ACTION_FOLLOWING_USER:
                follow((String) data);
                break;
            case ACTION_SHARE: {
                ShareParams params = (ShareParams) data;
                filterShareContent(params, params.toMap());
                doShare(params);
                break;
            }
            default:
                break;
        }
    }

    public static class ShareParams {

        private final HashMap<String, Object> mValues = new HashMap<String, Object>();

        public void set(String key, Object value) {
            mValues.put(key, value);
        }

        public void setText(String text) {
            set("text", text);
        }

        public void setSiteUrl(String siteUrl) {
            set("siteUrl", siteUrl);
        }

        public void setLatitude(float latitude) {
            set("latitude", latitude);
        }

        public void setLongitude(float longitude) {
            set("longitude", longitude);
        }

        HashMap<String, Object> toMap() {
            return new HashMap<String, Object>(mValues);
        }
    }
}
