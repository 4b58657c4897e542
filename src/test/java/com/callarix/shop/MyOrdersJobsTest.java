package com.callarix.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.callarix.R;
import com.callarix.app.orders.AppraiseOrderActivity;
import com.callarix.app.orders.MyOrderActivity;
import com.callarix.app.orders.goods.OrderDetailForDistributionActivity;
import com.callarix.app.orders.goods.OrderDetailForNotPayActivity;
import com.callarix.app.orders.goods.OrderDetialForPayedActivity;
import com.callarix.app.orders.goods.card.commentorder.HasAppraisedCard;
import com.callarix.app.orders.goods.card.commentorder.NotAppraiseCard;
import com.callarix.app.orders.goods.card.confirmorder.PayMethodCard;
import com.callarix.app.orders.goods.card.myorder.GoodsInfoCard;
import com.callarix.pb.SollanorMall;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.World;

/** My orders, paying an unpaid one, a paid or shipping order's detail, confirming delivery, reviews. */
public class MyOrdersJobsTest extends ShopJobsBase {

    /** My orders, as the 我 tab's shop card opens them, once the list arrived. */
    private ListView myOrders(String... shown) throws Exception {
        MyOrderActivity a = fromMe(R.id.profile_ll_myOrder, MyOrderActivity.class);
        ListView list = list(a, R.id.card_list);
        waitFor("the orders", () -> rowTexts(list).containsAll(Arrays.asList(shown)));
        return list;
    }

    /** A paid order of the tea (its merchant ships at once: 配送中) and the crabs (待发货). */
    private SollanorMall.PayOrder paidOrder(World.User u) throws Exception {
        shop().addCoins(u.id, 100000);
        return order(u, 2, PUER, CRABS);
    }

    /** The card's own view (the app's order cards take clicks there). */
    private static View inner(View cardRow) {
        return ((ViewGroup) cardRow).getChildAt(0);
    }

    /** The orders by status, each with its action. */
    @Test
    public void ordersByStatus() throws Exception {
        World.User me = buyer();
        order(me, 2, NOUGAT);
        paidOrder(me);
        ListView list = myOrders("待付款", "手工花生牛轧糖 200g", "去结算", "配送中", "云南古树普洱茶饼 357g", "确认收货",
                "待发货", "阳澄湖大闸蟹礼盒 8只装", "查看订单");
        assertTrue(rowTexts(list).indexOf("配送中") < rowTexts(list).indexOf("待付款"));
    }

    /** Paying an unpaid order again, now with Alipay: billing answers unpaid and the order stays so. */
    @Test
    public void payUnpaidOrder() throws Exception {
        World.User me = buyer();
        SollanorMall.PayOrder o = order(me, 2, NOUGAT);
        findRow(myOrders("去结算"), "去结算").performClick();
        Intent started = started(OrderDetailForNotPayActivity.class);
        Activity notPaid = open(started);
        assertTrue(rowTexts(list(notPaid, R.id.list)).containsAll(Arrays.asList("手工花生牛轧糖 200g", "待付款")));
        row(list(notPaid, R.id.list), PayMethodCard.class, 0).findViewById(R.id.alipay_layout).performClick();
        notPaid.findViewById(R.id.comment_order_btn).performClick();
        waitToast(str(R.string.alipay_not_paid));
        assertFalse(notPaid.isFinishing());
        SollanorMall.PayOrder now = serverOrders(me).get(0);
        assertEquals(o.getOrderId(), now.getOrderId());
        assertEquals(1, now.getStatus());
        assertEquals(1, now.getPayType());
    }

    /** A paid part waiting for shipping, and a shipping part with its parcel. */
    @Test
    public void trackOrder() throws Exception {
        World.User me = buyer();
        paidOrder(me);
        ListView list = myOrders("配送中", "待发货");
        inner(row(list, GoodsInfoCard.class, 1)).performClick();
        Activity paid = open(started(OrderDetialForPayedActivity.class));
        assertTrue(rowTexts(list(paid, R.id.list)).containsAll(Arrays.asList(str(R.string.order_status_payed),
                "张三", "鲜味集市", "阳澄湖大闸蟹礼盒 8只装")));
        inner(row(list, GoodsInfoCard.class, 0)).performClick();
        Activity shipping = open(started(OrderDetailForDistributionActivity.class));
        assertTrue(rowTexts(list(shipping, R.id.list)).containsAll(Arrays.asList("顺丰速运（配送中）", "云岭茶庄",
                "云南古树普洱茶饼 357g")));
    }

    /** 确认收货 on a shipping part: confirmed, the review screen opens and the list shows it done. */
    @Test
    public void confirmDelivery() throws Exception {
        World.User me = buyer();
        String part = paidOrder(me).getChildOrder(0).getMOrderId();
        ListView list = myOrders("确认收货");
        findRow(list, "确认收货").performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), str(R.string.confirm)).performClick();
        waitToast("确认成功");
        assertEquals(part, started(AppraiseOrderActivity.class).getStringExtra("order_id"));
        waitFor("done", () -> rowTexts(list).containsAll(Arrays.asList("已完成", "订单评价")));
        assertEquals(5, serverOrders(me).get(0).getChildOrder(0).getStatus());
    }

    /** Reviewing a received product: rating and text; it then shows as reviewed, also on the product. */
    @Test
    public void reviewProducts() throws Exception {
        World.User me = buyer();
        String part = paidOrder(me).getChildOrder(0).getMOrderId();
        assertEquals(0, send(me, 514, SollanorMall.CSProductRecvAffirm.newBuilder().setMOrderId(part).build(),
                SollanorMall.CSProductRecvAffirm.getDefaultInstance()));
        findRow(myOrders("订单评价"), "订单评价").performClick();
        AppraiseOrderActivity a = (AppraiseOrderActivity) open(started(AppraiseOrderActivity.class));
        ListView list = list(a, R.id.list);
        waitFor("the product", () -> card(list, NotAppraiseCard.class, 0) != null);
        a.findViewById(R.id.post_comment).performClick();
        assertEquals(str(R.string.order_detail_appraise_no_input), toast());
        View form = row(list, NotAppraiseCard.class, 0);
        form.findViewById(R.id.best_layout).performClick();
        ((EditText) form.findViewById(R.id.editText)).setText("茶香浓郁，回购");
        a.findViewById(R.id.post_comment).performClick();
        waitFor("reviewed", () -> a.findViewById(R.id.bottom_layout).getVisibility() == View.GONE);
        assertTrue(texts(row(list, HasAppraisedCard.class, 0)).contains("茶香浓郁，回购"));
        send(me, 517, SollanorMall.CSGetPAppraise.newBuilder().setProId(PUER).build(),
                SollanorMall.SCGetPAppraiseRet.getDefaultInstance());
        SollanorMall.AppraiseProduct review = ((SollanorMall.SCGetPAppraiseRet) reply).getAppraises(0);
        assertEquals("茶香浓郁，回购", review.getCommentText());
        assertEquals(4, review.getEvaluate());
    }
}
