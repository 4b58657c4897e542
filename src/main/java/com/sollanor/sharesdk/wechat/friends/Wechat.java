/*
 * Connects the framework's Platform lifecycle to the WeChat client for the friends scene.
 * initDevInfo loads AppId, AppSecret and BypassApproval, borrowing the WechatMoments or
 * WechatFavorite config when this platform has no AppId. Each operation builds a fresh
 * WechatHelper, registers appId and asks whether the client supports the API before acting.
 * Authorization stores its token and openid in db, which checkAuthorize and userInfo read later.
 * Every outcome goes to the shared listener with an action code.
 */
package com.sollanor.sharesdk.wechat.friends;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sollanor.sharesdk.framework.Platform;
import com.sollanor.sharesdk.framework.ShareSDK;
import com.sollanor.sharesdk.framework.authorize.AuthorizeListener;
import com.sollanor.sharesdk.framework.utils.JsonMapUtil;
import com.sollanor.sharesdk.wechat.utils.WeChatSession;
import com.sollanor.sharesdk.wechat.utils.WechatClientNotExistException;
import com.sollanor.sharesdk.wechat.utils.WechatHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 微信好友
 */
public class Wechat extends Platform {

    public static final String NAME = Wechat.class.getSimpleName();

    /**
     * When true, doShare takes the helper's bypass path and reports completion itself instead of
     * handing the listener to the session.
     */
    private boolean BypassApproval;
    private String appId;
    private String appSecret;

    public Wechat(Context context) {
        super(context);
    }

