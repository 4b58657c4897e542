/*
 * Stand-in for the XG push SDK (com.tencent.android.tpush, not served): a BroadcastReceiver
 * that passes what it receives to the app's callbacks. Declare the subclass in the manifest for
 * both actions below. Broadcasts it understands (extras):
 * - ACTION_FEEDBACK, "type": "register" (errorCode, token, account) -> onRegisterResult;
 *   "unregister" (errorCode) -> onUnregisterResult; "settag"/"deltag" (errorCode, tagName) ->
 *   onSetTagResult/onDeleteTagResult; "clicked"/"showed" -> onNotifactionClicked/ShowedResult.
 * - ACTION_PUSH_MESSAGE (title, content, custom_content): a text message -> onTextMessage; with
 *   boolean "notification" true it is a notification instead: handed to the callback set by
 *   XGPushManager.setNotifactionCallback, then onNotifactionShowedResult.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_TAG_NAME = "tagName";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    public static final String EXTRA_NOTIFICATION = "notification";

    public static final String TYPE_REGISTER = "register";
    public static final String TYPE_UNREGISTER = "unregister";
    public static final String TYPE_SET_TAG = "settag";
    public static final String TYPE_DELETE_TAG = "deltag";
    public static final String TYPE_CLICKED = "clicked";
    public static final String TYPE_SHOWED = "showed";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        if (ACTION_FEEDBACK.equals(action)) {
            String type = intent.getStringExtra(EXTRA_TYPE);
            if (TYPE_REGISTER.equals(type)) {
                onRegisterResult(context, errorCode,
                        new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN), intent.getStringExtra(EXTRA_ACCOUNT)));
            } else if (TYPE_UNREGISTER.equals(type)) {
                onUnregisterResult(context, errorCode);
            } else if (TYPE_SET_TAG.equals(type)) {
                onSetTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
            } else if (TYPE_DELETE_TAG.equals(type)) {
                onDeleteTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
            } else if (TYPE_CLICKED.equals(type)) {
                onNotifactionClickedResult(context, new XGPushClickedResult());
            } else if (TYPE_SHOWED.equals(type)) {
                onNotifactionShowedResult(context, new XGPushShowedResult());
            }
        } else if (ACTION_PUSH_MESSAGE.equals(action)) {
            String title = intent.getStringExtra(EXTRA_TITLE);
            String content = intent.getStringExtra(EXTRA_CONTENT);
            String custom = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
            if (intent.getBooleanExtra(EXTRA_NOTIFICATION, false)) {
                XGPushNotifactionCallback callback = XGPushManager.sNotifactionCallback;
                if (callback != null) {
                    callback.handleNotify(new XGNotifaction(title, content, custom));
                }
                onNotifactionShowedResult(context, new XGPushShowedResult());
            } else {
                onTextMessage(context, new XGPushTextMessage(title, content, custom));
            }
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
