package com.callarix.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.callarix.R;
import com.callarix.app.login.EditProfileActivity;
import com.callarix.app.login.LoginActivity;
import com.callarix.app.login.OtherLoginActivity;
import com.callarix.app.login.RegActivity;
import com.callarix.app.login.SplashActivity;
import com.callarix.app.login.StartingActivity;
import com.callarix.app.main.HomeActivity;
import com.callarix.net.util.HexUtil;
import com.callarix.net.util.MD5Util;
import com.callarix.testing.AppTestBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;



import standin.LoginCommands;
import standin.World;

/**
 * Helpers of the login-area job tests: the walks from the launcher to the login screens, server-side accounts, typing,
 * the title bar, toasts, started screens.
 */
public abstract class LoginTestSupport extends AppTestBase {

    /** The launcher on a first start (no token yet): StartingActivity opens the guide. */
    protected SplashActivity openGuide() throws Exception {
        Robolectric.buildActivity(StartingActivity.class).setup();
        return (SplashActivity) next();
    }

    /** The guide's 手机号登录. */
    protected LoginActivity openLogin() throws Exception {
        click(openGuide(), R.id.phone_login);
        return (LoginActivity) next();
    }

    /** The guide's 注册. */
    protected RegActivity openReg() throws Exception {
        click(openGuide(), R.id.register);
        return (RegActivity) next();
    }

    /** Registers the number from the guide with the SMS code the server sent; answers the profile screen that follows. */
    protected EditProfileActivity register(String mobile) throws Exception {
        RegActivity a = openReg();
        type(a, R.id.reg_et_inputPhone, mobile);
        click(a, R.id.reg_btn_getVerify);
        waitToast(R.string.verify_sms_has_send);
        type(a, R.id.reg_et_inputVerify, logins().smsCode(mobile));
        type(a, R.id.reg_et_inputPwd, "abc123");
        type(a, R.id.reg_et_inputPwd2, "abc123");
        clickTitleRight(a);
        return (EditProfileActivity) next();
    }

    /** Taps the 我 tab on Home. */
    protected static void tapMeTab(HomeActivity home) {
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(4).performClick();
    }

    /** A guest on Home taps the 我 tab: the login gate. */
    protected OtherLoginActivity openGate(HomeActivity home) throws Exception {
        tapMeTab(home);
        return (OtherLoginActivity) next();
    }

    /** The stand-in's user with the phone number. */
    protected World.User byMobile(String mobile) {
        for (World.User u : server.world.users()) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        throw new AssertionError("no user with " + mobile);
    }

    protected LoginCommands logins() {
        return server.world.get(LoginCommands.class);
    }

    /** A user registered on the stand-in server with a phone and password (as the app sends it: hex MD5). */
    protected World.User serverUser(String mobile, String password, String nickName) {
        World.User u = server.world.newUser();
        u.mobile = mobile;
        u.passwordHex = HexUtil.byte2HexStr(MD5Util.StringToMD5(password));
        if (nickName != null) {
            u.info.setNickName(nickName).setGender(0).setPicUrl("http://127.0.0.1/p.jpg").addInterestList("川菜");
        }
        return u;
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (!v.performClick()) {
            throw new AssertionError("nothing handled the click on " + a.getResources().getResourceEntryName(id));
        }
    }

    /** The title bar's right action ("完成"/"下一步"). */
    protected static void clickTitleRight(Activity a) {
        click(a, R.id.right_item);
    }

    protected static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Waits until the latest toast shows the string. */
    protected static void waitToast(final int id) throws Exception {
        try {
            waitFor("toast " + str(id), () -> str(id).equals(toast()));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", latest toast: " + toast());
        }
    }

    /** Waits for the next started activity of the class and answers its intent. */
    protected static Intent waitStarted(final Class<?> cls) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor("start of " + cls.getSimpleName(), () -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
