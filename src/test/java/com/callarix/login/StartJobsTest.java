package com.callarix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.activeandroid.query.Select;
import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.login.LoginActivity;
import com.callarix.app.login.SplashActivity;
import com.callarix.app.login.StartingActivity;
import com.callarix.app.main.HomeActivity;
import com.callarix.app.user.GuestUserCenterActivity;
import com.callarix.config.Profile;
import com.callarix.model.TagsForArticle;
import com.callarix.model.TagsForRegister;
import com.callarix.model.UserInfo;
import com.callarix.pb.SollanorStatProto.CSReportStat;
import com.callarix.report.ReportStatTool;
import com.sollanor.sharesdk.framework.StandInAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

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

    // a first start registers the device (101) and opens the guide
    @Test
    public void firstLaunchRegistersDeviceAndOpensGuide() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        SplashActivity guide = openGuide();
        waitFor("guid", () -> Profile.getGUID(app) > 0);
        assertTrue(guide.findViewById(R.id.direct_access).isShown());
    }

    // start-up: a fresh launch fills the empty tag tables from the server (21, 23)
    @Test
    public void launchPreloadsTagTables() throws Exception {
        Robolectric.buildActivity(StartingActivity.class).setup();
        waitFor("the tag tables", () -> new Select().from(TagsForRegister.class).count() == 6
                && new Select().from(TagsForArticle.class).count() == 2);
    }

    // the saved token logs in again at launch (110): the user's score comes from the server
    @Test
    public void launchWithSavedTokenLogsInAgain() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final World.User u = logIn(user("阿吃"));
        u.score += 30; // earned on another phone
        launch();
        waitFor("token login", () -> UserInfo.loadByUserId(u.id).scoreTotal == u.score);
        assertTrue(Profile.isLogin(app));
        assertEquals(u.id, Profile.getUserId(app));
    }

    // a token the server no longer knows (106) logs the user out; Home then sends them to the guide
    @Test
    public void launchWithLapsedTokenLogsOut() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        logIn(user("阿吃"));
        server.dropToken(Profile.getToken());
        Robolectric.buildActivity(StartingActivity.class).setup();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                waitStarted(HomeActivity.class)).setup();
        waitFor("logged out", () -> !Profile.isLogin(app) && Profile.getToken().isEmpty());
        assertEquals(-1, Profile.getUserId(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        home.newIntent(waitStarted(HomeActivity.class));
        waitStarted(SplashActivity.class);
        assertEquals(str(R.string.error_token_invalid), toast());
        assertTrue(home.get().isFinishing());
    }

    // the browser link callarix://…?userId=N opens that user's profile
    @Test
    public void browserLinkOpensProfile() throws Exception {
        World.User u = serverUser("13412345679", "abc123", "阿吃");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("callarix://user?userId=" + u.id));
        StartingActivity a = Robolectric.buildActivity(StartingActivity.class, link).setup().get();
        assertEquals(u.id, waitStarted(GuestUserCenterActivity.class).getLongExtra("userId", 0));
        assertTrue(a.isFinishing());
    }

    // 随便逛逛 on the guide opens Home, which closes the guide; the usage stats 3 and 22 are uploaded and leave the
    // cache
    @Test
    public void browseAsGuest() throws Exception {
        SplashActivity a = openGuide();
        assertEquals(3, ((android.support.v4.view.ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
        click(a, R.id.direct_access);
        assertTrue(next() instanceof HomeActivity);
        waitFor("splash closed", a::isFinishing);
        waitFor("stats 3 and 22", () -> reported(3) && reported(22));
        waitFor("cache emptied", () -> {
            String[] left = new File(ReportStatTool.PATH).list();
            return left != null && left.length == 0;
        });
    }

    // WeChat login from the login screen; without WeChat installed a toast says so
    @Test
    public void loginWithWechat() throws Exception {
        LoginActivity a = openLogin();
        click(a, R.id.wechat_login_btn);
        waitToast(R.string.wechat_client_inavailable);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // an authorization that brings no token sends no login, and the loading dialog closes
        StandInAccount.token = "";
        try {
            click(a, R.id.wechat_login_btn);
            waitToast(R.string.get_wechat_userinfo_fail);
            assertFalse(a.getLoadingDialog().isShowing());
        } finally {
            StandInAccount.token = "stand-in-access-token";
        }
        click(a, R.id.wechat_login_btn);
        assertTrue(next() instanceof HomeActivity);
        assertTrue(Profile.isLogin(a));
        World.User u = server.world.user(Profile.getUserId(a));
        assertTrue(u.wechatOpenid != null);
    }

    // a user who used the phone before logs in with a WeChat account that shares no sex: the stored user keeps
    // the server's sex
    @Test
    public void wechatLoginKeepsStoredGender() throws Exception {
        World.User u = user("阿吃");
        u.info.setGender(1);
        u.wechatOpenid = StandInAccount.userId;
        logIn(u);
        String token = Profile.getToken();
        SollaNorApplication.logout();
        waitFor("the server dropping the token", () -> server.userOf(token) == null);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        StandInAccount.gender = "";
        try {
            LoginActivity a = openLogin();
            click(a, R.id.wechat_login_btn);
            assertTrue(next() instanceof HomeActivity);
            assertEquals(u.id, Profile.getUserId(a));
            assertEquals(1, UserInfo.loadByUserId(u.id).gender);
        } finally {
            StandInAccount.gender = "m";
        }
    }
}
