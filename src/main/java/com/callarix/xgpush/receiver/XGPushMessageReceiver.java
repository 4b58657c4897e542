/*
 * Receives push SDK callbacks. After a successful registration it reports the token to the server.
 * For each pass-through text message it stores the message, applies any score change, may notify
 * the user and signals the rest of the app. The other callbacks are left empty.
 */
package com.callarix.xgpush.receiver;

import android.content.Context;

import com.callarix.app.SollaNorApplication;
import com.callarix.event.ReceiveUserNotifyEvent;
import com.callarix.model.Message;
import com.callarix.model.UserInfo;
import com.callarix.net.request.UpdateXGTokenRequest;
import com.callarix.util.LogUtil;
import com.callarix.util.PublicUtil;
import com.callarix.xgpush.XGPushUtil;
import com.callarix.xgpush.pojo.CustomMessageContent;
import com.callarix.xgpush.pojo.ScoreLevel;
import com.google.gson.Gson;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import de.greenrobot.event.EventBus;

public class XGPushMessageReceiver extends XGPushBaseReceiver {

    public static final String TAG = "TPushReceiver";

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        // Error code 0 means success, and only then is the token queued for upload through
        // updateXGToken; failures are just logged.
        if (errorCode == 0) {
            updateXGToken(message.getToken());
        } else {
            String text = message + "注册失败，错误码：" + errorCode;
            LogUtil.e(TAG, text);
        }
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        if (context == null || message == null) {
            return;
        }
        String notifyTitle = message.getTitle();
        String notifyContent = message.getContent();

        String content = message.getCustomContent();
        LogUtil.e(TAG, content + "");
        try {
            Gson gson = new Gson();
            // The custom content is the JSON form of CustomMessageContent, and its opflag later
            // decides which screen the notification opens.
            CustomMessageContent notify = gson.fromJson(content, CustomMessageContent.class);
            Message msg = Message.customContentToMessage(notify, notifyContent);
            // The message is stored before the event below is posted, so it is already saved when
            // subscribers react.
            msg.save();
            ScoreLevel score = notify.scoreLevel;
            if (score != null){
                UserInfo.updateUserScore(context, score);
                // The toast appears only when the level changes (isLevelGoup is 1), points were
                // added and the app is in the foreground; addScore 0, for example, shows nothing
                // even on a level change.
                if (score.isLevelGoup == 1 && score.addScore > 0 && !PublicUtil.isBackground(context)) {
                    PublicUtil.showScoreToast(context, "", score);
                }
            }
            // A system notification is posted only while the app is in the background; in the
            // foreground only the toast and the event below reach the user.
            if (PublicUtil.isBackground(context)) {
                XGPushUtil.postNotification(context, notifyTitle, notifyContent, notify);
            }
            EventBus.getDefault().post(new ReceiveUserNotifyEvent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Taps are not handled here; notifications posted by XGPushUtil carry their own PendingIntent.
     */
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
    }

    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult notifiShowedRlt) {
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    }

    /**
     * Sends the token through the application's shared request queue instead of on this thread.
     */
    public void updateXGToken(String xgToken) {
        com.callarix.net.shortconn.Request method = new UpdateXGTokenRequest(xgToken);
        SollaNorApplication.getRequestQueue().add(method);
    }
}
