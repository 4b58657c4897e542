package com.callarix.shop;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.callarix.R;
import com.callarix.app.main.HomeActivity;
import com.callarix.app.welfare.WelfareDetailActivity;
import com.callarix.model.Goods;
import com.callarix.pb.SollanorMall;
import com.callarix.pb.SollanorProto;
import com.callarix.user.UserJobsBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;



import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.ShopCommands;
import standin.World;

/**
 * What the shop job tests share: a logged-in buyer, the stand-in's shop as a user's other device sees it (cart,
 * orders, coupons through the shop commands), and the cards of the app's card lists. Seed: 301 普洱 and 302 牛轧糖 of
 * 云岭茶庄 (ships at once), 303 大闸蟹 (北上广深 only), 304 火锅套餐 (a combo) and 305 香肠 (成都 only) of 鲜味集市.
 */
public abstract class ShopJobsBase extends UserJobsBase {
    protected static final long PUER = 301, NOUGAT = 302, CRABS = 303, HOTPOT = 304, SAUSAGE = 305;
    /** 北京市东城区, the first area of the app's picker. */
    protected static final int BEIJING = 110101;

    /** A new user logged in through the app (a fresh account holds the seed's welcome coins, ￥5). */
    protected World.User buyer() throws Exception {
        World.User u = user("买家" + server.world.users().size());
        logIn(u);
        return u;
    }

    /** The launcher, then the 商城 tab, once its goods are listed. */
    protected HomeActivity shopTab() throws Exception {
        HomeActivity home = launch();
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        waitFor("the goods", () -> goods(home) != null && goods(home).getAdapter() != null
                && card(goods(home), Goods.class, 0) != null);
        return home;
    }

    /** The shop tab's goods list. */
    protected static ListView goods(HomeActivity home) {
        View content = home.findViewById(R.id.welfare_content);
        return content == null || content.findViewById(R.id.list) == null ? null : list(content.findViewById(R.id.list));
    }

    /** The shop tab, then the product's row: its page once shown. */
    protected WelfareDetailActivity openProduct(long proId) throws Exception {
        ListView goods = goods(shopTab());
        for (int i = 0; i < goods.getAdapter().getCount(); i++) {
            Object item = goods.getAdapter().getItem(i);
            if (item instanceof Goods && ((Goods) item).goodsId == proId) {
                goods.performItemClick(goods.getAdapter().getView(i, null, goods), i, i);
            }
        }
        WelfareDetailActivity d = (WelfareDetailActivity) open(started(WelfareDetailActivity.class));
        waitFor("the product", () -> d.findViewById(R.id.tool_bar).getVisibility() == View.VISIBLE);
        return d;
    }

    /** The launcher, then the 我 tab's entry (a view of its cards) and the screen it opens. */
    protected <T extends Activity> T fromMe(int entry, Class<T> screen) throws Exception {
        meTab().findViewById(entry).performClick();
        return screen.cast(open(started(screen)));
    }

    protected ShopCommands shop() {
        return server.world.get(ShopCommands.class);
    }

    protected void addToCart(World.User u, long proId) throws Exception {
        assertEquals(0, send(u, 504, SollanorMall.CSChgShoppingCart.newBuilder().setOp(1).setProId(proId).build(),
                SollanorMall.SCChgShoppingCartRet.getDefaultInstance()));
    }

    /** The user's cart on the stand-in: product id to count. */
    protected Map<Long, Integer> serverCart(World.User u) throws Exception {
        send(u, 505, SollanorMall.CSGetShoppingCart.getDefaultInstance(), SollanorMall.SCGetShoppingCartRet.getDefaultInstance());
        Map<Long, Integer> cart = new LinkedHashMap<Long, Integer>();
        for (SollanorMall.MerchantProducts m : ((SollanorMall.SCGetShoppingCartRet) reply).getItemsList()) {
            for (SollanorMall.SmpProduct p : m.getProductsList()) {
                cart.put(p.getProId(), p.getCount());
            }
        }
        return cart;
    }

    /** The user's orders on the stand-in, newest first. */
    protected List<SollanorMall.PayOrder> serverOrders(World.User u) throws Exception {
        send(u, 511, SollanorMall.CSGetProductOrder.getDefaultInstance(), SollanorMall.SCGetProductOrderRet.getDefaultInstance());
        return ((SollanorMall.SCGetProductOrderRet) reply).getPordersList();
    }

    /** The user's coupons on the stand-in. */
    protected List<SollanorProto.UserGift> serverGifts(World.User u) throws Exception {
        send(u, 117, SollanorProto.CSGetUserGift.getDefaultInstance(), SollanorProto.SCGetUserGiftRet.getDefaultInstance());
        return ((SollanorProto.SCGetUserGiftRet) reply).getUGiftsList();
    }

    protected SollanorMall.ShipAddress address(String name) {
        return SollanorMall.ShipAddress.newBuilder().setCityId(BEIJING).setAddress("东直门大街1号").setAddressee(name)
                .setTelephone("13800000001").setIsDefault(true).build();
    }

    /** The user saves a default address in Beijing (508). */
    protected void saveAddress(World.User u) throws Exception {
        assertEquals(0, send(u, 508, SollanorMall.CSEditShipAddress.newBuilder().setOp(1).setSaddr(address("张三")).build(),
                SollanorMall.SCEditShipAddressRet.getDefaultInstance()));
    }

    /**
     * The user orders the products on another device (cart, 510 to Beijing); an order nothing is left to pay for is
     * confirmed (518) and so paid.
     */
    protected SollanorMall.PayOrder order(World.User u, int payType, long... proIds) throws Exception {
        for (long id : proIds) {
            addToCart(u, id);
        }
        assertEquals(0, send(u, 510, SollanorMall.CSBeginPay.newBuilder().setPayType(payType).setSaddr(address("张三")).build(),
                SollanorMall.SCBeginPayRet.getDefaultInstance()));
        SollanorMall.PayOrder o = ((SollanorMall.SCBeginPayRet) reply).getPorder();
        if (o.getTotalPrice() == 0) {
            assertEquals(0, send(u, 518, SollanorMall.CSConfirmPay.newBuilder().setOrderId(o.getOrderId()).build(),
                    SollanorMall.SCConfirmPayRet.getDefaultInstance()));
            o = ((SollanorMall.SCConfirmPayRet) reply).getPorder();
        }
        return o;
    }

    /** The list view under the id (a pull-to-refresh list's own list). */
    protected static ListView list(Activity a, int id) {
        return list(a.findViewById(id));
    }

    protected static ListView list(View v) {
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    /** The n-th card of the type in the list (n from 0), or null. */
    protected static <T> T card(ListView list, Class<T> type, int n) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (type.isInstance(item) && n-- == 0) {
                return type.cast(item);
            }
        }
        return null;
    }

    /** The view the list's adapter draws for the n-th card of the type (its listeners act on that card). */
    protected static View row(ListView list, Class<?> type, int n) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (type.isInstance(list.getAdapter().getItem(i)) && n-- == 0) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    protected static String text(View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }
}
