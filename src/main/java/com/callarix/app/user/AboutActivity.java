/*
 * Shows the app's version name and hides a server switch behind repeated taps on the logo. Each
 * tap updates a counter and schedules a single runnable that lowers it by one, 1100 ms after the
 * latest tap. Once the counter has reached MAX_STEP, the next tap swaps the server address and
 * ports in ServerConfig. It then logs the user out, broadcasts a logout action and restarts at the
 * splash screen.
 */
package com.callarix.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.login.SplashActivity;
import com.callarix.net.ServerConfig;
import com.callarix.util.DeviceUtil;

/**
 * @Desc : 关于翼食.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    TextView about_tv_version; // 版本号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        initActionBar(ActionBarStyle.WHITE, R.drawable.ico_back_light, R.string.set_about, 0, 0);

        about_tv_version = (TextView) findViewById(R.id.about_tv_version);

        about_tv_version.setText(String.format(getString(R.string.set_about_version),
                DeviceUtil.newInstance(this).getVersionName()));

        findViewById(R.id.icon_logo).setOnClickListener(this);
    }

    private static final int MAX_STEP = 5;
    private final Handler handler = new Handler();
    /**
     * Taps counted in the current run.
     */
    private int count = 0;

    private final Runnable decrease = new Runnable() {
        @Override public void run() {
            count--;
        }
    };

    private long lastClickTime = -1;
    @Override public void onClick(View v) {
        if (count == MAX_STEP) {
            exchangeEnv();
        } else {
            // lastClickTime is set only when a run starts from zero, so the 1000 ms window is
            // measured from the run's first tap. Taps at 0, 200, 400, 600 and 800 ms bring count
            // to 5, and a sixth tap before the decrement at 1900 ms triggers the switch.
            if (count == 0) {
                count++;
                lastClickTime = System.currentTimeMillis();
            } else {
                // A tap more than 1000 ms after the run's first tap restarts the count at 1.
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    count = 1;
                } else {
                    count++;
                }
            }
            // Removing before posting keeps only one decrement pending, so a pause lowers count by
            // one, not to zero.
            handler.removeCallbacks(decrease);
            handler.postDelayed(decrease, 1100);
        }
    }

    private static String getExchangeEnvName() {
        // Chooses between two labels by comparing ServerConfig.ip with the literal address.
        return ServerConfig.ip.equals("203.0.113.10") ? "正式环境" : "测试环境";
    }

    private void exchangeEnv() {
        // Each array is read as address, short-connection port, long-connection port and picture
        // port at indexes 0 to 3; a non-numeric port makes Integer.valueOf throw.
        final String[] test = getResources().getStringArray(R.array.test);
        final String[] real = getResources().getStringArray(R.array.real);
        if (ServerConfig.ip.equals("203.0.113.10")) {
            ServerConfig.ip = real[0];
            ServerConfig.shortcon_port = Integer.valueOf(real[1]);
            ServerConfig.longcon_port = Integer.valueOf(real[2]);
            ServerConfig.pic_port = Integer.valueOf(real[3]);
        } else {
            ServerConfig.ip = test[0];
            ServerConfig.shortcon_port = Integer.valueOf(test[1]);
            ServerConfig.longcon_port = Integer.valueOf(test[2]);
            ServerConfig.pic_port = Integer.valueOf(test[3]);
        }

        // After the settings change, the session is dropped and the app starts over from the
        // splash screen against the new settings.
        SollaNorApplication.logout();
        Intent logout = new Intent("intent.action.sollanor_logout");
        sendBroadcast(logout);

        Intent i = new Intent(this, SplashActivity.class);
        startActivity(i);
        finish();
    }
}
