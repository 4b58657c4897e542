package com.callarix.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.callarix.R;
import com.callarix.app.WebActivity;
import com.callarix.app.user.MyGiftActivity;
import com.callarix.app.user.MyWeibiActivity;
import com.callarix.app.user.card.ExpiredGiftCard;
import com.callarix.app.user.card.PhysicalstoreGiftCard;
import com.callarix.app.user.card.UnExpiredGiftCard;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.World;

/** My coupons, activating a code, redeeming in store, the coupon rules, the coin balance. */
public class CouponJobsTest extends ShopJobsBase {

    /** My coupons, as the 我 tab's message card opens them, once the first page arrived. */
    private MyGiftActivity gifts() throws Exception {
        MyGiftActivity g = fromMe(R.id.profile_ll_mygift_certificate, MyGiftActivity.class);
        waitFor("the coupons", () -> !g.getLoadingDialog().isShowing());
        return g;
    }

    /** Types the code and taps 兑换; answers the toast the app shows. */
    private static String activate(MyGiftActivity g, String code) throws Exception {
        int before = ShadowToast.shownToastCount();
        ((EditText) g.findViewById(R.id.exchangeInput)).setText(code);
        g.findViewById(R.id.exchangeBtn).performClick();
        waitFor("the answer to " + code, () -> ShadowToast.shownToastCount() > before);
        return toast();
    }

    private long claim(World.User u, String code) throws Exception {
        send(u, 120, SollanorProto.CSActivationGift.newBuilder().setCode(code).build(),
                SollanorProto.SCActivationGiftRet.getDefaultInstance());
        return ((SollanorProto.SCActivationGiftRet) reply).getUgift().getTStart();
    }

    /** Valid, expired and in-store coupons, each shown as such. */
    @Test
    public void myCoupons() throws Exception {
        World.User me = buyer();
        shop().grantGift(me.id, 10, 1, "全场通用", 30);
        shop().grantGift(me.id, 15, 1, "已过期", -1);
        shop().grantGift(me.id, 30, 2, "老码头火锅到店消费抵30元", 30);
        ListView list = list(gifts(), R.id.list);
        waitFor("the cards", () -> card(list, PhysicalstoreGiftCard.class, 0) != null);
        long valid = serverGifts(me).get(0).getTEnd();
        assertTrue(texts(row(list, UnExpiredGiftCard.class, 0))
                .contains(str(R.string.gift_expired_time_label, PublicUtil.getYMDDate(valid * 1000L))));
        assertNotNull(card(list, ExpiredGiftCard.class, 0));
        assertTrue(texts(row(list, PhysicalstoreGiftCard.class, 0)).contains("老码头火锅到店消费抵30元"));
    }

    /** A code becomes a coupon of the user's, shown in the list; the field is cleared. */
    @Test
    public void activateCode() throws Exception {
        World.User me = buyer();
        MyGiftActivity g = gifts();
        assertEquals(str(R.string.coupon_add_succ, ""), activate(g, "food2016"));
        assertEquals("", ((EditText) g.findViewById(R.id.exchangeInput)).getText().toString());
        waitFor("the coupon", () -> card(list(g, R.id.list), UnExpiredGiftCard.class, 0) != null);
        assertEquals(10, serverGifts(me).get(0).getParvalue());
    }

    /** Each refusal of a code names its reason (307-315). */
    @Test
    public void activationRefusals() throws Exception {
        World.User me = buyer();
        World.User other = user("别人");
        claim(other, "ONEOFF88");
        claim(other, "LASTONE");
        long opens = claim(other, "COMINGSOON");
        MyGiftActivity g = gifts();
        g.findViewById(R.id.exchangeBtn).performClick();
        assertEquals("请输入现金券编号", toast());
        Map<String, String> refusals = new LinkedHashMap<String, String>();
        refusals.put("NOSUCHCODE", str(R.string.coupon_err_not_exists));
        refusals.put("bad code!", str(R.string.coupon_err_codeerr));
        refusals.put("SPRING2015", str(R.string.coupon_err_expired));
        refusals.put("COMINGSOON", str(R.string.coupon_err_notintime, PublicUtil.getYMDDate(opens * 1000L)));
        refusals.put("ONEOFF88", str(R.string.coupon_err_used));
        refusals.put("LASTONE", str(R.string.coupon_err_nomore));
        refusals.put("VIPCARD9", str(R.string.coupon_err_typeerr));
        for (Map.Entry<String, String> r : refusals.entrySet()) {
            assertEquals(r.getKey(), r.getValue(), activate(g, r.getKey()));
        }
        activate(g, "FOOD2016");
        assertEquals(str(R.string.coupon_err_hasgot), activate(g, "FOOD2016"));
        assertEquals(1, serverGifts(me).size());
    }

    /** An in-store coupon is redeemed after confirming, and leaves the list. */
    @Test
    public void redeemInStore() throws Exception {
        World.User me = buyer();
        shop().grantGift(me.id, 30, 2, "老码头火锅到店消费抵30元", 30);
        MyGiftActivity g = gifts();
        ListView list = list(g, R.id.list);
        waitFor("the coupon", () -> card(list, PhysicalstoreGiftCard.class, 0) != null);
        row(list, PhysicalstoreGiftCard.class, 0).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), str(R.string.use_dialog_label)).performClick();
        waitToast(str(R.string.coupon_use_succ));
        waitFor("gone from the list", () -> card(list, PhysicalstoreGiftCard.class, 0) == null);
        assertEquals(2, serverGifts(me).get(0).getStatus());
    }

    /** 310: an in-store coupon not valid yet says from when. */
    @Test
    public void inStoreCouponNotYetValid() throws Exception {
        World.User me = buyer();
        long from = claim(me, "LATERSTORE");
        MyGiftActivity g = gifts();
        ListView list = list(g, R.id.list);
        waitFor("the coupon", () -> card(list, PhysicalstoreGiftCard.class, 0) != null);
        row(list, PhysicalstoreGiftCard.class, 0).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), str(R.string.use_dialog_label)).performClick();
        waitToast(str(R.string.coupon_err_notintime, PublicUtil.getYMDDate(from * 1000L)));
        assertEquals(1, serverGifts(me).get(0).getStatus());
    }

    /** The title's 使用规则 opens the rules page. */
    @Test
    public void couponRules() throws Exception {
        buyer();
        clickTitleRight(gifts());
        WebActivity page = (WebActivity) open(started(WebActivity.class));
        assertEquals("http://php.shop.example/article/couponRule",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** The coin balance in yuan, and the questions and answers about coins. */
    @Test
    public void coinBalance() throws Exception {
        World.User me = buyer();
        shop().addCoins(me.id, 1250);
        MyWeibiActivity w = fromMe(R.id.profile_ll_weibi, MyWeibiActivity.class);
        waitFor("the balance", () -> texts(w).contains("微币余额可抵扣17.5 元"));
        assertTrue(texts(w).containsAll(Arrays.asList(str(R.string.how_to_get_weibi), str(R.string.how_to_get_weibi_answer),
                str(R.string.how_to_use_weibi), str(R.string.which_can_become_essential))));
    }
}
