/*
 * Intercepts notifications from the push SDK, parses their custom JSON into
 * CustomNotifationContent and passes the title, content and payload to XGPushUtil, which posts the
 * app's own notification.
 */
package com.callarix.xgpush.receiver;

import android.content.Context;
import android.util.Log;

import com.callarix.xgpush.XGPushUtil;
import com.callarix.xgpush.pojo.CustomNotifationContent;
import com.google.gson.Gson;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushNotifactionCallback;

public class MyXGPushNotifactionCallback implements XGPushNotifactionCallback {

	private Context mContext;
	
	public MyXGPushNotifactionCallback(Context context) {
		mContext = context;
	}
	
	@Override
	public void handleNotify(XGNotifaction xgNotifaction) {
		try{
			Gson gson = new Gson();
			// Any failure is only printed, so that push shows no notification. This includes a
			// null parse result, which makes the read of customContent.type throw.
			CustomNotifationContent customContent = gson.fromJson(xgNotifaction.getCustomContent(), CustomNotifationContent.class);
			String notifationTitle = xgNotifaction.getTitle();
			String notifationContent = xgNotifaction.getContent();
			Log.v("Logic", "type = " + customContent.type + " , url = " + customContent.url + ", title = " + notifationTitle + ", content = " + notifationContent);
			XGPushUtil.postNotification(mContext,notifationTitle,notifationContent,customContent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
