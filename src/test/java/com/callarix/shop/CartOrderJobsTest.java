package com.callarix.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.callarix.R;
import com.callarix.app.orders.goods.CartActivity;
import com.callarix.app.orders.goods.ConfirmOrderActivity;
import com.callarix.app.orders.goods.EditShipAddressActivity;
import com.callarix.app.orders.goods.OrderDetailForNotPayActivity;
import com.callarix.app.orders.goods.OrderDetialForSuccessActivity;
import com.callarix.app.orders.goods.card.CartGoodsCard;
import com.callarix.app.orders.goods.card.confirmorder.ConsigneesAddressCard;
import com.callarix.app.orders.goods.card.confirmorder.EditConsigneesAddressCard;
import com.callarix.app.orders.goods.card.confirmorder.PayMethodCard;
import com.callarix.app.orders.goods.card.confirmorder.PaySettleCard;
import com.callarix.app.orders.goods.card.confirmorder.UndeliveredGoodsCard;
import com.callarix.app.user.MyGiftActivity;
import com.callarix.app.user.card.UnExpiredGiftCard;
import com.callarix.app.widget.picker.wheel.WheelView;
import com.callarix.config.Profile;
import com.callarix.model.shop.ConsigneesAddress;
import com.callarix.pb.SollanorMall;
import com.callarix.util.ShipAddressUtil;
import com.callarix.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import standin.World;

/** The cart, checking out, the address, a coupon, the pay method and paying; with their error paths. */
public class CartOrderJobsTest extends ShopJobsBase {

    /** The cart, as the 我 tab's shop card opens it, once it shows the titles. */
    private CartActivity cart(String... titles) throws Exception {
        CartActivity c = fromMe(R.id.profile_ll_cart, CartActivity.class);
        waitFor("the cart", () -> list(c, R.id.list).getAdapter().getCount() > 0
                && rowTexts(list(c, R.id.list)).containsAll(Arrays.asList(titles)));
        return c;
    }

    private static String total(Activity cart) {
        return text(cart.findViewById(R.id.bottom_layout), R.id.total_price);
    }

    /** 结算 on the cart: the check-out screen it opens. */
    private static ConfirmOrderActivity settle(CartActivity c) throws Exception {
        c.findViewById(R.id.settle).performClick();
        return (ConfirmOrderActivity) open(started(ConfirmOrderActivity.class));
    }

    /** The user's cart (the 我 tab's shop card), checked out. */
    private ConfirmOrderActivity checkOut() throws Exception {
        return settle(cart());
    }

    private static View cardRow(Activity a, Class<?> type) {
        return row(list(a, R.id.list), type, 0);
    }

    private static String price(Activity confirm) {
        return text(confirm.findViewById(R.id.cardview_pay_bar), R.id.order_price);
    }

