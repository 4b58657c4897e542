package com.callarix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.callarix.R;
import com.callarix.app.login.EditProfileActivity;
import com.callarix.app.login.LoginActivity;
import com.callarix.app.login.SelectLabelsActivity;
import com.callarix.app.main.HomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import standin.World;

public class ProfileJobsTest extends LoginTestSupport {

    private static void writeJpeg(File file) throws Exception {
        Bitmap bm = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    private static void clickInPopup(int id) {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        p.getContentView().findViewById(id).performClick();
    }

    /** Takes the avatar as the app does: camera into the temp file, then the system crop into a new one. */
    private static void takeAvatar(EditProfileActivity a) throws Exception {
        click(a, R.id.reg_iv_headPic);
        clickInPopup(R.id.pop_btn_select1); // 拍照
        ShadowActivity sa = shadowOf(a);
        ShadowActivity.IntentForResult camera = sa.getNextStartedActivityForResult();
        sa.getNextStartedActivity(); // the same start, which the camera would take
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        writeJpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        sa.receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
        sa.getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        writeJpeg(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()));
        sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    /** Registers from the guide and completes the profile: answers the interest-tag screen that follows. */
    private SelectLabelsActivity completeProfile(String mobile) throws Exception {
        EditProfileActivity a = register(mobile);
        World.User u = byMobile(mobile);
        clickTitleRight(a);
        waitToast(R.string.reg_headpic_err);
        takeAvatar(a);
        type(a, R.id.reg_et_nickName, "小吃货");
        click(a, R.id.reg_llyt_sex);
        clickInPopup(R.id.pop_btn_do); // 男
        click(a, R.id.reg_llyt_hometown);
        clickInPopup(R.id.pick_btn_confirm);
        click(a, R.id.reg_llyt_live);
        clickInPopup(R.id.pick_btn_confirm);
        clickTitleRight(a);
        SelectLabelsActivity next = (SelectLabelsActivity) next();
        assertEquals("小吃货", u.info.getNickName());
        assertTrue(u.info.getPicUrl(), u.info.getPicUrl().startsWith(server.httpBase() + "/files/"));
        assertEquals(0, u.info.getGender());
        assertFalse(u.info.getHometown().isEmpty());
        return next;
    }

    // after registering, the user sets avatar, nickname, sex, hometown and residence
    @Test
    public void completeProfileAfterSignUp() throws Exception {
        completeProfile("13312345678");
    }

    // a nickname someone else has is refused (113)
    @Test
    public void nicknameAlreadyUsed() throws Exception {
        serverUser("13312340000", "abc123", "小吃货");
        EditProfileActivity a = register("13312345679");
        takeAvatar(a);
        type(a, R.id.reg_et_nickName, "小吃货");
        click(a, R.id.reg_llyt_sex);
        clickInPopup(R.id.pop_btn_cancel); // 女
        click(a, R.id.reg_llyt_hometown);
        clickInPopup(R.id.pick_btn_confirm);
        click(a, R.id.reg_llyt_live);
        clickInPopup(R.id.pick_btn_confirm);
        clickTitleRight(a);
        waitToast(R.string.reg_nickName_Err2);
        assertTrue(byMobile("13312345679").info.getNickName().isEmpty());
    }

    // a user whose profile lacks the sex logs in and completes it; the stored areas go back as they were
    @Test
    public void completeStoredProfileKeepsAreas() throws Exception {
        World.User u = serverUser("13312345676", "abc123", "小吃货");
        u.info.setGender(-1).setHometown("北京 海淀").setResidence("北京 朝阳");
        LoginActivity login = openLogin();
        type(login, R.id.login_et_inputPhone, "13312345676");
        type(login, R.id.login_et_inputPwd, "abc123");
        clickTitleRight(login);
        EditProfileActivity a = (EditProfileActivity) next();
        click(a, R.id.reg_llyt_sex);
        clickInPopup(R.id.pop_btn_do); // 男
        clickTitleRight(a);
        assertTrue(next() instanceof SelectLabelsActivity);
        assertEquals("北京 海淀", u.info.getHometown());
        assertEquals("北京 朝阳", u.info.getResidence());
    }

    // at least one interest tag, then Home
    @Test
    public void chooseInterestTags() throws Exception {
        SelectLabelsActivity a = completeProfile("13312345677");
        World.User u = byMobile("13312345677");
        final GridView grid = (GridView) a.findViewById(R.id.reg_gv_preferences);
        waitFor("tags", () -> grid.getAdapter().getCount() > 0);
        clickTitleRight(a);
        waitToast(R.string.reg_step3_selectErr);
        View cell = grid.getAdapter().getView(0, null, grid);
        cell.findViewById(R.id.iReg_iv_type).performClick();
        clickTitleRight(a);
        assertTrue(next() instanceof HomeActivity);
        assertEquals(1, u.info.getInterestListCount());
        assertEquals("小吃货", u.info.getNickName());
    }
}
