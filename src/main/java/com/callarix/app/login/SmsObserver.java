/*
 * Watches SMS data and, on each change, fills a TextView with a 4-digit code taken from the newest
 * SMS received in the last minute.
 */
package com.callarix.app.login;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信数据库观察者
 */
public class SmsObserver extends ContentObserver {
	public static final Uri SMS_INBOX = Uri.parse("content://sms/");
	private TextView verifyCodeView;
	private Context context;

	public SmsObserver(Context context, TextView verifyCodeView, Handler handler) {
		super(handler);
		this.context = context;
		this.verifyCodeView = verifyCodeView;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		String verifyCode;
		// Any failure while querying or parsing is swallowed, and the view keeps its text. A null
		// result clears the view, since setText(null) shows nothing.
		try {// 读取短信验证码
			verifyCode = getVerifyCode(context);
			verifyCodeView.setText(verifyCode);
		} catch (Exception e) {
		}
	}

	/**
	 * 从收件箱读最近一条4位数字短信验证码
	 * @param context
	 * @return
	 */
	public String getVerifyCode(Context context) {
		String smsbody = null;
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] { "body", "address", "person" };
		// Type 1 selects received messages. The cutoff is 60,000 ms before now, so older codes are
		// ignored.
		String where = " type = 1 AND date >  "
				+ (System.currentTimeMillis() - 1000 * 60);

		Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
		if (null == cur) {
		} else {
			if (cur.moveToNext()) {
				String body = cur.getString(cur.getColumnIndex("body"));
				// Takes the first run of four digits, so a body such as "code 123456" yields
				// "1234".
				Pattern pattern = Pattern.compile("[0-9]{4}");
				Matcher matcher = pattern.matcher(body);
				if (matcher.find()) {
					smsbody = matcher.group().substring(0, 4);
				}
			}
			cur.close();
		}
		return smsbody;
	}

}
