/*
 * Counts down on a background thread and shows the count on a text view through a main-looper
 * Handler, which is why the view is only touched inside handleMessage. When the count reaches
 * zero, the original label and clickability are restored.
 */
package com.callarix.app.login;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.callarix.R;

/**
 * 发送验证码线程后，每秒显示重发验证码
 */
public class CountDownThread extends Thread {

    private TextView reg_btn_getVerify;

    private Handler countDownHandler;

    public static int DEFAULT_TIME = 50;

    private int time;

    public CountDownThread(int time, TextView getVerifyView) {
        this.reg_btn_getVerify = getVerifyView;
        this.time = time;
        countDownHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    reg_btn_getVerify.setText(R.string.reg_getVerify_btn);
                    reg_btn_getVerify.setClickable(true);
                } else {
                    String timeStr = "";
                    // Values below 10 get a leading zero, so 9 is shown as "09秒后重发".
                    if (msg.what < 10) {
                        timeStr = "0" + msg.what;
                    } else {
                        timeStr = "" + msg.what;
                    }
                    reg_btn_getVerify.setText(timeStr + "秒后重发");
                }
            }

        };
    }

    @Override
    public void run() {
        super.run();
        int i = time;
        // Sends time+1 messages, counting from time down to 0 inclusive, one second apart. With 50
        // that gives 51 updates over about 51 seconds, the last one being 0.
        while (i >= 0) {
            countDownHandler.sendEmptyMessage(i);
            i--;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
