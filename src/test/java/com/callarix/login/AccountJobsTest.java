package com.callarix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.WebActivity;
import com.callarix.app.login.EditProfileActivity;
import com.callarix.app.login.FindPwdActivity;
import com.callarix.app.login.LoginActivity;
import com.callarix.app.login.OtherLoginActivity;
import com.callarix.app.login.RegActivity;
import com.callarix.app.login.ResetPwdActivity;
import com.callarix.app.main.HomeActivity;
import com.callarix.config.Profile;
import com.callarix.event.ReLoginEvent;
import com.callarix.net.request.user.LoginTokenRequest;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.World;

public class AccountJobsTest extends LoginTestSupport {

    private LoginActivity login(String entry) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("entryType", entry);
        return Robolectric.buildActivity(LoginActivity.class, i).setup().get();
    }

    @Test
    public void loginWithPhoneAndPassword() throws Exception {
        World.User u = serverUser("13812345678", "abc123", "阿吃");
        LoginActivity a = login("entry_splash");
        type(a, R.id.login_et_inputPhone, "13812345678");
        type(a, R.id.login_et_inputPwd, "abc123");
        clickTitleRight(a);
        waitStarted(HomeActivity.class);
        assertTrue(Profile.isLogin(a));
        assertEquals(u.id, Profile.getUserId(a));
    }

    @Test
    public void loginOfIncompleteProfileGoesToEditProfile() throws Exception {
        serverUser("13812345679", "abc123", null);
        LoginActivity a = login("entry_splash");
        type(a, R.id.login_et_inputPhone, "13812345679");
        type(a, R.id.login_et_inputPwd, "abc123");
        clickTitleRight(a);
        waitStarted(EditProfileActivity.class);
    }

    @Test
    public void loginErrors() throws Exception {
        serverUser("13812345670", "abc123", "阿吃");
        LoginActivity a = login("entry_splash");
        clickTitleRight(a);
        waitToast(R.string.toast_errPhoneEmpty2);
        type(a, R.id.login_et_inputPhone, "13900000000");
        type(a, R.id.login_et_inputPwd, "abc123");
        clickTitleRight(a);
        waitToast(R.string.toast_errNoMobileno);
        type(a, R.id.login_et_inputPhone, "13812345670");
        type(a, R.id.login_et_inputPwd, "wrong1");
        clickTitleRight(a);
        waitToast(R.string.toast_errPass);
        assertFalse(Profile.isLogin(a));
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        final RegActivity a = Robolectric.buildActivity(RegActivity.class,
                new Intent().putExtra("entryType", "entry_splash")).setup().get();
        type(a, R.id.reg_et_inputPhone, "13712345678");
        click(a, R.id.reg_btn_getVerify);
        waitToast(R.string.verify_sms_has_send);
        waitFor("countdown", () -> ((Button) a.findViewById(R.id.reg_btn_getVerify)).getText().toString().endsWith("秒后重发"));
        String code = logins().smsCode("13712345678");
        String wrong = code.equals("0000") ? "1111" : "0000";
        type(a, R.id.reg_et_inputVerify, wrong);
        type(a, R.id.reg_et_inputPwd, "abc123");
        type(a, R.id.reg_et_inputPwd2, "abc123");
        clickTitleRight(a);
        waitToast(R.string.reg_inputVerify_err);
        type(a, R.id.reg_et_inputVerify, code);
        clickTitleRight(a);
        Intent next = waitStarted(EditProfileActivity.class);
        assertEquals("entry_splash", next.getStringExtra("entryType"));
        assertTrue(Profile.isLogin(a));
    }

    @Test
    public void registerErrors() throws Exception {
        serverUser("13712345679", "abc123", "阿吃");
        RegActivity a = Robolectric.buildActivity(RegActivity.class,
                new Intent().putExtra("entryType", "entry_splash")).setup().get();
        clickTitleRight(a);
        waitToast(R.string.reg_inputPhone_hint);
        type(a, R.id.reg_et_inputPhone, "13712345679");
        waitToast(R.string.reg_checkPhoneHas_err);
        click(a, R.id.reg_btn_getVerify);
        waitToast(R.string.verify_sms_has_send);
        type(a, R.id.reg_et_inputVerify, logins().smsCode("13712345679"));
        type(a, R.id.reg_et_inputPwd, "abc123");
        type(a, R.id.reg_et_inputPwd2, "abc124");
        clickTitleRight(a);
        waitToast(R.string.reg_inputPwd2_error);
        type(a, R.id.reg_et_inputPwd2, "abc123");
        clickTitleRight(a);
        waitToast(R.string.reg_checkPhoneHas_err);
    }

    @Test
    public void userAgreement() throws Exception {
        RegActivity a = Robolectric.buildActivity(RegActivity.class,
                new Intent().putExtra("entryType", "entry_splash")).setup().get();
        click(a, R.id.reg_btn_protocol);
        Intent web = waitStarted(WebActivity.class);
        assertTrue(web.toUri(0), web.toUri(0).contains("user_protocol.htm"));
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        serverUser("13612345678", "abc123", "阿吃");
        LoginActivity login = login("entry_splash");
        click(login, R.id.login_btn_findPwd);
        waitStarted(FindPwdActivity.class);
        final FindPwdActivity a = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        type(a, R.id.findPwd_et_phone, "13612345678");
        waitFor("next enabled", () -> a.findViewById(R.id.right_item).isEnabled());
        click(a, R.id.findPwd_btn_getVerify);
        waitToast(R.string.verify_sms_has_send);
        type(a, R.id.findPwd_et_inputVerify, logins().smsCode("13612345678"));
        clickTitleRight(a);
        Intent reset = waitStarted(ResetPwdActivity.class);
        ResetPwdActivity r = Robolectric.buildActivity(ResetPwdActivity.class, reset).setup().get();
        type(r, R.id.findPwd_et_pwd, "new123");
        type(r, R.id.findPwd_et_pwd2, "new123");
        clickTitleRight(r);
        waitToast(R.string.findPwd_t_success);
        assertTrue(r.isFinishing());
        LoginActivity again = login("entry_splash");
        type(again, R.id.login_et_inputPhone, "13612345678");
        type(again, R.id.login_et_inputPwd, "new123");
        clickTitleRight(again);
        waitStarted(HomeActivity.class);
    }

    @Test
    public void unknownNumberInFindPassword() throws Exception {
        FindPwdActivity a = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        type(a, R.id.findPwd_et_phone, "13612340000");
        waitToast(R.string.toast_errNoMobileno);
        assertFalse(a.findViewById(R.id.right_item).isEnabled());
    }

    @Test
    public void loginGate() throws Exception {
        OtherLoginActivity a = Robolectric.buildActivity(OtherLoginActivity.class).setup().get();
        click(a, R.id.ologin_btn_login);
        assertEquals("entry_other", waitStarted(LoginActivity.class).getStringExtra("entryType"));
        assertTrue(a.isFinishing());
        OtherLoginActivity b = Robolectric.buildActivity(OtherLoginActivity.class).setup().get();
        click(b, R.id.ologin_btn_reg);
        assertEquals("entry_other", waitStarted(RegActivity.class).getStringExtra("entryType"));
    }

    @Test
    public void logout() throws Exception {
        World.User u = serverUser("13512345678", "abc123", "阿吃");
        LoginActivity a = login("entry_other");
        type(a, R.id.login_et_inputPhone, "13512345678");
        type(a, R.id.login_et_inputPwd, "abc123");
        clickTitleRight(a);
        waitFor("login", () -> Profile.isLogin(a) && !Profile.getToken().isEmpty());
        final String token = Profile.getToken();
        SollaNorApplication.logout();
        assertFalse(Profile.isLogin(a));
        assertEquals(-1, Profile.getUserId(a));
        // the server dropped the token (112): logging in with it again is refused and logs out (ReLoginEvent)
        waitFor("the server dropping the token", () -> server.userOf(token) == null);
        final ReLoginSubscriber subscriber = new ReLoginSubscriber();
        EventBus.getDefault().register(subscriber);
        try {
            Profile.setToken(token);
            Profile.setCurUserId(a, u.id);
            SollaNorApplication.getRequestQueue().add(new LoginTokenRequest());
            waitFor("refused token", () -> subscriber.received);
            assertEquals("", Profile.getToken());
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static class ReLoginSubscriber {
        volatile boolean received;

        public void onEvent(ReLoginEvent e) {
            received = true;
        }
    }
}
