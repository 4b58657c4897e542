package com.callarix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.PopupWindow;

import com.callarix.R;
import com.callarix.app.WebActivity;
import com.callarix.app.login.EditProfileActivity;
import com.callarix.app.login.FindPwdActivity;
import com.callarix.app.login.LoginActivity;
import com.callarix.app.login.OtherLoginActivity;
import com.callarix.app.login.RegActivity;
import com.callarix.app.login.ResetPwdActivity;
import com.callarix.app.main.HomeActivity;
import com.callarix.app.user.SettingActivity;
import com.callarix.config.Profile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.World;

public class AccountJobsTest extends LoginTestSupport {

    // phone login from the guide opens Home (and the XG token upload)
    @Test
    public void loginWithPhoneAndPassword() throws Exception {
        World.User u = serverUser("13812345678", "abc123", "阿吃");
        LoginActivity a = openLogin();
        type(a, R.id.login_et_inputPhone, "13812345678");
        type(a, R.id.login_et_inputPwd, "abc123");
        clickTitleRight(a);
        assertTrue(next() instanceof HomeActivity);
        assertTrue(Profile.isLogin(a));
        assertEquals(u.id, Profile.getUserId(a));
        waitFor("xg token of the user", () -> u.xgToken != null);
    }

    // empty number, unknown number (104), wrong password (105); a user without a profile goes on to EditProfile
    @Test
    public void loginErrors() throws Exception {
        serverUser("13812345670", "abc123", "阿吃");
        serverUser("13812345679", "abc123", null);
        LoginActivity a = openLogin();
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
        type(a, R.id.login_et_inputPhone, "13812345679");
        type(a, R.id.login_et_inputPwd, "abc123");
        clickTitleRight(a);
        assertTrue(next() instanceof EditProfileActivity);
    }

    // registration from the guide: SMS code with countdown, a wrong code (101), then EditProfile
    @Test
    public void registerWithSmsCode() throws Exception {
        final RegActivity a = openReg();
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
        Activity next = next();
        assertTrue(next instanceof EditProfileActivity);
        assertEquals("entry_splash", next.getIntent().getStringExtra("entryType"));
        assertTrue(Profile.isLogin(a));
        assertEquals(byMobile("13712345678").id, Profile.getUserId(a));
    }

    // no number, a number already registered (114, then 103), passwords that differ
    @Test
    public void registerErrors() throws Exception {
        serverUser("13712345679", "abc123", "阿吃");
        RegActivity a = openReg();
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

    // the agreement link on the registration screen opens the agreement page
    @Test
    public void userAgreement() throws Exception {
        click(openReg(), R.id.reg_btn_protocol);
        Activity web = next();
        assertTrue(web instanceof WebActivity);
        assertTrue(web.getIntent().toUri(0), web.getIntent().toUri(0).contains("user_protocol.htm"));
    }

    // 忘记密码 on the login screen: code, new password, then the login with it
    @Test
    public void resetForgottenPassword() throws Exception {
        serverUser("13612345678", "abc123", "阿吃");
        LoginActivity login = openLogin();
        click(login, R.id.login_btn_findPwd);
        final FindPwdActivity a = (FindPwdActivity) next();
        type(a, R.id.findPwd_et_phone, "13612345678");
        waitFor("next enabled", () -> a.findViewById(R.id.right_item).isEnabled());
        click(a, R.id.findPwd_btn_getVerify);
        waitToast(R.string.verify_sms_has_send);
        type(a, R.id.findPwd_et_inputVerify, logins().smsCode("13612345678"));
        clickTitleRight(a);
        ResetPwdActivity r = (ResetPwdActivity) next();
        type(r, R.id.findPwd_et_pwd, "new123");
        type(r, R.id.findPwd_et_pwd2, "new123");
        clickTitleRight(r);
        waitToast(R.string.findPwd_t_success);
        assertTrue(r.isFinishing());
        type(login, R.id.login_et_inputPhone, "13612345678");
        type(login, R.id.login_et_inputPwd, "new123");
        clickTitleRight(login);
        assertTrue(next() instanceof HomeActivity);
    }

    // an unknown number gets a toast and no way on
    @Test
    public void unknownNumberInFindPassword() throws Exception {
        click(openLogin(), R.id.login_btn_findPwd);
        FindPwdActivity a = (FindPwdActivity) next();
        type(a, R.id.findPwd_et_phone, "13612340000");
        waitToast(R.string.toast_errNoMobileno);
        assertFalse(a.findViewById(R.id.right_item).isEnabled());
    }

    // a guest taps 我 on Home: the gate offers registration and login; the login closes back to Home
    @Test
    public void loginGate() throws Exception {
        serverUser("13512345670", "abc123", "阿吃");
        HomeActivity home = launch();
        OtherLoginActivity gate = openGate(home);
        click(gate, R.id.ologin_btn_reg);
        Activity reg = next();
        assertTrue(reg instanceof RegActivity);
        assertEquals("entry_other", reg.getIntent().getStringExtra("entryType"));
        assertTrue(gate.isFinishing());
        click(openGate(home), R.id.ologin_btn_login);
        final LoginActivity login = (LoginActivity) next();
        assertEquals("entry_other", login.getIntent().getStringExtra("entryType"));
        type(login, R.id.login_et_inputPhone, "13512345670");
        type(login, R.id.login_et_inputPwd, "abc123");
        clickTitleRight(login);
        waitFor("login closed", login::isFinishing);
        assertTrue(Profile.isLogin(login));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // 我 → settings → 退出登录 logs out on the server and the phone and returns to Home's 首页
    @Test
    public void logout() throws Exception {
        World.User u = logIn(user("阿吃"));
        final String token = Profile.getToken();
        final HomeActivity home = launch();
        tapMeTab(home);
        waitFor("the user centre", () -> home.findViewById(R.id.profile_ll_setting) != null);
        home.findViewById(R.id.profile_ll_setting).performClick();
        SettingActivity settings = (SettingActivity) next();
        click(settings, R.id.set_llyt_account);
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        find(confirm.getContentView(), str(R.string.set_logout)).performClick();
        Activity back = next();
        assertTrue(back instanceof HomeActivity);
        assertEquals("首页", back.getIntent().getStringExtra("tab"));
        assertFalse(Profile.isLogin(home));
        assertEquals(-1, Profile.getUserId(home));
        waitFor("the server dropping the token", () -> server.userOf(token) == null);
    }
}
