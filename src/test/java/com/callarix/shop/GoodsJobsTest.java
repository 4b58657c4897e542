package com.callarix.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.callarix.R;
import com.callarix.app.login.EditProfileActivity;
import com.callarix.app.login.OtherLoginActivity;
import com.callarix.app.login.RegActivity;
import com.callarix.app.login.SelectLabelsActivity;
import com.callarix.app.login.StartingActivity;
import com.callarix.app.main.HomeActivity;
import com.callarix.app.orders.goods.CartActivity;
import com.callarix.app.user.GuestUserCenterActivity;
import com.callarix.app.welfare.WelfareBrightFragment;
import com.callarix.app.welfare.WelfareDetailActivity;
import com.callarix.app.welfare.card.WelfareCommentCard;
import com.callarix.app.widget.shopmultis.MultiContentView;
import com.callarix.pb.SollanorMall;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.Arrays;

import standin.LoginCommands;
import standin.World;

/** The shop tab, a product's page, its reviews and combo notes, cart, collect, share, "buy now". */
public class GoodsJobsTest extends ShopJobsBase {

    /** The 商城 tab lists the goods of both merchants, with the cart badge. */
    @Test
    public void browseGoods() throws Exception {
        addToCart(buyer(), NOUGAT);
        HomeActivity home = shopTab();
        ListView goods = goods(home);
        waitFor("the goods", () -> rowTexts(goods).containsAll(Arrays.asList("云南古树普洱茶饼 357g", "手工花生牛轧糖 200g",
                "阳澄湖大闸蟹礼盒 8只装", "老码头双人火锅套餐", "川味香肠 500g")));
        assertTrue(rowTexts(goods).contains("￥398"));
        waitFor("the cart badge", () -> home.findViewById(R.id.count).getVisibility() == View.VISIBLE);
    }

    /** A new account's sign-up coupons are announced once when the shop tab first shows. */
    @Test
    public void signUpGift() throws Exception {
        HomeActivity home = signUp();
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        waitFor("the gift dialog", () -> ShadowDialog.getShownDialogs().stream().anyMatch(s -> s.findViewById(R.id.okBtn) != null));
        Dialog d = ShadowDialog.getShownDialogs().stream().filter(s -> s.findViewById(R.id.okBtn) != null).findFirst().get();
        assertEquals(str(R.string.giftval_dialog_title, 20), text(d.getWindow().getDecorView(), R.id.title));
        d.findViewById(R.id.okBtn).performClick();
        assertFalse(d.isShowing());
        assertEquals(0, home.giftVal);
    }