    /** The right button of the app's confirm dialog. */
    private static void confirmDialog(String button) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
    }

    /** The cart groups the goods by merchant, with the total (freight included) and the coins to use. */
    @Test
    public void viewCart() throws Exception {
        World.User me = buyer();
        addToCart(me, PUER);
        addToCart(me, CRABS);
        CartActivity c = cart("云岭茶庄", "云南古树普洱茶饼 357g", "鲜味集市", "阳澄湖大闸蟹礼盒 8只装", "￥20");
        assertEquals("￥516", total(c));
        waitFor("the coins", () -> "-￥5".equals(text(c.findViewById(R.id.bottom_layout), R.id.weibi).trim()));
    }

    /** + and − change a line's count, delete (confirmed) removes it; the totals follow. */
    @Test
    public void changeCountAndRemove() throws Exception {
        World.User me = buyer();
        addToCart(me, PUER);
        addToCart(me, CRABS);
        CartActivity c = cart("云南古树普洱茶饼 357g", "阳澄湖大闸蟹礼盒 8只装");
        ListView rows = list(c, R.id.list);
        row(rows, CartGoodsCard.class, 0).findViewById(R.id.add).performClick();
        waitFor("two pieces", () -> "￥614".equals(total(c)));
        assertEquals(2, (int) serverCart(me).get(PUER));
        row(rows, CartGoodsCard.class, 0).findViewById(R.id.minus).performClick();
        waitFor("one piece", () -> "￥516".equals(total(c)));
        row(rows, CartGoodsCard.class, 1).findViewById(R.id.delete).performClick();
        confirmDialog(str(R.string.delete));
        waitFor("the crabs removed", () -> !rowTexts(rows).contains("阳澄湖大闸蟹礼盒 8只装"));
        assertEquals("￥98", total(c));
        assertEquals(Collections.singletonMap(PUER, 1), serverCart(me));
    }

    /** 结算 prices the cart and opens the check-out screen, which asks for an address first. */
    @Test
    public void checkOutAsksForAnAddress() throws Exception {
        World.User me = buyer();
        addToCart(me, PUER);
        ConfirmOrderActivity confirm = settle(cart("云南古树普洱茶饼 357g"));
        assertNotNull(card(list(confirm, R.id.list), EditConsigneesAddressCard.class, 0));
        assertTrue(texts(cardRow(confirm, PaySettleCard.class)).containsAll(Arrays.asList("￥98", "-￥5", "￥93")));
        assertEquals("￥93", price(confirm));
        assertFalse(confirm.findViewById(R.id.pay_btn).isEnabled());
    }

    /** The address typed in with the area picker, then changed (name and district) on the address screen. */
    @Test
    public void address() throws Exception {
        World.User me = buyer();
        addToCart(me, PUER);
        ConfirmOrderActivity confirm = checkOut();
        View form = cardRow(confirm, EditConsigneesAddressCard.class);
        ((EditText) form.findViewById(R.id.edit_consignees_name)).setText("李四");
        ((EditText) form.findViewById(R.id.edit_consignees_phone)).setText("13912345678");
        ((EditText) form.findViewById(R.id.edit_consignees_detial_address)).setText("东直门大街1号");
        form.findViewById(R.id.edit_consignees_address).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pick_btn_confirm).performClick();
        form.findViewById(R.id.save_consignees_address).performClick();
        waitFor("the address card", () -> card(list(confirm, R.id.list), ConsigneesAddressCard.class, 0) != null);
        assertTrue(texts(cardRow(confirm, ConsigneesAddressCard.class)).containsAll(Arrays.asList("李四", "13912345678")));
        // the area's separators are dropped from the shown address, not turned into NULs
        assertEquals("北京市东城区东直门大街1号", text(cardRow(confirm, ConsigneesAddressCard.class), R.id.consignees_address));
        assertTrue(confirm.findViewById(R.id.pay_btn).isEnabled());
        assertEquals("李四", settledAddress(me).getAddressee());

        cardRow(confirm, ConsigneesAddressCard.class).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(confirm).getNextStartedActivityForResult();
        EditShipAddressActivity e = (EditShipAddressActivity) open(edit.intent);
        ((EditText) e.findViewById(R.id.name)).setText("王五");
        e.findViewById(R.id.base_address).performClick();
        View picker = shadowOf(app()).getLatestPopupWindow().getContentView();
        ((WheelView) picker.findViewById(R.id.wheel_view_regin)).scrollToItem(1); // 朝阳区
        // a tap on the wheel keeps its choice
        picker.findViewById(R.id.wheel_view_regin).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        picker.findViewById(R.id.pick_btn_confirm).performClick();
        clickTitleRight(e);
        waitFor("saved", e::isFinishing);
        ConsigneesAddress returned = (ConsigneesAddress) shadowOf(e).getResultIntent()
                .getSerializableExtra(ShipAddressUtil.KEY_ADDRESS);
        assertEquals("北京市/朝阳区", returned.cityName);
        shadowOf(confirm).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        waitFor("the new name", () -> texts(cardRow(confirm, ConsigneesAddressCard.class)).contains("王五"));
        assertEquals("北京市朝阳区东直门大街1号", text(cardRow(confirm, ConsigneesAddressCard.class), R.id.consignees_address));
        assertEquals("王五", settledAddress(me).getAddressee());
        assertEquals(returned.cityId, settledAddress(me).getCityId());
    }

    private SollanorMall.ShipAddress settledAddress(World.User u) throws Exception {
        send(u, 507, SollanorMall.CSSettleAccounts.getDefaultInstance(), SollanorMall.SCSettleAccountsRet.getDefaultInstance());
        return ((SollanorMall.SCSettleAccountsRet) reply).getSaddr();
    }

    /** Picks the user's first online coupon on the coupon screen the check-out opens. */
    private static void chooseCoupon(ConfirmOrderActivity confirm) throws Exception {
        cardRow(confirm, PaySettleCard.class).findViewById(R.id.gift_ll).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(confirm).getNextStartedActivityForResult();
        assertEquals(MyGiftActivity.LOADER_MYGIFT, pick.requestCode);
        MyGiftActivity gifts = (MyGiftActivity) open(pick.intent);
        waitFor("the coupons", () -> card(list(gifts, R.id.list), UnExpiredGiftCard.class, 0) != null);
        row(list(gifts, R.id.list), UnExpiredGiftCard.class, 0).performClick();
        assertTrue(gifts.isFinishing());
        shadowOf(confirm).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(gifts).getResultIntent());
    }

    /** A ￥10 coupon comes off the total. */
    @Test
    public void applyCoupon() throws Exception {
        World.User me = buyer();
        shop().grantGift(me.id, 10, 1, "全场通用", 30);
        saveAddress(me);
        addToCart(me, PUER);
        ConfirmOrderActivity confirm = checkOut();
        assertEquals("￥93", price(confirm));
        chooseCoupon(confirm);
        waitFor("the new total", () -> "￥83".equals(price(confirm)));
        assertTrue(texts(cardRow(confirm, PaySettleCard.class)).contains("-￥10"));
    }

    /** Choosing Alipay: the order is made for Alipay, which answers unpaid; the choice is remembered. */
    @Test
    public void chooseAlipay() throws Exception {
        World.User me = buyer();
        saveAddress(me);
        addToCart(me, PUER);
        ConfirmOrderActivity confirm = checkOut();
        View method = cardRow(confirm, PayMethodCard.class);
        assertTrue(((CheckBox) method.findViewById(R.id.wechat_checkbox)).isChecked());
        method.findViewById(R.id.alipay_layout).performClick();
        assertTrue(((CheckBox) method.findViewById(R.id.alipay_checkbox)).isChecked());
        assertFalse(((CheckBox) method.findViewById(R.id.wechat_checkbox)).isChecked());
        confirm.findViewById(R.id.pay_btn).performClick();
        waitToast(str(R.string.alipay_not_paid));
        assertFalse(confirm.isFinishing());
        SollanorMall.PayOrder o = serverOrders(me).get(0);
        assertEquals(1, o.getPayType());
        assertEquals(1, o.getStatus());
        assertEquals(SollanorMall.PAYTYPE.E_PAYT_ALIPAY, Profile.getLastPayMethod(app()));
    }

    /** Paying by WeChat: the order is made and the cart emptied; WeChat answers unpaid, the order shows so. */
    @Test
    public void payByWechat() throws Exception {
        World.User me = buyer();
        saveAddress(me);
        addToCart(me, PUER);
        addToCart(me, CRABS);
        ConfirmOrderActivity confirm = checkOut();
        assertEquals("￥511", price(confirm));
        confirm.findViewById(R.id.pay_btn).performClick();
        open(started(WXPayEntryActivity.class));
        Activity notPaid = open(started(OrderDetailForNotPayActivity.class));
        assertTrue(confirm.isFinishing());
        assertTrue(rowTexts(list(notPaid, R.id.list)).containsAll(Arrays.asList("云南古树普洱茶饼 357g", "阳澄湖大闸蟹礼盒 8只装")));
        SollanorMall.PayOrder o = serverOrders(me).get(0);
        assertEquals(2, o.getPayType());
        assertEquals(1, o.getStatus());
        assertEquals(51100, o.getTotalPrice());
        assertTrue(serverCart(me).isEmpty());
    }

    /** An order coins cover entirely is confirmed (518) with no billing, and paid. */
    @Test
    public void fullyCoveredOrderIsPaidWithoutBilling() throws Exception {
        World.User me = buyer();
        shop().addCoins(me.id, 10000);
        saveAddress(me);
        addToCart(me, PUER);
        ConfirmOrderActivity confirm = checkOut();
        assertEquals("￥0", price(confirm));
        confirm.findViewById(R.id.pay_btn).performClick();
        open(started(OrderDetialForSuccessActivity.class));
        assertEquals(2, serverOrders(me).get(0).getStatus());
    }

    /** The address form names what's missing, in order; paying stays off until an address is saved. */
    @Test
    public void addressFormChecks() throws Exception {
        World.User me = buyer();
        addToCart(me, PUER);
        ConfirmOrderActivity confirm = checkOut();
        View form = cardRow(confirm, EditConsigneesAddressCard.class);
        View save = form.findViewById(R.id.save_consignees_address);
        save.performClick();
        assertEquals(str(R.string.please_input_consignees_name), toast());
        ((EditText) form.findViewById(R.id.edit_consignees_name)).setText("李四");
        ((EditText) form.findViewById(R.id.edit_consignees_phone)).setText("1234");
        save.performClick();
        assertEquals(str(R.string.please_input_corrent_phone), toast());
        ((EditText) form.findViewById(R.id.edit_consignees_phone)).setText("13912345678");
        save.performClick();
        assertEquals(str(R.string.please_select_delivered_city), toast());
        form.findViewById(R.id.edit_consignees_address).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pick_btn_confirm).performClick();
        save.performClick();
        assertEquals(str(R.string.please_input_detial_address), toast());
        assertFalse(confirm.findViewById(R.id.pay_btn).isEnabled());
    }

    /** Goods that don't ship to the address are listed apart; the rest can be paid; leaving asks first. */
    @Test
    public void undeliverableGoods() throws Exception {
        World.User me = buyer();
        saveAddress(me);
        addToCart(me, CRABS);
        addToCart(me, SAUSAGE);
        ConfirmOrderActivity confirm = checkOut();
        assertTrue(texts(cardRow(confirm, UndeliveredGoodsCard.class)).contains("川味香肠 500g"));
        assertTrue(confirm.findViewById(R.id.buy_surplus_goods).isEnabled());
        confirm.onBackPressed();
        assertFalse(confirm.isFinishing());
        confirmDialog(str(R.string.confirm));
        assertTrue(confirm.isFinishing());
    }

    /**
     * 303: someone else bought the stock meanwhile: paying fails, the check-out closes and the cart beneath settles
     * again by itself, which trims it to the stock (its toast takes the place of the 303 one in the app's one toast).
     */
    @Test
    public void stockTooLow() throws Exception {
        World.User me = buyer();
        saveAddress(me);
        addToCart(me, NOUGAT);
        addToCart(me, NOUGAT);
        CartActivity c = cart("手工花生牛轧糖 200g");
        ConfirmOrderActivity confirm = settle(c);
        order(user("邻居"), 2, NOUGAT, NOUGAT);
        confirm.findViewById(R.id.pay_btn).performClick();
        waitFor("the check-out closed", confirm::isFinishing);
        waitToast(str(R.string.goods_inventory_not_enough_or_sell_out));
        waitFor("the cart trimmed to the stock", () -> Collections.singletonMap(NOUGAT, 1).equals(serverCart(me)));
        assertEquals("1", text(row(list(c, R.id.list), CartGoodsCard.class, 0), R.id.count));
    }

    /** 304: the cart was emptied on another device: 结算 says so and shows the empty cart. */
    @Test
    public void emptyCart() throws Exception {
        World.User me = buyer();
        addToCart(me, PUER);
        CartActivity c = cart("云南古树普洱茶饼 357g");
        assertEquals(0, send(me, 504, SollanorMall.CSChgShoppingCart.newBuilder().setOp(2).setProId(PUER).build(),
                SollanorMall.SCChgShoppingCartRet.getDefaultInstance()));
        c.findViewById(R.id.settle).performClick();
        waitToast(str(R.string.create_pay_order_cart_empty));
        waitFor("the empty cart", () -> list(c, R.id.list).getAdapter().getCount() == 0);
        assertEquals(View.INVISIBLE, c.findViewById(R.id.bottom_layout).getVisibility());
    }

    /** 308: the chosen coupon was used by another order meanwhile: it is dropped and the order priced again. */
    @Test
    public void couponUsedMeanwhile() throws Exception {
        World.User me = buyer();
        shop().grantGift(me.id, 10, 1, "全场通用", 30);
        saveAddress(me);
        addToCart(me, PUER);
        ConfirmOrderActivity confirm = checkOut();
        chooseCoupon(confirm);
        waitFor("the coupon", () -> "￥83".equals(price(confirm)));
        long gift = serverGifts(me).get(0).getGiftId();
        assertEquals(0, send(me, 510, SollanorMall.CSBeginPay.newBuilder().setPayType(2).setProId(NOUGAT).setProNum(1)
                .setGiftId(gift).setSaddr(address("张三")).build(), SollanorMall.SCBeginPayRet.getDefaultInstance()));
        confirm.findViewById(R.id.pay_btn).performClick();
        waitToast(str(R.string.create_pay_order_gift_used));
        // (that order took the coins too)
        waitFor("priced without it", () -> "￥98".equals(price(confirm)));
        assertTrue(texts(cardRow(confirm, PaySettleCard.class)).contains(str(R.string.nothing)));
    }
}
