// Stand-in server: restaurants, search and DianPing (25-35, 122, HTTP /v1). Restaurants, their pictures, deals and
// first reviews come from the seed restaurants.json (the app has no way to create them); collects, reviews, glances and
// each user's restaurant tags are kept from the requests. The DianPing business search (GET /v1/business/find_businesses)
// answers from the same restaurants; /dianping/shop/ID and /sollanor/restaurant?id=ID are their web pages, and
// /pics/restaurant/NAME.png a plain picture for every picture URL handed out here.
package standin;

import com.callarix.pb.SollanorProto.BatchDealsInfo;
import com.callarix.pb.SollanorProto.CSCollectRestt;
import com.callarix.pb.SollanorProto.CSCommentRestt;
import com.callarix.pb.SollanorProto.CSGetResttAggregate;
import com.callarix.pb.SollanorProto.CSGetResttAppraise;
import com.callarix.pb.SollanorProto.CSGetResttList;
import com.callarix.pb.SollanorProto.CSGetResttPic;
import com.callarix.pb.SollanorProto.CSModifyUserResttTag;
import com.callarix.pb.SollanorProto.CSSearchRestt;
import com.callarix.pb.SollanorProto.CSSearchUser;
import com.callarix.pb.SollanorProto.GeoPosition;
import com.callarix.pb.SollanorProto.PicInfo;
import com.callarix.pb.SollanorProto.PicTag;
import com.callarix.pb.SollanorProto.ResttAggInfo;
import com.callarix.pb.SollanorProto.ResttAppraise;
import com.callarix.pb.SollanorProto.SCCommentResttRet;
import com.callarix.pb.SollanorProto.SCGetResttAggregateRet;
import com.callarix.pb.SollanorProto.SCGetResttAppraiseRet;
import com.callarix.pb.SollanorProto.SCGetResttListRet;
import com.callarix.pb.SollanorProto.SCGetResttPicRet;
import com.callarix.pb.SollanorProto.SCGetResttTagsRet;
import com.callarix.pb.SollanorProto.SCGetUserResttTagRet;
import com.callarix.pb.SollanorProto.SCSearchResttRet;
import com.callarix.pb.SollanorProto.SCSearchUserRet;
import com.callarix.pb.SollanorProto.SmpRestt;
import com.callarix.pb.SollanorProto.SmpUserInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RestaurantCommands {
    private static final int PAGE = 10;
    /** Score for a review (29). */
    static final int COMMENT_REWARD = 2;
    /** Status answered when a restaurant id is unknown. */
    static final int NO_RESTAURANT = 1;
    /** Status answered to a review by a forbidden user (the app shows "user forbidden"). */
    static final int FORBIDDEN = 108;
    /** Radius of a DianPing search by position, in metres. */
    private static final int DIANPING_RADIUS = 5000;

    /** A restaurant as the server keeps it. */
    public static final class Restaurant {
        public final long id;
        String name;
        String title;
        String city;
        int cityId;
        String area;
        String address;
        double lat;
        double lon;
        float avgExpense;
        float seedStar;
        int glance;
        String hours;
        String highlight;
        final List<String> tags = new ArrayList<String>();
        final List<String> telephone = new ArrayList<String>();
        final List<PicInfo> pics = new ArrayList<PicInfo>();
        final List<BatchDealsInfo> deals = new ArrayList<BatchDealsInfo>();
        /** Newest first. */
        final List<ResttAppraise> appraises = new ArrayList<ResttAppraise>();
        /** Collector -> time collected; the newest collector last. */
        final LinkedHashMap<Long, Long> collectors = new LinkedHashMap<Long, Long>();

        Restaurant(long id) {
            this.id = id;
        }

        /** The seed's star level averaged with every review's. */
        float star() {
            float sum = seedStar;
            int n = seedStar > 0 ? 1 : 0;
            for (ResttAppraise a : appraises) {
                if (a.getStarlevel() > 0) {
                    sum += a.getStarlevel();
                    n++;
                }
            }
            return n == 0 ? 0 : Math.round(sum / n * 2) / 2f;
        }

        String firstPicUrl() {
            return pics.isEmpty() ? "" : pics.get(0).getUrl();
        }
    }

    private final StandInServer server;
    private final World world;
    private final Map<Long, Restaurant> restaurants = new LinkedHashMap<Long, Restaurant>();
    private final List<SCGetResttTagsRet.TagItem> tagCatalog = new ArrayList<SCGetResttTagsRet.TagItem>();
    private final Map<Long, List<String>> userTags = new HashMap<Long, List<String>>();
    private final Set<Long> forbidden = new HashSet<Long>();
    private long nextPicId = 1;

    private RestaurantCommands(StandInServer server, World world) throws IOException {
        this.server = server;
        this.world = world;
        load(Commands.seed("restaurants"));
    }

    public static void register(StandInServer server, World world) throws IOException {
        final RestaurantCommands c = new RestaurantCommands(server, world);
        world.put(RestaurantCommands.class, c);
        server.handle(25, c::list);
        server.handle(26, c::detail);
        server.handle(27, c::appraises);
        server.handle(29, c::comment);
        server.handle(30, c::collect);
        server.handle(31, c::modifyUserTags);
        server.handle(32, c::userTags);
        server.handle(33, c::pictures);
        server.handle(34, c::tagCatalog);
        server.handle(35, c::searchRestaurants);
        server.handle(122, c::searchUsers);
        server.http.createContext("/v1/business/find_businesses", c::findBusinesses);
        server.http.createContext("/dianping/shop/", c::dianpingPage);
        server.http.createContext("/sollanor/restaurant", c::sharePage);
        server.http.createContext("/pics/restaurant/", c::picture);
        LoginCommands login = world.get(LoginCommands.class);
        if (login != null) {
            login.addUserInfoPart((userId, reply) -> reply.setCollectCount(reply.getCollectCount() + c.collectedBy(userId).size()));
        }
    }

    /** Forbids the user to review restaurants (29 then answers 108), as an administrator would. */
    public synchronized void forbid(long userId) {
        forbidden.add(userId);
    }

    /** The restaurant, or null. */
    public synchronized Restaurant restaurant(long id) {
        return restaurants.get(id);
    }

    /** The ids of every restaurant, in seed order. */
    public synchronized List<Long> restaurantIds() {
        return new ArrayList<Long>(restaurants.keySet());
    }

    /** The id of the restaurant with this name (for articles posted at a restaurant picked from DianPing), or null. */
    public synchronized Long restaurantIdByName(String name) {
        for (Restaurant r : restaurants.values()) {
            if (r.name.equals(name)) {
                return r.id;
            }
        }
        return null;
    }

    /** The user's restaurant tags as last saved (31). */
    public synchronized List<String> tagsOf(long userId) {
        List<String> tags = userTags.get(userId);
        return tags == null ? new ArrayList<String>() : new ArrayList<String>(tags);
    }

    // ---------------------------------------------------------------- seed

    private void load(JsonObject seed) {
        List<World.User> reviewers = new ArrayList<World.User>();
        for (JsonElement e : array(seed, "reviewers")) {
            JsonObject o = e.getAsJsonObject();
            World.User user = world.newUser();
            user.info.setNickName(o.get("nickName").getAsString())
                    .setPicUrl("/pics/restaurant/user_" + user.id + ".png");
            reviewers.add(user);
            userTags.put(user.id, strings(o, "tags"));
        }
        for (JsonElement e : array(seed, "tagCatalog")) {
            JsonObject o = e.getAsJsonObject();
            tagCatalog.add(SCGetResttTagsRet.TagItem.newBuilder().setType(o.get("type").getAsString())
                    .addAllTags(strings(o, "tags")).build());
        }
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : array(seed, "restaurants")) {
            JsonObject o = e.getAsJsonObject();
            Restaurant r = new Restaurant(o.get("id").getAsLong());
            r.name = o.get("name").getAsString();
            r.title = o.get("title").getAsString();
            r.city = o.get("city").getAsString();
            r.cityId = o.get("cityId").getAsInt();
            r.area = o.get("area").getAsString();
            r.address = o.get("address").getAsString();
            r.lat = o.get("lat").getAsDouble();
            r.lon = o.get("lon").getAsDouble();
            r.avgExpense = o.get("avgExpense").getAsFloat();
            r.seedStar = o.get("star").getAsFloat();
            r.glance = o.get("glance").getAsInt();
            r.hours = o.get("hours").getAsString();
            r.highlight = o.get("highlight").getAsString();
            r.tags.addAll(strings(o, "tags"));
            r.telephone.addAll(strings(o, "telephone"));
            int n = 0;
            for (JsonElement p : array(o, "pics")) {
                JsonObject pic = p.getAsJsonObject();
                int type = pic.get("type").getAsInt();
                PicInfo.Builder info = PicInfo.newBuilder().setId(nextPicId++).setName(pic.get("name").getAsString())
                        .setPicType(type).setCommentText(pic.get("comment").getAsString())
                        .setUrl("/pics/restaurant/" + r.id + "_" + (n++) + ".png");
                if (type == 1) {
                    info.addTags(PicTag.newBuilder().setType(5).setVal(1));
                }
                r.pics.add(info.build());
            }
            for (JsonElement d : array(o, "deals")) {
                JsonObject deal = d.getAsJsonObject();
                r.deals.add(BatchDealsInfo.newBuilder().setType(deal.get("type").getAsInt())
                        .setDealprice(deal.get("price").getAsFloat()).setDiscount(deal.get("discount").getAsFloat())
                        .setDescription(deal.get("description").getAsString()).build());
            }
            for (JsonElement a : array(o, "appraises")) {
                JsonObject ap = a.getAsJsonObject();
                World.User user = reviewers.get(ap.get("reviewer").getAsInt());
                r.appraises.add(appraise(r, user, ap.get("star").getAsInt(), ap.get("text").getAsString(),
                        ap.get("type").getAsInt(), now - ap.get("daysAgo").getAsLong() * 86400));
            }
            restaurants.put(r.id, r);
        }
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<String>();
        for (JsonElement e : array(o, key)) {
            out.add(e.getAsString());
        }
        return out;
    }

    // ---------------------------------------------------------------- short connection

    // 25: a page of a list: type 1 the picks of the selected city (or of the located district's city), 2 the nearest
    // first, 3 the user's collection; types 1 and 2 keep the restaurants carrying the tag.
    private synchronized Reply list(Call call) throws Exception {
        CSGetResttList req = call.body(CSGetResttList.PARSER);
        GeoPosition pos = req.hasPos() ? req.getPos() : GeoPosition.getDefaultInstance();
        List<Restaurant> found = new ArrayList<Restaurant>();
        if (req.getType() == 3) {
            for (long id : collectedBy(req.getUserId())) {
                found.add(restaurants.get(id));
            }
        } else {
            for (Restaurant r : restaurants.values()) {
                if (req.hasTag() && !req.getTag().isEmpty() && !r.tags.contains(req.getTag())) {
                    continue;
                }
                if (req.getType() == 1 && pos.getCityId() > 0 && r.cityId != cityOf(pos.getCityId())) {
                    continue;
                }
                found.add(r);
            }
            if (req.getType() == 2 && located(pos)) {
                sortByDistance(found, pos);
            } else {
                Collections.sort(found, new Comparator<Restaurant>() {
                    public int compare(Restaurant a, Restaurant b) {
                        return Float.compare(b.star(), a.star());
                    }
                });
            }
        }
        SCGetResttListRet.Builder reply = SCGetResttListRet.newBuilder();
        int anchor = Math.max(0, req.getAnchor());
        for (Restaurant r : page(found, anchor)) {
            SCGetResttListRet.SmpRestt.Builder s = SCGetResttListRet.SmpRestt.newBuilder().setResttid(r.id)
                    .setResttName(r.name).setTitle(r.title).setAreaName(r.area).setAvgexpense(r.avgExpense)
                    .setStarlevel(r.star()).setGlanceCount(r.glance).setFirstPicUrl(r.firstPicUrl())
                    .addAllBatchdeals(r.deals)
                    .setPos(GeoPosition.newBuilder().setLat(r.lat).setLon(r.lon).setCityId(r.cityId));
            if (located(pos)) {
                s.setDistance((int) distance(pos.getLat(), pos.getLon(), r.lat, r.lon));
            }
            reply.addResttList(s);
        }
        return Reply.ok(reply.setAnchor(anchor + reply.getResttListCount()).build());
    }

    // 26: one restaurant in full, with the caller's collect mark; every call counts a glance.
    private synchronized Reply detail(Call call) throws Exception {
        CSGetResttAggregate req = call.body(CSGetResttAggregate.PARSER);
        Restaurant r = restaurants.get(req.getResttid());
        if (r == null) {
            return Reply.status(NO_RESTAURANT);
        }
        r.glance++;
        ResttAggInfo.Builder info = ResttAggInfo.newBuilder().setResttid(r.id).setName(r.name).setResttTitle(r.title)
                .setAreaName(r.area).setAddress(r.address).setLat(r.lat).setLon(r.lon).setAvgExpense(r.avgExpense)
                .setStarlevel(r.star()).setSource(1).addAllTags(r.tags).addAllTelephone(r.telephone)
                .setShopHours(r.hours).setHighlight(r.highlight).addAllBatchdeals(r.deals)
                .setDianpingUrl(server.httpBase() + "/dianping/shop/" + r.id)
                .setShareUrl(server.httpBase() + "/sollanor/restaurant?id=" + r.id)
                .setPicCount(r.pics.size()).setTotalAppraise(r.appraises.size()).setTotalComment(comments(r))
                .setCollectUserCount(r.collectors.size())
                .setCurUserCollected(call.userId != null && r.collectors.containsKey(call.userId));
        for (PicInfo pic : r.pics) {
            if (pic.getPicType() == 1) {
                info.addPicList(pic);
            }
        }
        List<Long> collectors = new ArrayList<Long>(r.collectors.keySet());
        Collections.reverse(collectors);
        for (long id : collectors) {
            World.User u = world.user(id);
            info.addCollectUsers(ResttAggInfo.SmpUser.newBuilder().setUserId(id)
                    .setHeaderPicUrl(u == null ? "" : u.info.getPicUrl()));
        }
        for (ResttAppraise a : r.appraises) {
            if (!a.getText().isEmpty()) {
                info.setAppr(a);
                break;
            }
        }
        info.addAllAppraises(page(r.appraises, 0));
        if (req.hasPos() && located(req.getPos())) {
            info.setDistence((int) distance(req.getPos().getLat(), req.getPos().getLon(), r.lat, r.lon));
        }
        return Reply.ok(SCGetResttAggregateRet.newBuilder().setResttai(info).build());
    }

    // 27: a page of a restaurant's reviews, newest first.
    private synchronized Reply appraises(Call call) throws Exception {
        CSGetResttAppraise req = call.body(CSGetResttAppraise.PARSER);
        Restaurant r = restaurants.get(req.getResttId());
        if (r == null) {
            return Reply.status(NO_RESTAURANT);
        }
        int anchor = Math.max(0, req.getAnchor());
        List<ResttAppraise> page = page(r.appraises, anchor);
        return Reply.ok(SCGetResttAppraiseRet.newBuilder().addAllAppraises(page).setAnchor(anchor + page.size()).build());
    }

    // 29: the caller reviews a restaurant (stars and text); a forbidden user gets 108.
    private Reply comment(Call call) throws Exception {
        long userId = call.user();
        CSCommentRestt req = call.body(CSCommentRestt.PARSER);
        World.User user = world.user(userId);
        synchronized (this) {
            Restaurant r = restaurants.get(req.getResttId());
            if (r == null || user == null) {
                return Reply.status(NO_RESTAURANT);
            }
            if (forbidden.contains(userId)) {
                return Reply.status(FORBIDDEN);
            }
            int star = Math.max(0, Math.min(5, req.getStarLevel()));
            r.appraises.add(0, appraise(r, user, star, req.getText(), 2, System.currentTimeMillis() / 1000));
        }
        return Reply.ok(SCCommentResttRet.newBuilder().setSlevel(LoginCommands.addScore(user, COMMENT_REWARD)).build());
    }

    // 30: the caller collects or drops a restaurant.
    private synchronized Reply collect(Call call) throws Exception {
        long userId = call.user();
        CSCollectRestt req = call.body(CSCollectRestt.PARSER);
        Restaurant r = restaurants.get(req.getResttId());
        if (r == null) {
            return Reply.status(NO_RESTAURANT);
        }
        if (req.getIsCollect()) {
            if (!r.collectors.containsKey(userId)) {
                r.collectors.put(userId, System.currentTimeMillis());
            }
        } else {
            r.collectors.remove(userId);
        }
        return Reply.status(0);
    }

    // 31: the caller's restaurant tags, replaced by the list sent.
    private synchronized Reply modifyUserTags(Call call) throws Exception {
        long userId = call.user();
        CSModifyUserResttTag req = call.body(CSModifyUserResttTag.PARSER);
        userTags.put(userId, new ArrayList<String>(req.getTagsList()));
        return Reply.status(0);
    }

    // 32: the caller's restaurant tags.
    private synchronized Reply userTags(Call call) {
        long userId = call.user();
        return Reply.ok(SCGetUserResttTagRet.newBuilder().addAllTags(tagsOf(userId)).build());
    }

    // 33: a page of a restaurant's pictures of one type (1 dishes, 2 surroundings).
    private synchronized Reply pictures(Call call) throws Exception {
        CSGetResttPic req = call.body(CSGetResttPic.PARSER);
        Restaurant r = restaurants.get(req.getResttId());
        if (r == null) {
            return Reply.status(NO_RESTAURANT);
        }
        List<PicInfo> pics = new ArrayList<PicInfo>();
        for (PicInfo pic : r.pics) {
            if (pic.getPicType() == req.getPicType()) {
                pics.add(pic);
            }
        }
        int anchor = Math.max(0, req.getAnchor());
        List<PicInfo> page = page(pics, anchor);
        return Reply.ok(SCGetResttPicRet.newBuilder().addAllPics(page).setAnchor(anchor + page.size()).build());
    }

    // 34: every restaurant tag, by category.
    private synchronized Reply tagCatalog(Call call) {
        return Reply.ok(SCGetResttTagsRet.newBuilder().addAllItems(tagCatalog).build());
    }

    // 35: restaurants whose name, headline, area, address or tags hold the key word; the nearest first when located.
    private synchronized Reply searchRestaurants(Call call) throws Exception {
        CSSearchRestt req = call.body(CSSearchRestt.PARSER);
        GeoPosition pos = req.hasPos() ? req.getPos() : GeoPosition.getDefaultInstance();
        List<Restaurant> found = new ArrayList<Restaurant>();
        for (Restaurant r : restaurants.values()) {
            if (matches(r, req.getKeyWord())) {
                found.add(r);
            }
        }
        if (located(pos)) {
            sortByDistance(found, pos);
        }
        int anchor = Math.max(0, req.getAnchor());
        SCSearchResttRet.Builder reply = SCSearchResttRet.newBuilder();
        for (Restaurant r : page(found, anchor)) {
            SmpRestt.Builder s = SmpRestt.newBuilder().setResttid(r.id).setResttName(r.name).setTitle(r.title)
                    .setAreaName(r.area).setAvgexpense(r.avgExpense).setStarlevel(r.star()).setGlanceCount(r.glance)
                    .setFirstPicUrl(r.firstPicUrl());
            if (located(pos)) {
                s.setDistance((float) distance(pos.getLat(), pos.getLon(), r.lat, r.lon));
            }
            reply.addResults(s);
        }
        return Reply.ok(reply.setAnchor(anchor + reply.getResultsCount()).build());
    }

    // 122: users whose nickname holds the key word, oldest account first.
    private Reply searchUsers(Call call) throws Exception {
        CSSearchUser req = call.body(CSSearchUser.PARSER);
        String key = req.getKeyWord().trim().toLowerCase();
        List<World.User> found = new ArrayList<World.User>();
        for (World.User u : world.users()) {
            String nick = u.info.getNickName();
            if (!key.isEmpty() && nick != null && nick.toLowerCase().contains(key)) {
                found.add(u);
            }
        }
        Collections.sort(found, new Comparator<World.User>() {
            public int compare(World.User a, World.User b) {
                return Long.compare(a.id, b.id);
            }
        });
        int anchor = Math.max(0, req.getAnchor());
        SCSearchUserRet.Builder reply = SCSearchUserRet.newBuilder();
        for (World.User u : page(found, anchor)) {
            reply.addUsers(SmpUserInfo.newBuilder().setUserid(u.id).setNickName(u.info.getNickName())
                    .setHeadPicUrl(u.info.getPicUrl()).setIsv(u.isV));
        }
        return Reply.ok(reply.setAnchor(anchor + reply.getUsersCount()).build());
    }

    // ---------------------------------------------------------------- helpers

    private ResttAppraise appraise(Restaurant r, World.User user, int star, String text, int type, long time) {
        List<String> common = new ArrayList<String>();
        for (String tag : tagsOf(user.id)) {
            if (r.tags.contains(tag)) {
                common.add(tag);
            }
        }
        return ResttAppraise.newBuilder().setUserId(user.id).setNickName(user.info.getNickName())
                .setHeaderPicUrl(user.info.getPicUrl()).setUserIsv(user.isV).setUScore(user.score)
                .setUScoreLevel(user.level).setStarlevel(star).setText(text).setType(type).setSubmitTime(time)
                .addAllTags(common).build();
    }

    private static int comments(Restaurant r) {
        int n = 0;
        for (ResttAppraise a : r.appraises) {
            if (a.getType() == 2) {
                n++;
            }
        }
        return n;
    }

    /** The restaurants the user collected, the latest first. */
    public synchronized List<Long> collectedBy(long userId) {
        final Map<Long, Long> when = new HashMap<Long, Long>();
        for (Restaurant r : restaurants.values()) {
            Long t = r.collectors.get(userId);
            if (t != null) {
                when.put(r.id, t);
            }
        }
        List<Long> ids = new ArrayList<Long>(when.keySet());
        Collections.sort(ids, new Comparator<Long>() {
            public int compare(Long a, Long b) {
                return Long.compare(when.get(b), when.get(a));
            }
        });
        return ids;
    }

    private static boolean matches(Restaurant r, String keyWord) {
        String key = keyWord == null ? "" : keyWord.trim();
        if (key.isEmpty()) {
            return false;
        }
        if (r.name.contains(key) || r.title.contains(key) || r.area.contains(key) || r.address.contains(key)) {
            return true;
        }
        for (String tag : r.tags) {
            if (tag.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /** The city of a place id: a located district (110101) lies in the city whose id ends in 00 (110100). */
    private static int cityOf(int id) {
        return id / 100 * 100;
    }

    private static boolean located(GeoPosition pos) {
        return pos.getLat() != 0 || pos.getLon() != 0;
    }

    private static void sortByDistance(List<Restaurant> list, final GeoPosition pos) {
        Collections.sort(list, new Comparator<Restaurant>() {
            public int compare(Restaurant a, Restaurant b) {
                return Double.compare(distance(pos.getLat(), pos.getLon(), a.lat, a.lon),
                        distance(pos.getLat(), pos.getLon(), b.lat, b.lon));
            }
        });
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static <T> List<T> page(List<T> all, int anchor) {
        if (anchor >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(anchor, Math.min(all.size(), anchor + PAGE)));
    }

    // ---------------------------------------------------------------- HTTP

    /** GET /v1/business/find_businesses: DianPing's business search over the stored restaurants. */
    private void findBusinesses(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        JsonObject out = new JsonObject();
        if (!q.containsKey("appkey") || !q.containsKey("sign")) {
            out.addProperty("errcode", 400);
            out.addProperty("errmsg", "缺少签名");
            Commands.send(exchange, 200, "application/json; charset=utf-8", out.toString().getBytes("UTF-8"));
            return;
        }
        int limit = parse(q.get("limit"), 20);
        int pageNo = Math.max(1, parse(q.get("page"), 1));
        String keyword = q.get("keyword");
        List<Restaurant> found = new ArrayList<Restaurant>();
        synchronized (this) {
            for (Restaurant r : restaurants.values()) {
                if (keyword != null && !keyword.isEmpty() && !matches(r, keyword)) {
                    continue;
                }
                if (q.containsKey("city")) {
                    if (!r.city.equals(q.get("city"))) {
                        continue;
                    }
                } else if (q.containsKey("latitude")) {
                    double radius = parse(q.get("radius"), DIANPING_RADIUS);
                    if (distance(Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude")),
                            r.lat, r.lon) > radius) {
                        continue;
                    }
                }
                found.add(r);
            }
            if (!q.containsKey("city") && q.containsKey("latitude")) {
                GeoPosition pos = GeoPosition.newBuilder().setLat(Double.parseDouble(q.get("latitude")))
                        .setLon(Double.parseDouble(q.get("longitude"))).build();
                sortByDistance(found, pos);
            }
        }
        JsonArray businesses = new JsonArray();
        int from = (pageNo - 1) * limit;
        for (int i = from; i < found.size() && i < from + limit; i++) {
            Restaurant r = found.get(i);
            JsonObject b = new JsonObject();
            b.addProperty("name", r.name);
            JsonArray regions = new JsonArray();
            regions.add(r.area);
            b.add("regions", regions);
            b.addProperty("address", r.address);
            b.addProperty("latitude", r.lat);
            b.addProperty("longitude", r.lon);
            b.addProperty("city", r.city);
            b.addProperty("photo_url", r.pics.isEmpty() ? "" : server.httpBase() + r.firstPicUrl());
            b.addProperty("business_url", server.httpBase() + "/dianping/shop/" + r.id);
            b.addProperty("branch_name", "");
            businesses.add(b);
        }
        out.addProperty("status", "OK");
        out.addProperty("count", businesses.size());
        out.addProperty("total_count", found.size());
        out.add("businesses", businesses);
        Commands.send(exchange, 200, "application/json; charset=utf-8", out.toString().getBytes("UTF-8"));
    }

    /** GET /dianping/shop/ID: the restaurant's DianPing page (address, phones, deals). */
    private void dianpingPage(HttpExchange exchange) throws IOException {
        Restaurant r = restaurantOf(exchange.getRequestURI().getPath().substring("/dianping/shop/".length()));
        if (r == null) {
            Commands.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><h3>").append(escape(r.name)).append("</h3><p>")
                .append(escape(r.address)).append("</p>");
        for (String tel : r.telephone) {
            html.append("<p>电话：").append(escape(tel)).append("</p>");
        }
        for (BatchDealsInfo deal : r.deals) {
            html.append("<p>").append(deal.getType() == 0 ? "团购" : "优惠券").append("：")
                    .append(escape(deal.getDescription())).append(" ￥").append(deal.getDealprice()).append("</p>");
        }
        html.append("</body></html>");
        Commands.send(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes("UTF-8"));
    }

    /** GET /sollanor/restaurant?id=ID: the page a shared restaurant links to. */
    private void sharePage(HttpExchange exchange) throws IOException {
        Restaurant r = restaurantOf(query(exchange.getRequestURI().getRawQuery()).get("id"));
        if (r == null) {
            Commands.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String html = "<html><body><h3>" + escape(r.name) + "</h3><p>" + escape(r.title) + "</p><p>"
                + escape(r.address) + "</p></body></html>";
        Commands.send(exchange, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
    }

    /** GET /pics/restaurant/NAME.png: a small picture of one colour, taken from the name. */
    private void picture(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/pics/restaurant/".length());
        Commands.sendPicture(exchange, name);
    }

    private synchronized Restaurant restaurantOf(String id) {
        try {
            return id == null ? null : restaurants.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> out = new HashMap<String, String>();
        if (raw == null) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return out;
    }

    private static int parse(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