    /** The launcher's guide → 注册 → code and password → profile with a photo → a tag: the home screen it opens. */
    private HomeActivity signUp() throws Exception {
        Robolectric.buildActivity(StartingActivity.class).setup();
        next().findViewById(R.id.register).performClick();
        RegActivity reg = (RegActivity) open(started(RegActivity.class));
        ((EditText) reg.findViewById(R.id.reg_et_inputPhone)).setText("13712345678");
        reg.findViewById(R.id.reg_btn_getVerify).performClick();
        waitFor("the SMS code", () -> server.world.get(LoginCommands.class).smsCode("13712345678") != null);
        ((EditText) reg.findViewById(R.id.reg_et_inputVerify)).setText(server.world.get(LoginCommands.class).smsCode("13712345678"));
        ((EditText) reg.findViewById(R.id.reg_et_inputPwd)).setText("abc123");
        ((EditText) reg.findViewById(R.id.reg_et_inputPwd2)).setText("abc123");
        clickTitleRight(reg);
        EditProfileActivity profile = (EditProfileActivity) open(started(EditProfileActivity.class));
        profile.findViewById(R.id.reg_iv_headPic).performClick();
        popupClick(R.id.pop_btn_select1); // 拍照, then the system's crop
        for (String extra : new String[] {MediaStore.EXTRA_OUTPUT, "output"}) {
            Intent asked = shadowOf(profile).getNextStartedActivityForResult().intent;
            Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(((Uri) asked.getParcelableExtra(extra)).getPath())) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(profile).receiveResult(asked, Activity.RESULT_OK, new Intent());
        }
        ((EditText) profile.findViewById(R.id.reg_et_nickName)).setText("新吃货");
        profile.findViewById(R.id.reg_llyt_sex).performClick();
        popupClick(R.id.pop_btn_do);
        profile.findViewById(R.id.reg_llyt_hometown).performClick();
        popupClick(R.id.pick_btn_confirm);
        profile.findViewById(R.id.reg_llyt_live).performClick();
        popupClick(R.id.pick_btn_confirm);
        clickTitleRight(profile);
        SelectLabelsActivity labels = (SelectLabelsActivity) open(started(SelectLabelsActivity.class));
        GridView tags = (GridView) labels.findViewById(R.id.reg_gv_preferences);
        waitFor("the tags", () -> tags.getAdapter().getCount() > 0);
        tags.getAdapter().getView(0, null, tags).findViewById(R.id.iReg_iv_type).performClick();
        clickTitleRight(labels);
        return (HomeActivity) open(started(HomeActivity.class));
    }

    private static void popupClick(int id) {
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** A product's row opens its page: price, discount, stock, merchant and the goods notice. */
    @Test
    public void openProduct() throws Exception {
        WelfareDetailActivity d = openProduct(NOUGAT);
        assertEquals("￥29", text(d.getWindow().getDecorView(), R.id.agio_price));
        assertEquals("￥39", text(d.getWindow().getDecorView(), R.id.origin_price));
        assertTrue(texts(d).containsAll(Arrays.asList("手工花生牛轧糖 200g", "(7.4折)", "不粘牙，奶香足",
                str(R.string.stock_number_less, 3), "云岭茶庄")));
        d.findViewById(R.id.tab_notice).performClick();
        waitFor("the notice", () -> texts(d).contains("含花生和奶制品，过敏者慎食。"));
    }

    /** The reviews under 晒单; a reviewer's avatar opens their page. */
    @Test
    public void productReviews() throws Exception {
        WelfareDetailActivity d = openProduct(CRABS);
        ListView[] reviews = new ListView[1];
        waitFor("the review", () -> {
            for (Fragment f : d.getSupportFragmentManager().getFragments()) {
                if (f instanceof WelfareBrightFragment && f.getView() != null) {
                    reviews[0] = list(f.getView());
                }
            }
            return reviews[0] != null && card(reviews[0], WelfareCommentCard.class, 0) != null;
        });
        View review = row(reviews[0], WelfareCommentCard.class, 0);
        assertTrue(texts(review).containsAll(Arrays.asList("螃蟹终结者", "个头很大，膏满黄肥。")));
        review.findViewById(R.id.head).performClick();
        long reviewer = started(GuestUserCenterActivity.class).getLongExtra("userId", 0);
        assertEquals("螃蟹终结者", server.world.user(reviewer).info.getNickName());
    }

    /** A combo's notes: the restaurant, hours and rules; its phone calls, its name opens a map. */
    @Test
    public void comboNotes() throws Exception {
        WelfareDetailActivity d = openProduct(HOTPOT);
        d.findViewById(R.id.tab_notice).performClick();
        waitFor("the notes", () -> texts(d).containsAll(Arrays.asList("老码头火锅(三里屯店)", "朝阳区三里屯路19号院3号楼",
                "010-64150001", "11:00-14:00 17:00-23:00 ", "到店出示订单即可使用，每桌限用一份。")));
        // the notes, not scrolled, let a pull go back up to the product
        assertTrue(((MultiContentView) ReflectionHelpers.getField(d, "contentView")).isIntercepted());
        find(d, "010-64150001").performClick();
        PopupWindow phones = shadowOf(app()).getLatestPopupWindow();
        find(phones.getContentView(), "010-64150001").performClick();
        assertEquals("tel:010-64150001", shadowOf(app()).getNextStartedActivity().getDataString());
        find(d, "老码头火锅(三里屯店)").performClick();
        // no map app on this device: the web map at the restaurant's position
        String map = shadowOf(app()).getNextStartedActivity().getDataString();
        assertTrue(map, map.contains("39.9339,116.4551"));
    }

    /** 加入购物车 adds one piece, a second tap makes it two. */
    @Test
    public void addToCart() throws Exception {
        World.User me = buyer();
        WelfareDetailActivity d = openProduct(PUER);
        d.findViewById(R.id.cartBtn).performClick();
        waitToast(str(R.string.add_cart_success));
        assertEquals(1, (int) serverCart(me).get(PUER));
        assertEquals(View.VISIBLE, d.findViewById(R.id.notifyIcon).getVisibility());
        ShadowToast.reset();
        d.findViewById(R.id.cartBtn).performClick();
        waitToast(str(R.string.add_cart_success));
        assertEquals(2, (int) serverCart(me).get(PUER));
        cartIcon(d).performClick();
        started(CartActivity.class);
    }

    private static View cartIcon(WelfareDetailActivity d) {
        return (View) d.findViewById(R.id.cart_view).getParent();
    }

    /** Logged out, the cart, collecting, inviting and sharing lead to the login screen instead. */
    @Test
    public void loggedOutGate() throws Exception {
        WelfareDetailActivity d = openProduct(PUER);
        for (int id : new int[] {R.id.cartBtn, R.id.collectBtn, R.id.coupon_btn}) {
            d.findViewById(id).performClick();
            started(OtherLoginActivity.class);
        }
        cartIcon(d).performClick();
        started(OtherLoginActivity.class);
        clickTitleRight(d);
        started(OtherLoginActivity.class);
    }

    /** Collecting and uncollecting a product. */
    @Test
    public void collectProduct() throws Exception {
        World.User me = buyer();
        WelfareDetailActivity d = openProduct(PUER);
        android.widget.CheckBox collect = (android.widget.CheckBox) d.findViewById(R.id.collectBtn);
        collect.performClick();
        waitFor("collected", () -> collect.isEnabled());
        assertTrue(collect.isChecked());
        assertTrue(collected(me, PUER));
        collect.performClick();
        waitFor("uncollected", () -> collect.isEnabled());
        assertFalse(collect.isChecked());
        assertFalse(collected(me, PUER));
    }

    private boolean collected(World.User u, long proId) throws Exception {
        send(u, 502, SollanorMall.CSGetProductDetail.newBuilder().setProId(proId).build(),
                SollanorMall.SCGetProductDetailRet.getDefaultInstance());
        return ((SollanorMall.SCGetProductDetailRet) reply).getProduct().getIsCurUserCollected();
    }

    /** Sharing the product, and inviting friends for a coupon, each through the share sheet. */
    @Test
    public void shareAndInvite() throws Exception {
        buyer();
        WelfareDetailActivity d = openProduct(PUER);
        clickTitleRight(d);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(str(R.string.share_to)));
        share();
        ShadowToast.reset();
        d.findViewById(R.id.coupon_btn).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(str(R.string.invite_friend_share_title)));
        share();
    }

    /** The first platform of the sheet: the stand-in platform reports done, and the app says nothing more. */
    private void share() throws Exception {
        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView platforms = (GridView) sheet.findViewById(R.id.key_share_platforms);
        platforms.performItemClick(platforms.getAdapter().getView(0, null, platforms), 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());
        assertNull(toast());
    }

    /** A combo offers 立即购买 instead of the cart, and the button does nothing. */
    @Test
    public void buyNowDoesNothing() throws Exception {
        World.User me = buyer();
        WelfareDetailActivity d = openProduct(HOTPOT);
        assertEquals(View.GONE, d.findViewById(R.id.cartBtn).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.buyBtn).getVisibility());
        while (shadowOf(app()).getNextStartedActivity() != null) {
        }
        d.findViewById(R.id.buyBtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(serverCart(me).isEmpty());
    }
}
