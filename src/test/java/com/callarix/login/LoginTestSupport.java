package com.callarix.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.callarix.R;
import com.callarix.net.util.HexUtil;
import com.callarix.net.util.MD5Util;
import com.callarix.testing.AppTestBase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import standin.LoginCommands;
import standin.World;

/** Helpers of the login-area job tests: server-side accounts, typing, the title bar, toasts, started screens. */
public abstract class LoginTestSupport extends AppTestBase {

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

    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        if (t.getView() != null) {
            TextView tv = (TextView) t.getView().findViewById(R.id.toast_tv);
            if (tv != null) {
                return tv.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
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