    @Override
    protected void initDevInfo(String platfromName) {

        this.appId = getDevInfo("AppId");
        this.appSecret = getDevInfo("AppSecret");
        this.BypassApproval = "true".equals(getDevInfo("BypassApproval"));

        // With no AppId of its own, the platform copies the WechatMoments config under NAME, so
        // the following getDevInfo calls read it as this platform's own entry.
        if (this.appId == null || this.appId.length() <= 0) {
            this.appId = getDevInfo("WechatMoments", "AppId");
            this.appSecret = getDevInfo("WechatMoments", "AppSecret");
            this.BypassApproval = "true".equals(getDevInfo("WechatMoments", "BypassApproval"));

            if (this.appId != null && this.appId.length() > 0) {
                copyDevInfo("WechatMoments", NAME);
                this.appId = getDevInfo("AppId");
                this.appSecret = getDevInfo("AppSecret");
                this.BypassApproval = "true".equals(getDevInfo("BypassApproval"));

                if (ShareSDK.isDebug()) {
                    System.err.println("Try to use the dev info of WechatMoments, this will cause Id and SortId field are always 0.");
                }

            } else {
                // Last fallback. If this AppId is empty too, appId keeps whatever the lookup
                // returned and later registerApp calls receive it.
                appId = getDevInfo("WechatFavorite", "AppId");
                if (appId != null && appId.length() > 0) {
                    copyDevInfo("WechatFavorite", NAME);
                    appId = getDevInfo("AppId");
                    appSecret = getDevInfo("AppSecret");

                    if (ShareSDK.isDebug()) {
                        System.err.println("Try to use the dev info of WechatFavorite, this will cause Id and SortId field are always 0.");
                    }
                }
            }
        }

    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    protected int getPlatformId() {
        return 3;
    }

    @Override
    protected void doAuthorize(String[] permissions) {
        WechatHelper helper = WechatHelper.newInstance();
        // Registration must come before isWXAppSupportAPI, which decides whether authorization is
        // tried at all.
        helper.registerApp(context, appId);

        if (helper.isWXAppSupportAPI()) {
            WeChatSession session = new WeChatSession(this);
            session.setAuthroizeListener(new AuthorizeListener() {
                @Override
                public void onError(Exception e) {
                    if (listener != null) {
                        listener.onError(Wechat.this, 1, e);
                    }
                }

                @Override
                public void onComplete(Bundle valuesBundle) {
                    getDb().putToken(valuesBundle.getString("access_token"));
                    getDb().putTokenSecret("");
                    // A missing or non-numeric expires_in makes parseInt throw, and the catch
                    // keeps 0. So "7200" stores 7200, while null stores 0.
                    int expires_in = 0;
                    try {
                        expires_in = Integer.parseInt(valuesBundle.getString("expires_in"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getDb().putExpiresIn(expires_in);
                    // 用微信的openid替代用户ID
                    getDb().putUserId(valuesBundle.getString("openid"));
                    // The openid is kept both as the user id and under "openid". userInfo falls
                    // back to this user id when it is called with no user.
                    getDb().put("openid", valuesBundle.getString("openid"));

                    // Hands the just-stored token to the helper used for this authorization before
                    // the listener hears of success.
                    helper.setAccessToken(db.getToken());
                    if (listener != null) {
                        listener.onComplete(Wechat.this, 1, null);
                    }
                }

                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onCancel(Wechat.this, 1);
                    }
                }
            });
            try {
                helper.doAuthorize(session);
            } catch (Exception e) {
                if (listener != null) {
                    listener.onError(Wechat.this, 1, e);
                }
            }
        } else if (listener != null) {
            listener.onError(this, 1, new WechatClientNotExistException());
        }
    }

    @Override
    public boolean isValid() {
        WechatHelper helper = WechatHelper.newInstance();
        helper.registerApp(context, appId);
        return helper.isWXAppSupportAPI();
    }

    @Override
    protected boolean checkAuthorize(int reqType, Object data) {
        boolean isSupportFavorite = true;
        WechatHelper helper = WechatHelper.newInstance();
        helper.registerApp(context, appId);
        if (!helper.isWXAppSupportAPI()) {
            isSupportFavorite = false;
            if (listener != null) {
                listener.onError(Wechat.this, reqType, new WechatClientNotExistException());
            }
        } else {
            // 9 is the code doShare reports with, so sharing needs no key, secret or token here.
            if (reqType == 9) {
                return true;
            } else {
                helper.setKeyAndSecrect(appId, appSecret);

                if (reqType == 8 && super.isValid()) {
                    helper.setAccessToken(db.getToken());
                } else {
                    isSupportFavorite = false;
                    innerAuthorize(reqType, data);
                }
            }
            return isSupportFavorite;
        }
        return isSupportFavorite;
    }

    @Override
    protected void doShare(Platform.ShareParams params) {
        // Forces scene 0 on every share, the same default the nested ShareParams sets, even if the
        // caller chose another scene.
        params.set("scene", 0);
        WechatHelper helper = WechatHelper.newInstance();
        helper.registerApp(context, appId);
        WeChatSession session = new WeChatSession(this);

        // Bypass mode reports completion as soon as doBypassApproval returns, with the params
        // under "ShareParams". Otherwise the session gets params and listener, and only exceptions
        // from doShare are reported here.
        if (BypassApproval) {
            try {
                helper.doBypassApproval(session, params);
                if (listener != null) {
                    HashMap<String, Object> res = new HashMap<String, Object>();
                    res.put("ShareParams", params);
                    if (listener != null) {
                        listener.onComplete(Wechat.this, 9, res);
                    }
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onError(Wechat.this, 9, e);
                }
            }
        } else {
            session.setActionListener(params, listener);
            try {
                helper.doShare(session);
            } catch (Exception e) {
                if (listener != null) {
                    listener.onError(Wechat.this, 9, e);
                }
            }
        }
    }

    @Override
    protected void filterShareContent(Platform.ShareParams params, HashMap<String, Object> valueMap) {
    }

    /**
     * Following, timelines and friend lists are not offered, so these requests end in onCancel
     * with their codes 6, 7 and 2.
     */
    @Override
    protected void follow(String user) {
        if (listener != null) {
            listener.onCancel(this, 6);
        }
    }

    @Override
    protected void timeline(int count, int page, String account) {
        if (listener != null) {
            listener.onCancel(this, 7);
        }
    }

    @Override
    protected void userInfo(String user) {
        // With no user given, the stored user id (the openid saved at authorization) is used, and
        // the reply is also saved to db as the current user's profile.
        boolean isSetSelfUserInfo = false;
        if (TextUtils.isEmpty(user)) {
            isSetSelfUserInfo = true;
            user = db.getUserId();
        }
        // Still empty means no authorization has stored a user id, so code 8 fails at once.
        if (TextUtils.isEmpty(user)) {
            if (listener != null) {
                listener.onError(this, 8, new RuntimeException("qq account is null"));
            }
        } else {
            WechatHelper helper = WechatHelper.newInstance();
            try {
                HashMap<String, Object> res = helper.show(user);
                if (res != null && res.size() > 0) {
                    // A reply carrying "errcode" is an error. The whole map is serialized to JSON
                    // and becomes the exception message.
                    if (res.containsKey("errcode")) {
                        if (listener != null) {
                            JsonMapUtil jsonUtil = new JsonMapUtil();
                            String errmsg = jsonUtil.mapToJsonStr(res);
                            Log.e("Logic", "userInfo .. errmsg =" + errmsg);
                            listener.onError(this, 8, new Exception(errmsg));
                        }
                    } else {
                        if (isSetSelfUserInfo) {
                            // String.valueOf turns an absent field into the text "null" instead of
                            // skipping it.
                            db.putUserId(String.valueOf(res.get("openid")));
                            db.put("nickname", String.valueOf(res.get("nickname")));
                            // If sex is missing or not numeric, parseInt throws and the outer
                            // catch reports onError. Otherwise 1 gives "m", 2 gives "f", and any
                            // other value gives an empty string.
                            int aSex = Integer.parseInt(String.valueOf(res.get("sex")));
                            if (aSex == 1) {
                                db.put("gender", "m");
                            } else if (aSex == 2) {
                                db.put("gender", "f");
                            } else {
                                db.put("gender", "");
                            }
                            db.put("province", String.valueOf(res.get("province")));
                            db.put("city", String.valueOf(res.get("city")));
                            db.put("country", String.valueOf(res.get("country")));
                            db.put("headimgurl", String.valueOf(res.get("headimgurl")));
                            db.put("unionid", String.valueOf(res.get("unionid")));

                            // A privilege value that is not an ArrayList throws
                            // ClassCastException, which the outer catch reports.
                            ArrayList<String> privilege = (ArrayList<String>) res.get("privilege");
                            if (privilege != null && privilege.size() > 0) {
                                // Each entry gets a trailing comma: ["A","B"] builds "A,B,", and
                                // the substring keeps "A,B". Only a non-empty list gets here, so
                                // the end index stays at zero or above.
                                Iterator<String> iter = privilege.iterator();
                                StringBuffer sbuf = new StringBuffer();
                                while (iter.hasNext()) {
                                    String value = iter.next();
                                    sbuf.append(value).append(",");
                                }
                                // 去掉末尾的逗号
                                db.put("privilege", sbuf.substring(0, sbuf.length() - 1));
                            }
                        }

                        if (listener != null) {
                            listener.onComplete(this, 8, res);
                        }
                    }
                } else {
                    // A null or empty reply is reported as an error with no message.
                    if (listener != null) {
                        listener.onError(this, 8, new Exception());
                    }
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onError(this, 8, e);
                }
            }
        }
    }

    @Override
    protected void getFriendList(int count, int page, String cursor) {
        if (listener != null) {
            listener.onCancel(this, 2);
        }
    }

    /**
     * Share parameters that default to scene 0, the scene doShare sets anyway.
     */
    public static class ShareParams extends WechatHelper.ShareParams {
        public ShareParams() {
            scene = 0;
        }
    }
}
