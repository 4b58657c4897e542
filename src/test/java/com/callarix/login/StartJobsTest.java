package com.callarix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.login.LoginActivity;
import com.callarix.app.login.RegActivity;
import com.callarix.app.login.SplashActivity;
import com.callarix.app.login.StartingActivity;
import com.callarix.app.main.HomeActivity;
import com.callarix.app.user.GuestUserCenterActivity;
import com.callarix.config.Profile;
import com.callarix.pb.SollanorStatProto.CSReportStat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.World;

public class StartJobsTest extends LoginTestSupport {

    private boolean reported(int id) {
        for (CSReportStat.StatInfo s : logins().reportedStats()) {
            if (s.getId() == id) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstLaunchRegistersDeviceAndOpensGuide() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        StartingActivity a = Robolectric.buildActivity(StartingActivity.class).setup().get();
        waitFor("guid", () -> Profile.getGUID(app) > 0);
        waitStarted(SplashActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void launchWithSavedTokenLogsInAndOpensHome() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        World.User u = serverUser("13412345678", "abc123", "阿吃");
        Profile.setToken(server.newToken(u.id));
        Profile.setCurUserId(app, u.id);
        Robolectric.buildActivity(StartingActivity.class).setup();
        waitStarted(HomeActivity.class);
        waitFor("token login", () -> Profile.isLogin(app));
        assertEquals(u.id, Profile.getUserId(app));
    }

    @Test
    public void browserLinkOpensProfile() throws Exception {
        World.User u = serverUser("13412345679", "abc123", "阿吃");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("callarix://user?userId=" + u.id));
        StartingActivity a = Robolectric.buildActivity(StartingActivity.class, link).setup().get();
        assertEquals(u.id, waitStarted(GuestUserCenterActivity.class).getLongExtra("userId", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void browseAsGuest() throws Exception {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(3, ((android.support.v4.view.ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
        click(a, R.id.direct_access);
        waitStarted(HomeActivity.class);
        waitFor("stats 3 and 22", () -> reported(3) && reported(22));
        a.sendBroadcast(new Intent(BaseActivity.ACTION_ENTER_HOME));
        waitFor("splash closed", a::isFinishing);
    }

    @Test
    public void splashEntries() throws Exception {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(a, R.id.phone_login);
        assertEquals("entry_splash", waitStarted(LoginActivity.class).getStringExtra("entryType"));
        click(a, R.id.register);
        assertEquals("entry_splash", waitStarted(RegActivity.class).getStringExtra("entryType"));
    }

    @Test
    public void loginWithWechat() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("entryType", "entry_splash")).setup().get();
        click(a, R.id.wechat_login_btn);
        waitStarted(HomeActivity.class);
        assertTrue(Profile.isLogin(a));
        World.User u = server.world.user(Profile.getUserId(a));
        assertTrue(u.wechatOpenid != null);
    }

    @Test
    public void wechatNotInstalled() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("entryType", "entry_splash")).setup().get();
        click(a, R.id.wechat_login_btn);
        waitToast(R.string.wechat_client_inavailable);
    }
}
