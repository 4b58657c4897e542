// Stand-in server: shop, cart, orders, coupons, coins (117, 120, 121, 501-520, 601). Products, their merchants and
// first reviews come from the seed products.json, coupon codes and the sign-up gift from coupons.json (the app has no
// way to create them); carts, ship addresses, orders, reviews, collects, gifts and coin balances are kept from the
// requests. Billing can't be had: 510/512 hand out a WeChat prepay that never completes, so an order is paid only
// when coupon and coins cover it all and the app confirms it with 518. /pics/shop/NAME.png is a plain picture for
// every picture URL handed out here, /shop/product?id=N a product's share page.
package standin;

import com.callarix.pb.SollanorCoin.SCCoinGetRet;
import com.callarix.pb.SollanorMall.AppraiseProduct;
import com.callarix.pb.SollanorMall.CSAppraiseProduct;
import com.callarix.pb.SollanorMall.CSBeginPay;
import com.callarix.pb.SollanorMall.CSChgShoppingCart;
import com.callarix.pb.SollanorMall.CSChgShoppingCartCount;
import com.callarix.pb.SollanorMall.CSCollectProduct;
import com.callarix.pb.SollanorMall.CSConfirmPay;
import com.callarix.pb.SollanorMall.CSEditShipAddress;
import com.callarix.pb.SollanorMall.CSGetChildOrder;
import com.callarix.pb.SollanorMall.CSGetOrderPAppraise;
import com.callarix.pb.SollanorMall.CSGetPAppraise;
import com.callarix.pb.SollanorMall.CSGetProductDetail;
import com.callarix.pb.SollanorMall.CSGetProductList;
import com.callarix.pb.SollanorMall.CSGetProductOrder;
import com.callarix.pb.SollanorMall.CSGetShoppingCart;
import com.callarix.pb.SollanorMall.CSPayOrder;
import com.callarix.pb.SollanorMall.CSProductRecvAffirm;
import com.callarix.pb.SollanorMall.CSSearchProduct;
import com.callarix.pb.SollanorMall.CSSettleAccounts;
import com.callarix.pb.SollanorMall.LogisticsInfo;
import com.callarix.pb.SollanorMall.MerchantOrder;
import com.callarix.pb.SollanorMall.MerchantProducts;
import com.callarix.pb.SollanorMall.PayOrder;
import com.callarix.pb.SollanorMall.ProductInfo;
import com.callarix.pb.SollanorMall.ProductItem;
import com.callarix.pb.SollanorMall.ResttCombo;
import com.callarix.pb.SollanorMall.ResttInfo;
import com.callarix.pb.SollanorMall.ResttItem;
import com.callarix.pb.SollanorMall.SCBeginPayRet;
import com.callarix.pb.SollanorMall.SCChgShoppingCartCountRet;
import com.callarix.pb.SollanorMall.SCChgShoppingCartRet;
import com.callarix.pb.SollanorMall.SCConfirmPayRet;
import com.callarix.pb.SollanorMall.SCEditShipAddressRet;
import com.callarix.pb.SollanorMall.SCGetChildOrderRet;
import com.callarix.pb.SollanorMall.SCGetOrderPAppraiseRet;
import com.callarix.pb.SollanorMall.SCGetPAppraiseRet;
import com.callarix.pb.SollanorMall.SCGetProductDetailRet;
import com.callarix.pb.SollanorMall.SCGetProductListRet;
import com.callarix.pb.SollanorMall.SCGetProductOrderRet;
import com.callarix.pb.SollanorMall.SCGetShoppingCartRet;
import com.callarix.pb.SollanorMall.SCPayOrderRet;
import com.callarix.pb.SollanorMall.SCSearchProductRet;
import com.callarix.pb.SollanorMall.SCSettleAccountsRet;
import com.callarix.pb.SollanorMall.ShipAddress;
import com.callarix.pb.SollanorMall.SmpMerchant;
import com.callarix.pb.SollanorMall.SmpProduct;
import com.callarix.pb.SollanorMall.WeiXinPayInfo;
import com.callarix.pb.SollanorProto.BaseUserInfo;
import com.callarix.pb.SollanorProto.BusinessHour;
import com.callarix.pb.SollanorProto.CSActivationGift;
import com.callarix.pb.SollanorProto.CSGetUserGift;
import com.callarix.pb.SollanorProto.CSUseGift;
import com.callarix.pb.SollanorProto.GeoPosition;
import com.callarix.pb.SollanorProto.MerchantInfo;
import com.callarix.pb.SollanorProto.PicInfo;
import com.callarix.pb.SollanorProto.SCActivationGiftRet;
import com.callarix.pb.SollanorProto.SCGetUserGiftRet;
import com.callarix.pb.SollanorProto.SCUserNotify;
import com.callarix.pb.SollanorProto.UserGift;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ShopCommands {
    private static final int PAGE = 10;
    private static final long DAY = 24 * 3600;
    /** SmpProduct/ProductInfo status of a product on sale (the app's Cart checks it). */
    private static final int ON_SALE = 4;
    /** PayOrder/MerchantOrder status: unpaid, paid (the pay order), waiting for shipping, shipping, received, expired. */
    static final int UNPAID = 1, PAID = 2, TO_SHIP = 3, SHIPPING = 4, RECEIVED = 5, EXPIRED = 7;
    /** Pay type of an order covered by coins (PriceUtil.getPayType). */
    private static final int PAY_BY_COINS = 3;
    /** Cities of destType 1 (北上广深), as the area codes the app's address picker gives. */
    private static final int[] BIG_CITIES = {110000, 110100, 310000, 310100, 440100, 440300};
    /** Provinces outside destType 3 (Taiwan, Hong Kong, Macau). */
    private static final int[] NOT_MAINLAND = {710000, 810000, 820000};

    static final class Merchant {
        long userId;
        String name;
        String picUrl;
        String city;
        boolean autoShip;
        String expressName;
    }

    static final class Product {
        long id;
        Merchant merchant;
        String title, desc, notice, priceSuffix;
        int originalPrice, agioPrice, agio, inventory, freight, destType, proType;
        final List<Integer> destCityIds = new ArrayList<Integer>();
        final List<String> destAreaNames = new ArrayList<String>();
        final List<PicInfo> pics = new ArrayList<PicInfo>();
        final List<ProductInfo.Pair> summary = new ArrayList<ProductInfo.Pair>();
        ResttCombo combo;
        long onTime, offTime;
        /** Newest first. */
        final List<AppraiseProduct> appraises = new ArrayList<AppraiseProduct>();
        final Set<Long> collectors = new HashSet<Long>();

        boolean onSale(long now) {
            return offTime == 0 || offTime > now;
        }
    }

    static final class Gift {
        long id, userId;
        int parValue, type;
        String desc;
        long tStart, tEnd;
        boolean used;
    }

    static final class Code {
        String code, desc;
        int parValue, type, total, claimed;
        boolean oneOff;
        long claimFrom, claimUntil, startAfter, lifetime;
        final Set<Long> claimers = new HashSet<Long>();
    }

    static final class Child {
        String id;
        Merchant merchant;
        final List<SmpProduct> products = new ArrayList<SmpProduct>();
        int price, freight, total, giftShare, coinShare, status;
        long createTime, timeStamp;
        LogisticsInfo logistics;
        /** Product id -> the buyer's review. */
        final Map<Long, AppraiseProduct> appraised = new LinkedHashMap<Long, AppraiseProduct>();
    }

    static final class Order {
        String id;
        long userId;
        int payType, status;
        ShipAddress addr;
        final List<Child> children = new ArrayList<Child>();
        int productPrice, freight, total, giftVal, coins;
        Gift gift;
        long createTime, deadline;
    }

    /** What a settlement (507) or a new order (510) is made of. */
    private static final class Settlement {
        final Map<Merchant, List<SmpProduct>> lines = new LinkedHashMap<Merchant, List<SmpProduct>>();
        final Map<Merchant, Integer> merchantFreight = new HashMap<Merchant, Integer>();
        final Map<Merchant, Integer> merchantPrice = new HashMap<Merchant, Integer>();
        int productPrice, freight, discount, coins, total, deliverable;
        boolean stockShort;
        ShipAddress addr;
        Gift gift;
    }

    private final StandInServer server;
    private final World world;
    private final JsonObject wxpay;
    private final long expireSeconds;
    private final int welcomeCoins;
    private final JsonArray signUpGifts;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, Product> products = new LinkedHashMap<Long, Product>();
    private final Map<String, Code> codes = new HashMap<String, Code>();
    private final Map<Long, Gift> gifts = new LinkedHashMap<Long, Gift>();
    private final Map<Long, LinkedHashMap<Long, Integer>> carts = new HashMap<Long, LinkedHashMap<Long, Integer>>();
    private final Map<Long, Long> cartTimes = new HashMap<Long, Long>();
    private final Map<Long, List<ShipAddress>> addresses = new HashMap<Long, List<ShipAddress>>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Map<String, Child> children = new HashMap<String, Child>();
    private final Map<Long, Integer> coins = new HashMap<Long, Integer>();
    private long nextGiftId = 1, nextAddrId = 1, nextOrderSeq = 1, nextPicId = 1;

    private ShopCommands(StandInServer server, World world) throws IOException {
        this.server = server;
        this.world = world;
        JsonObject shop = Commands.seed("products");
        JsonObject coupons = Commands.seed("coupons");
        this.wxpay = shop.has("wxpay") ? shop.getAsJsonObject("wxpay") : new JsonObject();
        this.expireSeconds = 60L * (shop.has("orderExpireMinutes") ? shop.get("orderExpireMinutes").getAsInt() : 30);
        this.welcomeCoins = shop.has("welcomeCoins") ? shop.get("welcomeCoins").getAsInt() : 0;
        this.signUpGifts = array(coupons, "signUp");
        long now = now();
        Map<String, Merchant> merchants = new HashMap<String, Merchant>();
        for (JsonElement e : array(shop, "merchants")) {
            JsonObject o = e.getAsJsonObject();
            World.User user = world.newUser();
            Merchant m = new Merchant();
            m.userId = user.id;
            m.name = text(o, "name");
            m.picUrl = "/pics/shop/merchant_" + user.id + ".png";
            m.city = text(o, "city");
            m.autoShip = o.has("autoShip") && o.get("autoShip").getAsBoolean();
            m.expressName = text(o, "expressName");
            MerchantInfo.Builder info = MerchantInfo.newBuilder().setIntroduction(text(o, "introduction"));
            for (JsonElement h : array(o, "honors")) {
                info.addHonor(h.getAsString());
            }
            for (JsonElement p : array(o, "pics")) {
                info.addPics(pic("merchant_" + user.id, p.getAsJsonObject().get("name").getAsString(),
                        text(p.getAsJsonObject(), "comment")));
            }
            synchronized (user) {
                user.info.setNickName(m.name).setPicUrl(m.picUrl).setResidence(text(o, "residence"))
                        .setIntroduction(text(o, "introduction")).setMerchant(info);
            }
            merchants.put(text(o, "key"), m);
        }
        List<World.User> reviewers = new ArrayList<World.User>();
        for (JsonElement e : array(shop, "reviewers")) {
            World.User user = world.newUser();
            synchronized (user) {
                user.info.setNickName(text(e.getAsJsonObject(), "nickName"))
                        .setPicUrl("/pics/shop/user_" + user.id + ".png");
            }
            reviewers.add(user);
        }
        for (JsonElement e : array(shop, "products")) {
            JsonObject o = e.getAsJsonObject();
            Product p = new Product();
            p.id = o.get("id").getAsLong();
            p.merchant = merchants.get(text(o, "merchant"));
            p.title = text(o, "title");
            p.desc = text(o, "desc");
            p.notice = text(o, "notice");
            p.priceSuffix = text(o, "priceSuffix");
            p.originalPrice = o.get("originalPrice").getAsInt();
            p.agioPrice = o.get("agioPrice").getAsInt();
            p.agio = integer(o, "agio", 0);
            p.inventory = integer(o, "inventory", 0);
            p.freight = integer(o, "freight", 0);
            p.destType = integer(o, "destType", 0);
            p.proType = integer(o, "proType", 1);
            for (JsonElement c : array(o, "destCityIds")) {
                p.destCityIds.add(c.getAsInt());
            }
            for (JsonElement c : array(o, "destAreaNames")) {
                p.destAreaNames.add(c.getAsString());
            }
            for (JsonElement name : array(o, "pics")) {
                p.pics.add(pic("product_" + p.id, name.getAsString(), ""));
            }
            for (JsonElement pair : array(o, "summary")) {
                JsonArray kv = pair.getAsJsonArray();
                p.summary.add(ProductInfo.Pair.newBuilder().setKey(kv.get(0).getAsString()).setVal(kv.get(1).getAsString()).build());
            }
            p.onTime = now - DAY * integer(o, "onTodayOffsetDays", 10);
            p.offTime = o.has("offOffsetDays") ? now + DAY * o.get("offOffsetDays").getAsInt() : 0;
            if (o.has("combo")) {
                p.combo = combo(o.getAsJsonObject("combo"));
            }
            for (JsonElement a : array(o, "appraises")) {
                JsonObject r = a.getAsJsonObject();
                World.User user = reviewers.get(r.get("reviewer").getAsInt());
                p.appraises.add(AppraiseProduct.newBuilder().setProId(p.id).setEvaluate(integer(r, "evaluate", 1))
                        .setStarlevel(integer(r, "starlevel", 5)).setCommentText(text(r, "text"))
                        .setTimestamp(now - DAY * integer(r, "daysAgo", 1)).setUser(smpUser(user)).build());
            }
            products.put(p.id, p);
        }
        for (JsonElement e : array(coupons, "codes")) {
            JsonObject o = e.getAsJsonObject();
            Code c = new Code();
            c.code = text(o, "code");
            c.desc = text(o, "desc");
            c.parValue = integer(o, "parValue", 0);
            c.type = integer(o, "type", 1);
            c.total = integer(o, "total", 1);
            c.oneOff = o.has("oneOff") && o.get("oneOff").getAsBoolean();
            c.claimFrom = now + DAY * integer(o, "claimFromDays", -1);
            c.claimUntil = now + DAY * integer(o, "claimUntilDays", 365);
            c.startAfter = DAY * integer(o, "startAfterDays", 0);
            c.lifetime = o.has("validSeconds") ? o.get("validSeconds").getAsLong() : DAY * integer(o, "validDays", 30);
            codes.put(c.code.toUpperCase(), c);
        }
    }

    static void register(StandInServer server, World world) throws IOException {
        final ShopCommands c = new ShopCommands(server, world);
        world.put(ShopCommands.class, c);
        server.handle(117, c::userGifts);
        server.handle(120, c::activateGift);
        server.handle(121, c::useGift);
        server.handle(501, c::productList);
        server.handle(502, c::productDetail);
        server.handle(503, c::collect);
        server.handle(504, c::changeCart);
        server.handle(505, c::cart);
        server.handle(506, c::changeCartCount);
        server.handle(507, c::settle);
        server.handle(508, c::editAddress);
        server.handle(510, c::beginPay);
        server.handle(511, c::orders);
        server.handle(512, c::payOrder);
        server.handle(514, c::confirmReceipt);
        server.handle(515, c::appraise);
        server.handle(516, c::orderAppraises);
        server.handle(517, c::productAppraises);
        server.handle(518, c::confirmPay);
        server.handle(519, c::childOrder);
        server.handle(520, c::search);
        server.handle(601, c::coinBalance);
        server.http.createContext("/pics/shop/", c::picture);
        server.http.createContext("/shop/product", c::sharePage);
    }

    // ------------------------------------------------------------------ for other groups

    /** Gives a newly registered user the sign-up gifts of coupons.json; answers their total value (yuan, 102's giftVal). */
    public synchronized int signUpGift(long userId) {
        int total = 0;
        for (JsonElement e : signUpGifts) {
            JsonObject o = e.getAsJsonObject();
            Gift g = grant(userId, integer(o, "parValue", 0), integer(o, "type", 1), text(o, "desc"), now(),
                    DAY * integer(o, "validDays", 30));
            total += g.parValue;
        }
        return total;
    }

    /** Gives a user a coupon worth parValue yuan (type 1 online, 2 in-store), valid for validDays from now. */
    public synchronized void grantGift(long userId, int parValue, int type, String desc, int validDays) {
        grant(userId, parValue, type, desc, now(), DAY * validDays);
    }

    /** Adds coins (1 coin = 1 fen) to a user's balance, e.g. a reward. */
    public synchronized void addCoins(long userId, int amount) {
        coins.put(userId, balance(userId) + amount);
    }

    // ------------------------------------------------------------------ coupons (117, 120, 121)

    // 117: the caller's gifts, unused first, by anchor offset.
    private synchronized Reply userGifts(Call call) throws Exception {
        long user = call.user();
        int anchor = Math.max(0, call.body(CSGetUserGift.PARSER).getAnchor());
        long now = now();
        List<Gift> mine = new ArrayList<Gift>();
        for (Gift g : gifts.values()) {
            if (g.userId == user) {
                mine.add(g);
            }
        }
        List<Gift> sorted = new ArrayList<Gift>();
        for (Gift g : mine) {
            if (giftStatus(g, now) == 1) {
                sorted.add(g);
            }
        }
        for (Gift g : mine) {
            if (giftStatus(g, now) != 1) {
                sorted.add(g);
            }
        }
        SCGetUserGiftRet.Builder ret = SCGetUserGiftRet.newBuilder();
        int end = Math.min(sorted.size(), anchor + PAGE);
        for (int i = anchor; i < end; i++) {
            ret.addUGifts(userGift(sorted.get(i), now));
        }
        return Reply.ok(ret.setAnchor(Math.max(anchor, end)).build());
    }

    // 120: claims a coupon code: 312 bad code, 307 unknown, 310 not yet (with the start), 309 over, 313 claimed
    // before, 308 a one-off card already claimed, 315 none left, 311 a type the shop has no use for.
    private synchronized Reply activateGift(Call call) throws Exception {
        long user = call.user();
        String raw = call.body(CSActivationGift.PARSER).getCode().trim();
        if (!raw.matches("[A-Za-z0-9]{4,20}")) {
            return Reply.status(312);
        }
        Code c = codes.get(raw.toUpperCase());
        long now = now();
        if (c == null) {
            return Reply.status(307);
        }
        if (now < c.claimFrom) {
            UserGift pending = UserGift.newBuilder().setGiftId(0).setParvalue(c.parValue).setType(c.type)
                    .setDesc(c.desc).setStatus(1).setTStart(c.claimFrom).setTEnd(c.claimFrom + c.lifetime).build();
            return Reply.of(310, SCActivationGiftRet.newBuilder().setUgift(pending).build());
        }
        if (now > c.claimUntil) {
            return Reply.status(309);
        }
        if (c.claimers.contains(user)) {
            return Reply.status(313);
        }
        if (c.oneOff && c.claimed > 0) {
            return Reply.status(308);
        }
        if (!c.oneOff && c.claimed >= c.total) {
            return Reply.status(315);
        }
        if (c.type != 1 && c.type != 2) {
            return Reply.status(311);
        }
        c.claimed++;
        c.claimers.add(user);
        Gift g = grant(user, c.parValue, c.type, c.desc, now + c.startAfter, c.lifetime);
        return Reply.ok(SCActivationGiftRet.newBuilder().setUgift(userGift(g, now)).build());
    }

    // 121: redeems an in-store coupon: 307 unknown, 308 used, 309 expired, 310 not yet valid, 311 not in-store.
    private synchronized Reply useGift(Call call) throws Exception {
        long user = call.user();
        Gift g = gifts.get(call.body(CSUseGift.PARSER).getGiftId());
        int problem = giftProblem(g, user, now());
        if (problem != 0) {
            return Reply.status(problem);
        }
        if (g.type != 2) {
            return Reply.status(311);
        }
        g.used = true;
        return Reply.status(0);
    }

    // ------------------------------------------------------------------ products (501-503, 517, 520)

    // 501: the goods on sale, by anchor offset.
    private synchronized Reply productList(Call call) throws Exception {
        int anchor = Math.max(0, call.body(CSGetProductList.PARSER).getAnchor());
        List<Product> list = onSale();
        SCGetProductListRet.Builder ret = SCGetProductListRet.newBuilder();
        int end = Math.min(list.size(), anchor + PAGE);
        for (int i = anchor; i < end; i++) {
            Product p = list.get(i);
            SCGetProductListRet.ProductItem.Builder item = SCGetProductListRet.ProductItem.newBuilder().setProId(p.id)
                    .setTitle(p.title).setDesc(p.desc).setPicUrl(firstPic(p)).setOriginalPrice(p.originalPrice)
                    .setAgioPrice(p.agioPrice).setAgio(p.agio).setInventory(p.inventory).setPriceSuffix(p.priceSuffix)
                    .setProType(p.proType).setOnTime(p.onTime).setOffTime(p.offTime);
            if (p.combo != null) {
                item.setRestti(resttItem(p));
            }
            ret.addPitems(item);
        }
        return Reply.ok(ret.setAnchor(Math.max(anchor, end)).build());
    }

    // 520: goods whose title or description holds the keyword, by anchor offset.
    private synchronized Reply search(Call call) throws Exception {
        CSSearchProduct req = call.body(CSSearchProduct.PARSER);
        String key = req.getKeyWord().trim().toLowerCase();
        int anchor = Math.max(0, req.getAnchor());
        List<Product> found = new ArrayList<Product>();
        for (Product p : onSale()) {
            if (!key.isEmpty() && (p.title.toLowerCase().contains(key) || p.desc.toLowerCase().contains(key))) {
                found.add(p);
            }
        }
        SCSearchProductRet.Builder ret = SCSearchProductRet.newBuilder();
        int end = Math.min(found.size(), anchor + PAGE);
        for (int i = anchor; i < end; i++) {
            Product p = found.get(i);
            ProductItem.Builder item = ProductItem.newBuilder().setProId(p.id).setTitle(p.title).setDesc(p.desc)
                    .setPicUrl(firstPic(p)).setOriginalPrice(p.originalPrice).setAgioPrice(p.agioPrice)
                    .setInventory(p.inventory).setPriceSuffix(p.priceSuffix).setProType(p.proType)
                    .setOnTime(p.onTime).setOffTime(p.offTime);
            if (p.combo != null) {
                item.setRestti(resttItem(p));
            }
            ret.addProductList(item);
        }
        return Reply.ok(ret.setAnchor(Math.max(anchor, end)).build());
    }

    // 502: a product with its merchant; 301 unknown.
    private synchronized Reply productDetail(Call call) throws Exception {
        Product p = products.get(call.body(CSGetProductDetail.PARSER).getProId());
        if (p == null) {
            return Reply.status(301);
        }
        ProductInfo.Builder info = ProductInfo.newBuilder().setProId(p.id).setTitle(p.title).setDesc(p.desc)
                .setOriginalPrice(p.originalPrice).setAgioPrice(p.agioPrice).setAgio(p.agio)
                .setFirstPicUrl(firstPic(p)).setInventory(p.inventory).setNotice(p.notice).addAllPics(p.pics)
                .setDestType(p.destType).addAllDestCityIds(p.destCityIds).setFreight(p.freight)
                .setUser(merchantInfo(p.merchant)).setIsCurUserCollected(call.userId != null && p.collectors.contains(call.userId))
                .addAllSummary(p.summary).setStatus(p.onSale(now()) ? ON_SALE : 0).setIntroduction(p.desc)
                .addAllDestAreaNames(p.destAreaNames).setProType(p.proType).setPriceSuffix(p.priceSuffix)
                .setOnTime(p.onTime).setOffTime(p.offTime);
        if (p.combo != null) {
            info.setResttc(p.combo);
        }
        return Reply.ok(SCGetProductDetailRet.newBuilder().setProduct(info)
                .setShareUrl(server.httpBase() + "/shop/product?id=" + p.id).build());
    }

    // 503: collects or uncollects a product; 301 unknown.
    private synchronized Reply collect(Call call) throws Exception {
        long user = call.user();
        CSCollectProduct req = call.body(CSCollectProduct.PARSER);
        Product p = products.get(req.getProId());
        if (p == null) {
            return Reply.status(301);
        }
        if (req.getIsCollect()) {
            p.collectors.add(user);
        } else {
            p.collectors.remove(user);
        }
        return Reply.status(0);
    }

    // 517: a product's reviews, newest first, by anchor offset.
    private synchronized Reply productAppraises(Call call) throws Exception {
        CSGetPAppraise req = call.body(CSGetPAppraise.PARSER);
        Product p = products.get(req.getProId());
        if (p == null) {
            return Reply.status(301);
        }
        int anchor = Math.max(0, req.getAnchor());
        SCGetPAppraiseRet.Builder ret = SCGetPAppraiseRet.newBuilder();
        int end = Math.min(p.appraises.size(), anchor + PAGE);
        for (int i = anchor; i < end; i++) {
            ret.addAppraises(p.appraises.get(i));
        }
        return Reply.ok(ret.setAnchor(Math.max(anchor, end)).build());
    }

    // ------------------------------------------------------------------ cart (504-506)

    // 504: op 1 adds one piece (301 unknown or off sale, 303 no stock left for it), op 2 removes the product.
    private synchronized Reply changeCart(Call call) throws Exception {
        long user = call.user();
        CSChgShoppingCart req = call.body(CSChgShoppingCart.PARSER);
        LinkedHashMap<Long, Integer> cart = cartOf(user);
        if (req.getOp() == 2) {
            cart.remove(req.getProId());
        } else {
            Product p = products.get(req.getProId());
            if (p == null || !p.onSale(now())) {
                return Reply.status(301);
            }
            Integer count = cart.get(p.id);
            int next = count == null ? 1 : count + 1;
            if (next > p.inventory) {
                return Reply.status(303);
            }
            cart.put(p.id, next);
        }
        touch(user);
        return Reply.ok(SCChgShoppingCartRet.getDefaultInstance());
    }

    // 505: the cart grouped by merchant; the timestamp is the cart's last change (never 0, the app ignores 0).
    private synchronized Reply cart(Call call) throws Exception {
        long user = call.user();
        call.body(CSGetShoppingCart.PARSER);
        Settlement s = compute(user, cartOf(user), null, false);
        SCGetShoppingCartRet.Builder ret = SCGetShoppingCartRet.newBuilder().setTimestamp(cartTime(user));
        ret.addAllItems(merchantProducts(s));
        return Reply.ok(ret.build());
    }

    // 506: sets a product's count; more than the stock is cut to the stock (303 with the count kept).
    private synchronized Reply changeCartCount(Call call) throws Exception {
        long user = call.user();
        CSChgShoppingCartCount req = call.body(CSChgShoppingCartCount.PARSER);
        Product p = products.get(req.getProId());
        if (p == null) {
            return Reply.status(301);
        }
        LinkedHashMap<Long, Integer> cart = cartOf(user);
        int count = req.getCount();
        int status = 0;
        if (count > p.inventory) {
            count = p.inventory;
            status = 303;
        }
        if (count <= 0) {
            cart.remove(p.id);
        } else {
            cart.put(p.id, count);
        }
        touch(user);
        return Reply.of(status, SCChgShoppingCartCountRet.newBuilder().setCount(Math.max(count, 0)).build());
    }

    // ------------------------------------------------------------------ check-out (507, 508)

    // 507: prices the cart (or one product bought at once) for an address and a coupon. 304 empty cart, 301 unknown
    // product, 303 too few in stock for a product bought at once, 307-311 the coupon. Cart lines keep their stock and
    // status so the app trims them itself.
    private synchronized Reply settle(Call call) throws Exception {
        long user = call.user();
        CSSettleAccounts req = call.body(CSSettleAccounts.PARSER);
        Map<Long, Integer> lines = req.hasProId() ? single(req.getProId(), req.hasProNum() ? req.getProNum() : 1) : cartOf(user);
        Gift gift = req.hasGiftId() ? gifts.get(req.getGiftId()) : null;
        int problem = checkoutProblem(user, lines, req.hasGiftId(), gift);
        if (problem != 0) {
            return Reply.status(problem);
        }
        ShipAddress addr = req.hasSaddr() ? keepAddress(user, req.getSaddr()) : defaultAddress(user);
        Settlement s = compute(user, lines, addr, true);
        if (req.hasProId() && s.stockShort) {
            return Reply.status(303);
        }
        s.gift = gift;
        price(user, s);
        SCSettleAccountsRet.Builder ret = SCSettleAccountsRet.newBuilder().addAllProducts(merchantProducts(s))
                .setProductPrice(s.productPrice).setFregiht(s.freight).setTotalPrice(s.total).setVircoin(s.coins);
        if (addr != null) {
            ret.setSaddr(addr);
        }
        if (gift != null) {
            ret.setGiftId(gift.id).setGiftval(gift.parValue);
        }
        return Reply.ok(ret.build());
    }

    // 304 nothing in the lines, 301 an unknown product, 307-311 the coupon (311 not a shop coupon), else 0.
    private int checkoutProblem(long user, Map<Long, Integer> lines, boolean withGift, Gift gift) {
        if (lines.isEmpty()) {
            return 304;
        }
        for (Long id : lines.keySet()) {
            if (!products.containsKey(id)) {
                return 301;
            }
        }
        if (!withGift) {
            return 0;
        }
        int problem = giftProblem(gift, user, now());
        return problem == 0 && gift.type != 1 ? 311 : problem;
    }

    // 508: adds (op 1) or changes (op 2) a ship address of the caller; 1 when a changed address isn't the caller's.
    private synchronized Reply editAddress(Call call) throws Exception {
        long user = call.user();
        CSEditShipAddress req = call.body(CSEditShipAddress.PARSER);
        ShipAddress a = req.getSaddr();
        if (req.getOp() == 2) {
            List<ShipAddress> list = addressesOf(user);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getAddrId() == a.getAddrId()) {
                    ShipAddress changed = a.toBuilder().setUserId(user).build();
                    list.set(i, changed);
                    if (a.getIsDefault()) {
                        makeDefault(user, changed.getAddrId());
                    }
                    return Reply.ok(SCEditShipAddressRet.getDefaultInstance());
                }
            }
            return Reply.status(1);
        }
        keepAddress(user, a.toBuilder().setAddrId(0).build());
        return Reply.ok(SCEditShipAddressRet.getDefaultInstance());
    }

    // ------------------------------------------------------------------ orders and payment (510-512, 514, 518, 519)

    // 510: makes an order of the deliverable lines and answers it with a WeChat prepay that never completes.
    // 304 nothing to order, 301 unknown product, 303 short stock, 307-309 the coupon, 1 no address.
    private synchronized Reply beginPay(Call call) throws Exception {
        long user = call.user();
        CSBeginPay req = call.body(CSBeginPay.PARSER);
        boolean fromCart = !req.hasProId();
        Map<Long, Integer> lines = fromCart ? cartOf(user) : single(req.getProId(), req.hasProNum() ? req.getProNum() : 1);
        Gift gift = req.hasGiftId() ? gifts.get(req.getGiftId()) : null;
        int problem = checkoutProblem(user, lines, req.hasGiftId(), gift);
        if (problem != 0) {
            return Reply.status(problem);
        }
        ShipAddress addr = req.hasSaddr() ? keepAddress(user, req.getSaddr()) : defaultAddress(user);
        if (addr == null) {
            return Reply.status(1);
        }
        Settlement s = compute(user, lines, addr, true);
        if (s.deliverable == 0) {
            return Reply.status(304);
        }
        if (s.stockShort) {
            return Reply.status(303);
        }
        s.gift = gift;
        price(user, s);
        Order o = newOrder(user, s, req.getPayType());
        if (fromCart) {
            LinkedHashMap<Long, Integer> cart = cartOf(user);
            for (Child c : o.children) {
                for (SmpProduct line : c.products) {
                    cart.remove(line.getProId());
                }
            }
            touch(user);
        }
        SCBeginPayRet.Builder ret = SCBeginPayRet.newBuilder().setPorder(payOrder(o)).setNotifyUrl(notifyUrl());
        if (o.payType == 2) {
            ret.setWxpayInfo(prepay(o));
        }
        return Reply.ok(ret.build());
    }

    // 512: pays an unpaid order again (with a possibly new pay type); 1 unknown or no longer payable.
    private synchronized Reply payOrder(Call call) throws Exception {
        long user = call.user();
        CSPayOrder req = call.body(CSPayOrder.PARSER);
        Order o = orders.get(req.getOrderId());
        if (o == null || o.userId != user) {
            return Reply.status(1);
        }
        expire(o);
        if (o.status != UNPAID) {
            return Reply.status(1);
        }
        if (o.total > 0 && (req.getPayType() == 1 || req.getPayType() == 2)) {
            o.payType = req.getPayType();
        }
        SCPayOrderRet.Builder ret = SCPayOrderRet.newBuilder().setPorder(payOrder(o)).setNotifyUrl(notifyUrl());
        if (o.payType == 2) {
            ret.setWxpayInfo(prepay(o));
        }
        return Reply.ok(ret.build());
    }

    // 518: confirms an order nothing is left to pay for (coupon and coins cover it); anything to pay stays unpaid (1).
    private synchronized Reply confirmPay(Call call) throws Exception {
        long user = call.user();
        Order o = orders.get(call.body(CSConfirmPay.PARSER).getOrderId());
        if (o == null || o.userId != user) {
            return Reply.status(1);
        }
        expire(o);
        if (o.status == UNPAID && o.total == 0) {
            markPaid(o);
        }
        if (o.status != PAID) {
            return Reply.status(1);
        }
        return Reply.ok(SCConfirmPayRet.newBuilder().setPorder(payOrder(o)).build());
    }

    // 511: one order by id, or the caller's orders newest first by anchor offset.
    private synchronized Reply orders(Call call) throws Exception {
        long user = call.user();
        CSGetProductOrder req = call.body(CSGetProductOrder.PARSER);
        SCGetProductOrderRet.Builder ret = SCGetProductOrderRet.newBuilder();
        if (req.hasOrderId() && !req.getOrderId().isEmpty()) {
            Order o = orders.get(req.getOrderId());
            if (o != null && o.userId == user) {
                expire(o);
                ret.addPorders(payOrder(o));
            }
            return Reply.ok(ret.setAnchor(0).build());
        }
        List<Order> mine = new ArrayList<Order>();
        for (Order o : orders.values()) {
            if (o.userId == user) {
                expire(o);
                mine.add(o);
            }
        }
        Collections.reverse(mine);
        int anchor = Math.max(0, req.getAnchor());
        int end = Math.min(mine.size(), anchor + PAGE);
        for (int i = anchor; i < end; i++) {
            ret.addPorders(payOrder(mine.get(i)));
        }
        return Reply.ok(ret.setAnchor(Math.max(anchor, end)).build());
    }

    // 519: a merchant's part of an order with the order's address and pay type; 1 unknown.
    private synchronized Reply childOrder(Call call) throws Exception {
        long user = call.user();
        Child c = children.get(call.body(CSGetChildOrder.PARSER).getMOrderId());
        Order o = c == null ? null : orderOf(c);
        if (o == null || o.userId != user) {
            return Reply.status(1);
        }
        expire(o);
        return Reply.ok(SCGetChildOrderRet.newBuilder().setChildOrder(merchantOrder(o, c)).setPayType(o.payType)
                .setSaddr(o.addr.getAddress()).setAddressee(o.addr.getAddressee())
                .setAddresseeTelephone(o.addr.getTelephone()).build());
    }

    // 514: the buyer confirms a shipped part of an order arrived; 1 unknown or not shipped.
    private synchronized Reply confirmReceipt(Call call) throws Exception {
        long user = call.user();
        Child c = children.get(call.body(CSProductRecvAffirm.PARSER).getMOrderId());
        Order o = c == null ? null : orderOf(c);
        if (o == null || o.userId != user || c.status != SHIPPING) {
            return Reply.status(1);
        }
        c.status = RECEIVED;
        c.timeStamp = now();
        return Reply.status(0);
    }

    // ------------------------------------------------------------------ reviews (515, 516)

    // 516: a received part of an order with the buyer's reviews on its products; 1 unknown.
    private synchronized Reply orderAppraises(Call call) throws Exception {
        long user = call.user();
        Child c = children.get(call.body(CSGetOrderPAppraise.PARSER).getMOrderId());
        Order o = c == null ? null : orderOf(c);
        if (o == null || o.userId != user) {
            return Reply.status(1);
        }
        return Reply.ok(SCGetOrderPAppraiseRet.newBuilder().setChildOrder(merchantOrder(o, c)).build());
    }

    // 515: reviews products of a received part of an order, once each; 1 unknown or not received.
    private synchronized Reply appraise(Call call) throws Exception {
        long user = call.user();
        CSAppraiseProduct req = call.body(CSAppraiseProduct.PARSER);
        Child c = children.get(req.getMOrderId());
        Order o = c == null ? null : orderOf(c);
        if (o == null || o.userId != user || c.status != RECEIVED) {
            return Reply.status(1);
        }
        World.User buyer = world.user(user);
        for (AppraiseProduct a : req.getAppraisesList()) {
            if (c.appraised.containsKey(a.getProId()) || !contains(c, a.getProId())) {
                continue;
            }
            AppraiseProduct.Builder review = a.toBuilder().setTimestamp(now());
            if (buyer != null) {
                review.setUser(smpUser(buyer));
            }
            if (!review.hasStarlevel()) {
                review.setStarlevel(a.getEvaluate() == 3 ? 1 : a.getEvaluate() == 2 ? 3 : a.getEvaluate() == 4 ? 5 : 4);
            }
            AppraiseProduct stored = review.build();
            c.appraised.put(a.getProId(), stored);
            Product p = products.get(a.getProId());
            if (p != null) {
                p.appraises.add(0, stored);
            }
        }
        return Reply.status(0);
    }

    // ------------------------------------------------------------------ coins (601)

    // 601: the caller's coin balance (1 coin = 1 fen); a user starts with the seed's welcomeCoins.
    private synchronized Reply coinBalance(Call call) {
        return Reply.ok(SCCoinGetRet.newBuilder().setAmount(balance(call.user())).build());
    }

    // ------------------------------------------------------------------ pricing

    /** Lines grouped by merchant with stock, status and (for an address) whether they ship there. */
    private Settlement compute(long user, Map<Long, Integer> lines, ShipAddress addr, boolean withAddress) {
        Settlement s = new Settlement();
        s.addr = addr;
        long now = now();
        for (Map.Entry<Long, Integer> line : lines.entrySet()) {
            Product p = products.get(line.getKey());
            if (p == null) {
                continue;
            }
            boolean ships = !withAddress || addr == null || ships(p, addr.getCityId());
            boolean onSale = p.onSale(now);
            SmpProduct item = SmpProduct.newBuilder().setProId(p.id).setTitle(p.title).setOriginalPrice(p.originalPrice)
                    .setAgioPrice(p.agioPrice).setCount(line.getValue()).setPicUrl(firstPic(p)).setFreight(p.freight)
                    .setIsInShipArea(ships).setInventory(p.inventory).setStatus(onSale ? ON_SALE : 0)
                    .setTimestamp(cartTime(user)).build();
            List<SmpProduct> list = s.lines.get(p.merchant);
            if (list == null) {
                list = new ArrayList<SmpProduct>();
                s.lines.put(p.merchant, list);
                s.merchantFreight.put(p.merchant, 0);
                s.merchantPrice.put(p.merchant, 0);
            }
            list.add(item);
            if (ships) {
                s.deliverable++;
                if (!onSale || line.getValue() > p.inventory) {
                    s.stockShort = true;
                }
                int price = p.agioPrice * line.getValue();
                s.merchantPrice.put(p.merchant, s.merchantPrice.get(p.merchant) + price);
                s.merchantFreight.put(p.merchant, Math.max(s.merchantFreight.get(p.merchant), p.freight));
            }
        }
        for (Merchant m : s.lines.keySet()) {
            s.productPrice += s.merchantPrice.get(m);
            s.freight += s.merchantFreight.get(m);
        }
        return s;
    }

    /** The coupon comes off first, then as many coins as the user has, down to 0. */
    private void price(long user, Settlement s) {
        int due = s.productPrice + s.freight;
        s.discount = s.gift == null ? 0 : Math.min(due, s.gift.parValue * 100);
        due -= s.discount;
        s.coins = Math.min(balance(user), due);
        s.total = due - s.coins;
    }

    private Order newOrder(long user, Settlement s, int payType) {
        long now = now();
        Order o = new Order();
        o.id = new SimpleDateFormat("yyyyMMdd").format(new Date(now * 1000)) + String.format("%06d", nextOrderSeq++);
        o.userId = user;
        o.status = UNPAID;
        o.addr = s.addr;
        o.productPrice = s.productPrice;
        o.freight = s.freight;
        o.total = s.total;
        o.coins = s.coins;
        o.gift = s.gift;
        o.giftVal = s.gift == null ? 0 : s.gift.parValue;
        o.payType = s.total == 0 && s.coins > 0 ? PAY_BY_COINS : payType;
        o.createTime = now;
        o.deadline = now + expireSeconds;
        int due = s.productPrice + s.freight;
        int giftLeft = s.discount, coinsLeft = s.coins, n = 0, parts = 0;
        for (Merchant m : s.lines.keySet()) {
            if (s.merchantPrice.get(m) > 0) {
                parts++;
            }
        }
        for (Map.Entry<Merchant, List<SmpProduct>> e : s.lines.entrySet()) {
            Merchant m = e.getKey();
            if (s.merchantPrice.get(m) == 0) {
                continue;
            }
            n++;
            Child c = new Child();
            c.id = o.id + String.format("%02d", n);
            c.merchant = m;
            c.price = s.merchantPrice.get(m);
            c.freight = s.merchantFreight.get(m);
            int part = c.price + c.freight;
            c.giftShare = n == parts ? giftLeft : (int) ((long) s.discount * part / Math.max(1, due));
            c.coinShare = n == parts ? coinsLeft : (int) ((long) s.coins * part / Math.max(1, due));
            giftLeft -= c.giftShare;
            coinsLeft -= c.coinShare;
            c.total = part - c.giftShare - c.coinShare;
            c.status = UNPAID;
            c.createTime = now;
            c.timeStamp = now;
            for (SmpProduct line : e.getValue()) {
                if (line.getIsInShipArea()) {
                    c.products.add(line.toBuilder().clearTimestamp().build());
                    Product p = products.get(line.getProId());
                    p.inventory -= line.getCount();
                }
            }
            o.children.add(c);
            children.put(c.id, c);
        }
        if (o.gift != null) {
            o.gift.used = true;
        }
        coins.put(user, balance(user) - o.coins);
        orders.put(o.id, o);
        return o;
    }

    /** An unpaid order past its deadline expires and gives back its stock, coupon and coins. */
    private void expire(Order o) {
        if (o.status != UNPAID || now() <= o.deadline) {
            return;
        }
        o.status = EXPIRED;
        for (Child c : o.children) {
            c.status = EXPIRED;
            for (SmpProduct line : c.products) {
                Product p = products.get(line.getProId());
                if (p != null) {
                    p.inventory += line.getCount();
                }
            }
        }
        if (o.gift != null) {
            o.gift.used = false;
        }
        coins.put(o.userId, balance(o.userId) + o.coins);
    }

    /** Paid: each merchant's part waits for shipping; a merchant that ships at once does so and tells the buyer (12). */
    private void markPaid(Order o) {
        o.status = PAID;
        long now = now();
        for (Child c : o.children) {
            c.status = TO_SHIP;
            c.timeStamp = now;
            if (c.merchant.autoShip) {
                c.status = SHIPPING;
                c.logistics = LogisticsInfo.newBuilder().setExpressName(c.merchant.expressName)
                        .setExpressNo(String.format("%012d", Math.abs(random.nextLong()) % 1000000000000L))
                        .setExpressLogoUrl("/pics/shop/express_" + c.merchant.userId + ".png").build();
                world.notifyUser(o.userId, SCUserNotify.newBuilder().setOpflag(12).setOrderId(o.id).setMorderId(c.id)
                        .setSrcUserId(c.merchant.userId).setMerchantNickName(c.merchant.name)
                        .setMerchantPicUrl(c.merchant.picUrl).setMsgTitle("订单已发货")
                        .setMsgContent(c.merchant.name + "已发出您的商品，快递：" + c.merchant.expressName));
            }
        }
    }

    // ------------------------------------------------------------------ gifts

    private Gift grant(long userId, int parValue, int type, String desc, long start, long lifetime) {
        Gift g = new Gift();
        g.id = nextGiftId++;
        g.userId = userId;
        g.parValue = parValue;
        g.type = type;
        g.desc = desc;
        g.tStart = start;
        g.tEnd = start + lifetime;
        gifts.put(g.id, g);
        return g;
    }

    /** 307 not the caller's, 308 used, 309 expired, 310 not yet valid, else 0. */
    private static int giftProblem(Gift g, long user, long now) {
        if (g == null || g.userId != user) {
            return 307;
        }
        if (g.used) {
            return 308;
        }
        if (now > g.tEnd) {
            return 309;
        }
        if (now < g.tStart) {
            return 310;
        }
        return 0;
    }

    /** 1 unused and not expired, 2 used or expired. */
    private static int giftStatus(Gift g, long now) {
        return !g.used && now <= g.tEnd ? 1 : 2;
    }

    private static UserGift userGift(Gift g, long now) {
        return UserGift.newBuilder().setGiftId(g.id).setParvalue(g.parValue).setType(g.type).setDesc(g.desc)
                .setStatus(giftStatus(g, now)).setTStart(g.tStart).setTEnd(g.tEnd).build();
    }

    // ------------------------------------------------------------------ messages

    private PayOrder payOrder(Order o) {
        PayOrder.Builder b = PayOrder.newBuilder().setOrderId(o.id).setProductPrice(o.productPrice).setFreight(o.freight)
                .setTotalPrice(o.total).setPayType(o.payType).setStatus(o.status).setSaddr(o.addr.getAddress())
                .setAddressee(o.addr.getAddressee()).setAddresseeTelephone(o.addr.getTelephone())
                .setGiftval(o.giftVal).setVircoin(o.coins);
        for (Child c : o.children) {
            b.addChildOrder(merchantOrder(o, c));
        }
        return b.build();
    }

    private MerchantOrder merchantOrder(Order o, Child c) {
        MerchantOrder.Builder b = MerchantOrder.newBuilder().setMOrderId(c.id).setOrderId(o.id)
                .setMerchant(smpMerchant(c.merchant)).setPrice(c.price).setFreight(c.freight).setTotalPrice(c.total)
                .setGiftval(c.giftShare).setVircoin(c.coinShare).setStatus(c.status).setCreateTime(c.createTime)
                .setTimeStamp(c.timeStamp);
        for (SmpProduct line : c.products) {
            AppraiseProduct review = c.appraised.get(line.getProId());
            b.addProducts(review == null ? line : line.toBuilder().setPappraise(review).build());
        }
        if (c.logistics != null) {
            b.setLogistics(c.logistics);
        }
        return b.build();
    }

    private List<MerchantProducts> merchantProducts(Settlement s) {
        List<MerchantProducts> out = new ArrayList<MerchantProducts>();
        for (Map.Entry<Merchant, List<SmpProduct>> e : s.lines.entrySet()) {
            out.add(MerchantProducts.newBuilder().setMerchant(smpMerchant(e.getKey())).addAllProducts(e.getValue())
                    .setFreight(s.merchantFreight.get(e.getKey())).setPrice(s.merchantPrice.get(e.getKey())).build());
        }
        return out;
    }

    private WeiXinPayInfo prepay(Order o) throws Exception {
        String nonce = Long.toHexString(random.nextLong());
        String prepayId = "wx" + o.id + Long.toHexString(random.nextLong() & 0xffffffL);
        String time = String.valueOf(now());
        String appId = text(wxpay, "appId"), partnerId = text(wxpay, "partnerId");
        String signed = "appid=" + appId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partnerId
                + "&prepayid=" + prepayId + "&timestamp=" + time + "&key=" + text(wxpay, "apiKey");
        StringBuilder sign = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"))) {
            sign.append(String.format("%02X", b));
        }
        return WeiXinPayInfo.newBuilder().setAppid(appId).setPartnerid(partnerId).setPrepayid(prepayId)
                .setPackage("Sign=WXPay").setNoncestr(nonce).setTimestamp(time).setSign(sign.toString()).build();
    }

    private String notifyUrl() {
        return server.httpBase() + "/shop/notify";
    }

    private SmpMerchant smpMerchant(Merchant m) {
        return SmpMerchant.newBuilder().setUserId(m.userId).setName(m.name).setHeaderPicUrl(m.picUrl)
                .setCityName(m.city).build();
    }

    private BaseUserInfo merchantInfo(Merchant m) {
        World.User user = world.user(m.userId);
        synchronized (user) {
            return user.info.build();
        }
    }

    private static AppraiseProduct.SmpUser smpUser(World.User user) {
        synchronized (user) {
            return AppraiseProduct.SmpUser.newBuilder().setUserid(user.id).setNickName(user.info.getNickName())
                    .setHeadPicUrl(user.info.getPicUrl()).build();
        }
    }

    private PicInfo pic(String owner, String name, String comment) {
        long id = nextPicId++;
        return PicInfo.newBuilder().setId(id).setName(name).setCommentText(comment).setPicType(1)
                .setUrl("/pics/shop/" + owner + "_" + id + ".png").build();
    }

    private static String firstPic(Product p) {
        return p.pics.isEmpty() ? "" : p.pics.get(0).getUrl();
    }

    private static ResttItem resttItem(Product p) {
        return ResttItem.newBuilder().setResttName(p.combo.getRestti().getResttName())
                .setResttAddr(p.combo.getRestti().getResttAddr()).build();
    }

    private static ResttCombo combo(JsonObject o) {
        ResttInfo.Builder restt = ResttInfo.newBuilder().setResttName(text(o, "resttName")).setResttAddr(text(o, "resttAddr"))
                .setCityName(text(o, "cityName"))
                .setPos(GeoPosition.newBuilder().setCityId(integer(o, "cityId", 0)).setLat(o.get("lat").getAsDouble())
                        .setLon(o.get("lon").getAsDouble()));
        for (JsonElement t : array(o, "telephone")) {
            restt.addTelephone(t.getAsString());
        }
        if (o.has("hours")) {
            JsonObject h = o.getAsJsonObject("hours");
            restt.setBhours(BusinessHour.newBuilder().setMBegin(text(h, "mBegin")).setMEnd(text(h, "mEnd"))
                    .setABegin(text(h, "aBegin")).setAEnd(text(h, "aEnd")).setEBegin(text(h, "eBegin"))
                    .setEEnd(text(h, "eEnd")));
        }
        ResttCombo.Builder combo = ResttCombo.newBuilder().setRestti(restt).setUseNotice(text(o, "useNotice"));
        for (JsonElement d : array(o, "dishes")) {
            JsonArray kv = d.getAsJsonArray();
            combo.addDishes(ResttCombo.Dishes.newBuilder().setDType(kv.get(0).getAsString()).setName(kv.get(1).getAsString()));
        }
        return combo.build();
    }

    // ------------------------------------------------------------------ state helpers

    private List<Product> onSale() {
        List<Product> list = new ArrayList<Product>();
        long now = now();
        for (Product p : products.values()) {
            if (p.onSale(now)) {
                list.add(p);
            }
        }
        return list;
    }

    private static Map<Long, Integer> single(long proId, int count) {
        Map<Long, Integer> one = new LinkedHashMap<Long, Integer>();
        one.put(proId, count);
        return one;
    }

    private LinkedHashMap<Long, Integer> cartOf(long user) {
        LinkedHashMap<Long, Integer> cart = carts.get(user);
        if (cart == null) {
            cart = new LinkedHashMap<Long, Integer>();
            carts.put(user, cart);
        }
        return cart;
    }

    private long cartTime(long user) {
        Long t = cartTimes.get(user);
        if (t == null) {
            t = System.currentTimeMillis();
            cartTimes.put(user, t);
        }
        return t;
    }

    private void touch(long user) {
        cartTimes.put(user, Math.max(System.currentTimeMillis(), cartTime(user) + 1));
    }

    private int balance(long user) {
        Integer c = coins.get(user);
        if (c == null) {
            c = welcomeCoins;
            coins.put(user, c);
        }
        return c;
    }

    private List<ShipAddress> addressesOf(long user) {
        List<ShipAddress> list = addresses.get(user);
        if (list == null) {
            list = new ArrayList<ShipAddress>();
            addresses.put(user, list);
        }
        return list;
    }

    /** The default address, else the newest one, else null. */
    private ShipAddress defaultAddress(long user) {
        List<ShipAddress> list = addressesOf(user);
        for (ShipAddress a : list) {
            if (a.getIsDefault()) {
                return a;
            }
        }
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * An address the app sends: a known id is the stored one updated; id 0 is the same stored address when all its
     * fields match (the check-out screen sends what was typed again), else a new one kept for the user.
     */
    private ShipAddress keepAddress(long user, ShipAddress a) {
        List<ShipAddress> list = addressesOf(user);
        ShipAddress kept = a.toBuilder().setUserId(user).build();
        boolean found = false;
        for (int i = 0; i < list.size() && !found; i++) {
            ShipAddress old = list.get(i);
            if (a.getAddrId() != 0 && old.getAddrId() == a.getAddrId()) {
                list.set(i, kept);
                found = true;
            } else if (a.getAddrId() == 0 && old.getCityId() == a.getCityId() && old.getAddress().equals(a.getAddress())
                    && old.getAddressee().equals(a.getAddressee()) && old.getTelephone().equals(a.getTelephone())) {
                kept = kept.toBuilder().setAddrId(old.getAddrId()).build();
                list.set(i, kept);
                found = true;
            }
        }
        if (!found) {
            kept = kept.toBuilder().setAddrId(nextAddrId++).setIsDefault(a.getIsDefault() || list.isEmpty()).build();
            list.add(kept);
        }
        if (kept.getIsDefault()) {
            makeDefault(user, kept.getAddrId());
        }
        return kept;
    }

    private void makeDefault(long user, long addrId) {
        List<ShipAddress> list = addressesOf(user);
        for (int i = 0; i < list.size(); i++) {
            list.set(i, list.get(i).toBuilder().setIsDefault(list.get(i).getAddrId() == addrId).build());
        }
    }

    /** Whether a product ships to an address's area (area codes: district, city and province are checked). */
    private static boolean ships(Product p, int cityId) {
        int city = cityId - cityId % 100, province = cityId - cityId % 10000;
        switch (p.destType) {
            case 1:
                return containsAny(BIG_CITIES, cityId, city, province);
            case 2:
                for (int dest : p.destCityIds) {
                    if (dest == cityId || dest == city || dest == province) {
                        return true;
                    }
                }
                return false;
            case 3:
                return !containsAny(NOT_MAINLAND, province);
            default:
                return true;
        }
    }

    private static boolean containsAny(int[] set, int... values) {
        for (int s : set) {
            for (int v : values) {
                if (s == v) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean contains(Child c, long proId) {
        for (SmpProduct line : c.products) {
            if (line.getProId() == proId) {
                return true;
            }
        }
        return false;
    }

    private Order orderOf(Child c) {
        for (Order o : orders.values()) {
            if (o.children.contains(c)) {
                return o;
            }
        }
        return null;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ------------------------------------------------------------------ HTTP

    /** GET /pics/shop/NAME.png: a plain picture, its colour taken from the name. */
    private void picture(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/pics/shop/".length());
        Commands.sendPicture(exchange, name);
    }

    /** GET /shop/product?id=N: the page a shared product links to. */
    private void sharePage(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        Product p = null;
        if (query != null && query.startsWith("id=")) {
            try {
                synchronized (this) {
                    p = products.get(Long.parseLong(URLDecoder.decode(query.substring(3), "UTF-8")));
                }
            } catch (NumberFormatException ignored) {
            }
        }
        if (p == null) {
            Commands.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + escape(p.title) + "</title></head><body><h1>"
                + escape(p.title) + "</h1><p>" + escape(p.desc) + "</p><p>￥" + p.agioPrice / 100 + "</p></body></html>";
        Commands.send(exchange, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ------------------------------------------------------------------ seed helpers

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static int integer(JsonObject o, String key, int fallback) {
        return o.has(key) ? o.get(key).getAsInt() : fallback;
    }
}
