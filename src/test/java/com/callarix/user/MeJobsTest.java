package com.callarix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.WebActivity;
import com.callarix.app.login.SplashActivity;
import com.callarix.app.main.HomeActivity;
import com.callarix.app.user.AboutActivity;
import com.callarix.app.user.FeedBackActivity;
import com.callarix.app.user.PersonalProfileActivity;
import com.callarix.app.user.SettingActivity;
import com.callarix.config.Constants;
import com.callarix.config.Profile;
import com.callarix.net.ServerConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;

import standin.LoginCommands;
import standin.World;

/** The user centre, editing the profile, score rules and VIP, and the settings screens. */
public class MeJobsTest extends UserJobsBase {

    /**
     * The 我 tab shows the head card's counts, the V mark, the unread messages caught up with 304 and the newer
     * version an earlier check found.
     */
    @Test
    public void userCentre() throws Exception {
        World.User me = user("小明");
        me.isV = true;
        me.info.setIsV(true).setVtag("美食达人");
        World.User a = user("阿甲");
        World.User b = user("阿乙");
        follow(a, me);
        follow(b, me);
        follow(me, a);
        post(me, "红烧肉");
        logIn(me);
        Profile.setNewVersion(app(), "2.9.4");
        Profile.setNewVersionCode(app(), 42);
        HomeActivity home = meTab();
        waitFor("the user centre", () -> "小明".contentEquals(text(home, R.id.profile_tv_name)));
        waitFor("the counts", () -> "2".contentEquals(text(home, R.id.profile_tv_fansNum))
                && "1".contentEquals(text(home, R.id.profile_tv_attentionNum))
                && "1".contentEquals(text(home, R.id.profile_tv_recommendNum)));
        // two new fans: two unread messages
        waitFor("the message badge", () -> "2".contentEquals(text(home, R.id.profile_tv_messageNum)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.profile_vuser_mark).getVisibility());
        assertEquals("美食达人", text(home, R.id.vuser_identity).toString());
        assertEquals(str(R.string.profile_newVersion, "2.9.4"), text(home, R.id.profile_tv_version).toString());
    }

    /** The owner taps the head card's avatar, changes avatar, nickname, sex, hometown and tags and saves. */
    @Test
    public void editProfile() throws Exception {
        World.User me = user("小明");
        user("大明");
        logIn(me);
        PersonalProfileActivity p = (PersonalProfileActivity) tap(meTab(), R.id.profile_chpv);
        // avatar: the album, then the system's crop writes the square picture where the app asked
        p.findViewById(R.id.personal_ll_head).performClick();
        click(popup(), str(R.string.photoAlbum));
        Intent album = shadowOf(p).getNextStartedActivityForResult().intent;
        File picked = picture("picked.jpg");
        shadowOf(p).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        copy(picked, new File(((Uri) crop.getParcelableExtra("output")).getPath()));
        shadowOf(p).receiveResult(crop, Activity.RESULT_OK, null);
        // nickname taken by another user
        ((EditText) p.findViewById(R.id.personal_et_nickName)).setText("大明");
        clickTitleRight(p);
        waitToast(str(R.string.reg_nickName_Err2));
        ((EditText) p.findViewById(R.id.personal_et_nickName)).setText("小明同学");
        p.findViewById(R.id.personal_llyt_sex).performClick();
        click(popup(), str(R.string.sex_woman));
        p.findViewById(R.id.personal_llyt_hometown).performClick();
        popup().getContentView().findViewById(R.id.pick_btn_confirm).performClick();
        String hometown = text(p, R.id.personal_tv_hometown).toString();
        p.findViewById(R.id.personal_tv_tags).performClick();
        Intent labels = shadowOf(p).getNextStartedActivityForResult().intent;
        java.util.ArrayList<String> picked2 = new java.util.ArrayList<String>(java.util.Arrays.asList("川菜", "甜品"));
        shadowOf(p).receiveResult(labels, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectLabels", picked2));
        clickTitleRight(p);
        waitToast("保存成功!");
        assertTrue(p.isFinishing());
        synchronized (me) {
            assertEquals("小明同学", me.info.getNickName());
            assertEquals(1, me.info.getGender());
            assertEquals(hometown, me.info.getHometown());
            assertEquals(picked2, me.info.getInterestListList());
            assertTrue(me.info.getPicUrl(), me.info.getPicUrl().startsWith(server.httpBase() + "/files/"));
        }
    }

    /** The owner changes only the nickname and saves: the age stays and the unset hometown stays empty. */
    @Test
    public void editNicknameOnly() throws Exception {
        World.User me = user("小明");
        me.info.setAge(30);
        logIn(me);
        PersonalProfileActivity p = (PersonalProfileActivity) tap(meTab(), R.id.profile_chpv);
        ((EditText) p.findViewById(R.id.personal_et_nickName)).setText("小明同学");
        clickTitleRight(p);
        waitToast("保存成功!");
        synchronized (me) {
            assertEquals("小明同学", me.info.getNickName());
            assertEquals(30, me.info.getAge());
            assertEquals("", me.info.getHometown());
        }
    }

    /** The head card's score rules open the stand-in's page; the shop card's VIP entry opens its fixed page. */
    @Test
    public void scoreRulesAndVip() throws Exception {
        World.User me = user("小明");
        logIn(me);
        HomeActivity home = meTab();
        WebActivity rules = (WebActivity) tap(home, R.id.profile_btn_rule);
        String url = shadowOf(webView(rules)).getLastLoadedUrl();
        assertEquals(server.httpBase() + "/sollanor/integralDetails.html", url);
        assertTrue(fetch(url).contains("积分规则"));
        // the VIP page is outside: only the intent is checked
        home.findViewById(R.id.profile_ll_getvip).performClick();
        assertEquals("http://m.vendor.example/article/detail-8.html", shadowOf(app()).getNextStartedActivity().getStringExtra("url"));
    }

    /** 我 → settings: clearing the cache deletes the cached pictures, shares, temp files and logs and shows 0M. */
    @Test
    public void clearCache() throws Exception {
        File[] cached = {new File(Constants.cache_pic_dir, "a.jpg"), new File(Constants.share_pics_dir, "b.jpg"),
                new File(Constants.temp_pic_dir, "c.jpg"), new File(Constants.log_dir, "d.log")};
        for (File f : cached) {
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            out.write(new byte[4096]);
            out.close();
        }
        logIn(user("小明"));
        SettingActivity s = settings();
        s.findViewById(R.id.set_llyt_clean).performClick();
        waitFor("the cache cleared", () -> {
            for (File f : cached) {
                if (f.exists()) {
                    return false;
                }
            }
            return "0M".contentEquals(text(s, R.id.set_cache_size));
        });
    }

    /** 我 → settings: a newer version offers the update and downloads it from the stand-in; the newest has nothing to offer. */
    @Test
    public void checkForUpdate() throws Exception {
        logIn(user("小明"));
        SettingActivity s = settings();
        s.findViewById(R.id.set_llyt_update).performClick();
        waitFor("the update popup", () -> popup() != null && popup().isShowing());
        click(popup(), str(R.string.update_pop_up2));
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(Constants.downloadId));
        assertEquals(server.httpBase() + "/download/sollanor-2.9.4.apk", request.getUri().toString());
        // Robolectric's DownloadManager only keeps the request: the file is fetched here as it would be
        assertTrue(fetch(request.getUri().toString()).contains("2.9.4"));

        // the installed version is the newest
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        info.versionCode = 42;
        s.findViewById(R.id.set_llyt_update).performClick();
        waitToast(str(R.string.toast_updateNone));
    }

    /** 我 → 意见反馈: feedback reaches the server and the screen closes; empty feedback is refused. */
    @Test
    public void feedback() throws Exception {
        logIn(user("小明"));
        FeedBackActivity f = (FeedBackActivity) tap(meTab(), R.id.profile_ll_feedback);
        clickTitleRight(f);
        assertEquals(str(R.string.set_feedback_err), toast());
        ((EditText) f.findViewById(R.id.feedback_et_content)).setText("希望增加夜宵专题");
        clickTitleRight(f);
        waitToast(str(R.string.toast_submitSuc));
        assertTrue(f.isFinishing());
        assertEquals(java.util.Collections.singletonList("希望增加夜宵专题"), server.world.get(LoginCommands.class).feedback());
    }

    /** About, reached from the settings, shows the version. */
    @Test
    public void about() throws Exception {
        logIn(user("小明"));
        Activity about = tap(settings(), R.id.set_llyt_about);
        assertEquals(str(R.string.set_about_version, "2.9.3"), text(about, R.id.about_tv_version).toString());
    }

    /** 我 → settings → About: six quick taps on the logo switch to R.array.test, log out and restart at the guide. */
    @Test
    public void switchServer() throws Exception {
        World.User me = user("小明");
        logIn(me);
        AboutActivity about = (AboutActivity) tap(settings(), R.id.set_llyt_about);
        View logo = about.findViewById(R.id.icon_logo);
        for (int i = 0; i < 5; i++) {
            logo.performClick();
        }
        assertNull(shadowOf(app()).getNextStartedActivity());
        logo.performClick();
        String[] test = app().getResources().getStringArray(R.array.test);
        assertEquals(test[0], ServerConfig.ip);
        assertEquals((int) Integer.valueOf(test[1]), ServerConfig.shortcon_port);
        assertEquals((int) Integer.valueOf(test[2]), ServerConfig.longcon_port);
        assertEquals((int) Integer.valueOf(test[3]), ServerConfig.pic_port);
        assertFalse(Profile.isLogin(app()));
        assertNotNull(started(SplashActivity.class));
        assertTrue(about.isFinishing());
        boolean sent = false;
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            sent |= HomeActivity.ACTION_LOGOUT.equals(i.getAction());
        }
        assertTrue(sent);
    }

    /** 我 → 设置. */
    private SettingActivity settings() throws Exception {
        return (SettingActivity) tap(meTab(), R.id.profile_ll_setting);
    }

    private static CharSequence text(Activity a, int id) {
        TextView v = (TextView) a.findViewById(id);
        return v == null ? "" : v.getText();
    }

    private static PopupWindow popup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    private static void click(PopupWindow popup, String text) {
        View v = find(popup.getContentView(), text);
        assertNotNull(text, v);
        v.performClick();
    }

    private static android.webkit.WebView webView(Activity a) {
        return find(a.getWindow().getDecorView(), android.webkit.WebView.class);
    }

    private static File picture(String name) throws Exception {
        File f = new File(app().getCacheDir(), name);
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xFFCC6633);
        FileOutputStream out = new FileOutputStream(f);
        bm.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f;
    }

    private static void copy(File from, File to) throws Exception {
        to.getParentFile().mkdirs();
        java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
