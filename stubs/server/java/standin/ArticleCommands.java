// Stand-in server: articles, comments, likes, collects, shares and tags (10-17, 20-24, 206). Articles are the posts
// users make (10), with their pictures, topics and restaurant; lists (11) follow SearchFilter.type. Likes,
// comments, collects and shares notify the author (opflags 1, 2, 10, 3; a reply notifies the user
// replied to, opflag 9). The online-shopping picks (type 9) and the tag catalogs come from the seeds articles.json
// and tags.json (the app has no way to make them); a catalog's MD5 is that of its names.
package standin;

import com.callarix.pb.SollanorProto.ArticleInfo;
import com.callarix.pb.SollanorProto.CSArticleShare;
import com.callarix.pb.SollanorProto.CSCollectArticle;
import com.callarix.pb.SollanorProto.CSDelArticle;
import com.callarix.pb.SollanorProto.CSGetArticleDetail;
import com.callarix.pb.SollanorProto.CSGetArticleList;
import com.callarix.pb.SollanorProto.CSGetClassTags;
import com.callarix.pb.SollanorProto.CSGetClassTags01;
import com.callarix.pb.SollanorProto.CSGetComments;
import com.callarix.pb.SollanorProto.CSGetDefaultTags;
import com.callarix.pb.SollanorProto.CSPostArticle;
import com.callarix.pb.SollanorProto.CSPostComment;
import com.callarix.pb.SollanorProto.CSPostPicInfo;
import com.callarix.pb.SollanorProto.CSSetLikeFlag;
import com.callarix.pb.SollanorProto.ClassTag;
import com.callarix.pb.SollanorProto.ClassTagList;
import com.callarix.pb.SollanorProto.CommentInfo;
import com.callarix.pb.SollanorProto.PicInfo;
import com.callarix.pb.SollanorProto.PicTag;
import com.callarix.pb.SollanorProto.RestaurantInfo;
import com.callarix.pb.SollanorProto.SCArticleShareRet;
import com.callarix.pb.SollanorProto.SCDelArticleRet;
import com.callarix.pb.SollanorProto.SCGetArticleDetailRet;
import com.callarix.pb.SollanorProto.SCGetArticleListRet;
import com.callarix.pb.SollanorProto.SCGetClassTags01Ret;
import com.callarix.pb.SollanorProto.SCGetClassTagsRet;
import com.callarix.pb.SollanorProto.SCGetCommentsRet;
import com.callarix.pb.SollanorProto.SCGetDefaultTagsRet;
import com.callarix.pb.SollanorProto.SCGetUserInfoRet;
import com.callarix.pb.SollanorProto.SCPostArticleRet;
import com.callarix.pb.SollanorProto.SCPostCommentRet;
import com.callarix.pb.SollanorProto.SCPostPicInfoRet;
import com.callarix.pb.SollanorProto.SCUserNotify;
import com.callarix.pb.SollanorProto.ScoreLevel;
import com.callarix.pb.SollanorProto.SearchFilter;
import com.callarix.pb.SollanorProto.TopicInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class ArticleCommands implements QaTopicCommands.Articles {
    static final int OPFLAG_LIKE = 1;
    static final int OPFLAG_COMMENT = 2;
    static final int OPFLAG_SHARE = 3;
    static final int OPFLAG_REPLY = 9;
    static final int OPFLAG_COLLECT = 10;
    /** Status of every article command on an unknown or deleted article (the app drops it from its lists). */
    static final int DELETED = 30;
    /** Status of a delete by someone who isn't the author. */
    static final int NOT_AUTHOR = 1;
    /** Status of a comment by a forbidden user (the app shows "user forbidden"). */
    static final int FORBIDDEN = 108;
    static final int POST_REWARD = 10;
    static final int COMMENT_REWARD = 2;
    static final int SHARE_REWARD = 3;
    /** SearchFilter.type of 11. */
    static final long NEWEST = 2, HOT = 3, BY_USER = 5, BY_RESTAURANT = 7, BY_KEYWORD = 8, EBUY = 9, FOLLOWED = 10,
            RECOMMENDED = 11, COLLECTED = 12;
    /** CSArticleShare.status of a share that was made. */
    static final int SHARED = 2;
    private static final int PAGE = 10;
    private static final int COMMENT_PAGE = 20;
    /** Comments and likers an ArticleInfo carries. */
    private static final int INFO_COMMENTS = 3;
    private static final int INFO_LIKERS = 10;

    /** An article as the server keeps it. */
    private static final class Article {
        final long id;
        final int artype;
        final long userId;
        final int publishTime;
        String title;
        String text;
        int starLevel;
        int templateId;
        RestaurantInfo location;
        long restaurantId;
        final List<PicInfo> pics = new ArrayList<PicInfo>();
        final List<TopicInfo> topics = new ArrayList<TopicInfo>();
        String buyUrl = "";
        float price;
        boolean essent;
        final List<String> extraTags = new ArrayList<String>();
        /** Liker -> when, the newest last. */
        final LinkedHashMap<Long, Integer> likers = new LinkedHashMap<Long, Integer>();
        /** Collector -> when, the newest last. */
        final LinkedHashMap<Long, Integer> collectors = new LinkedHashMap<Long, Integer>();
        /** Oldest first. */
        final List<CommentInfo> comments = new ArrayList<CommentInfo>();
        int glances;
        int shares;
        boolean deleted;

        Article(long id, int artype, long userId, int publishTime) {
            this.id = id;
            this.artype = artype;
            this.userId = userId;
            this.publishTime = publishTime;
        }

        int hotness() {
            return likers.size() * 3 + comments.size() * 2 + collectors.size() * 2 + shares * 2 + glances;
        }
    }

    private final World world;
    /** Every article by id, in posting order. */
    private final TreeMap<Long, Article> articles = new TreeMap<Long, Article>();
    private long nextArticleId = 1;
    private long nextCommentId = 1;
    private long nextPicId = 1;
    /** Pictures registered by 206, by URL. */
    private final Map<String, PicInfo> registeredPics = new HashMap<String, PicInfo>();
    private final List<String> defaultTags = new ArrayList<String>();
    private final List<ClassTag> registerTags = new ArrayList<ClassTag>();
    private final Map<Integer, List<ClassTag>> classTags = new TreeMap<Integer, List<ClassTag>>();
    /** Users forbidden to comment. */
    private final Set<Long> forbidden = new HashSet<Long>();

    private ArticleCommands(World world) throws IOException {
        this.world = world;
        JsonObject tags = Commands.seed("tags");
        if (tags.has("defaultTags")) {
            for (JsonElement e : tags.getAsJsonArray("defaultTags")) {
                defaultTags.add(e.getAsString());
            }
        }
        if (tags.has("registerTags")) {
            registerTags.addAll(classTagsOf(tags.getAsJsonArray("registerTags")));
        }
        if (tags.has("classTags")) {
            for (Map.Entry<String, JsonElement> e : tags.getAsJsonObject("classTags").entrySet()) {
                classTags.put(Integer.parseInt(e.getKey()), classTagsOf(e.getValue().getAsJsonArray()));
            }
        }
        loadPicks(Commands.seed("articles"));
    }

    static void register(StandInServer server, World world) throws IOException {
        final ArticleCommands c = new ArticleCommands(world);
        world.put(ArticleCommands.class, c);
        server.handle(10, c::post);
        server.handle(11, c::list);
        server.handle(12, c::detail);
        server.handle(13, c::comment);
        server.handle(14, c::like);
        server.handle(15, c::comments);
        server.handle(17, c::delete);
        server.handle(20, c::defaultTags);
        server.handle(21, c::classTags);
        server.handle(22, c::share);
        server.handle(23, c::classTags01);
        server.handle(24, c::collect);
        server.handle(206, c::postPicInfo);
        LoginCommands login = world.get(LoginCommands.class);
        if (login != null) {
            login.addUserInfoPart(new LoginCommands.UserInfoPart() {
                @Override
                public void fill(long userId, SCGetUserInfoRet.Builder reply) {
                    c.fillUserInfo(userId, reply);
                }
            });
        }
    }

    // ---------------------------------------------------------------- for the other groups

    /** Every article that isn't deleted, newest first, as the caller sees it (callerId null for a guest). */
    @Override
    public List<ArticleInfo> articles(Long callerId) {
        return select(NEWEST, SearchFilter.getDefaultInstance(), callerId);
    }

    /** The articles posted with the topic, newest first. */
    public List<ArticleInfo> byTopic(long topicId) {
        List<ArticleInfo> out = new ArrayList<ArticleInfo>();
        for (ArticleInfo a : articles(null)) {
            for (TopicInfo t : a.getTopicListList()) {
                if (t.getTopicId() == topicId) {
                    out.add(a);
                    break;
                }
            }
        }
        return out;
    }

    /** Forbids the user to comment (13 then answers 108), as an administrator would. */
    public synchronized void forbid(long userId) {
        forbidden.add(userId);
    }

    /** The article, or null when it is unknown or deleted. */
    public synchronized ArticleInfo info(long id) {
        Article a = articles.get(id);
        return a == null || a.deleted ? null : toInfo(a, null);
    }

    /** The user's articles, newest first. */
    public List<ArticleInfo> byUser(long userId) {
        return select(BY_USER, SearchFilter.newBuilder().setUserId(userId).build(), null);
    }

    /** The articles posted at the restaurant, newest first. */
    public List<ArticleInfo> byRestaurant(long resttId) {
        return select(BY_RESTAURANT, SearchFilter.newBuilder().setRestaurantId(resttId).build(), null);
    }

    private synchronized void fillUserInfo(long userId, SCGetUserInfoRet.Builder reply) {
        int posts = 0;
        int liked = 0;
        int collected = 0;
        for (Article a : articles.values()) {
            if (a.deleted) {
                continue;
            }
            if (a.userId == userId) {
                posts++;
                liked += a.likers.size();
            }
            if (a.collectors.containsKey(userId)) {
                collected++;
            }
        }
        reply.setPostCount(posts).setBeLikeCount(reply.getBeLikeCount() + liked)
                .setCollectCount(reply.getCollectCount() + collected);
    }

    // ---------------------------------------------------------------- 10, 206: posting

    private Reply post(Call call) throws Exception {
        long userId = call.user();
        CSPostArticle req = call.body(CSPostArticle.PARSER);
        World.User user = world.user(userId);
        if (user == null) {
            return Reply.status(4);
        }
        Long restaurantId = null;
        if (req.hasLocation() && req.getLocation().getName().length() > 0) {
            RestaurantCommands restaurants = world.get(RestaurantCommands.class);
            restaurantId = restaurants == null ? null : restaurants.restaurantIdByName(req.getLocation().getName());
        }
        long id;
        synchronized (this) {
            Article a = new Article(nextArticleId++, 0, userId, now());
            a.title = req.getTitle();
            a.text = req.getComment();
            a.starLevel = req.getStarlevel();
            a.templateId = req.getTemplateId();
            a.location = req.hasLocation() ? req.getLocation() : null;
            a.restaurantId = restaurantId == null ? 0 : restaurantId;
            for (PicInfo pic : req.getPicListList()) {
                a.pics.add(withId(pic));
            }
            a.topics.addAll(req.getTopicListList());
            articles.put(a.id, a);
            id = a.id;
        }
        StandInServer.log("article " + id + " posted by " + userId + " with " + req.getPicListCount() + " pictures");
        return Reply.ok(SCPostArticleRet.newBuilder().setArticleId(id)
                .setSlevel(LoginCommands.addScore(user, POST_REWARD)).build());
    }

    private synchronized Reply postPicInfo(Call call) throws Exception {
        call.user();
        CSPostPicInfo req = call.body(CSPostPicInfo.PARSER);
        SCPostPicInfoRet.Builder ret = SCPostPicInfoRet.newBuilder();
        for (PicInfo pic : req.getPicsList()) {
            PicInfo known = registeredPics.get(pic.getUrl());
            PicInfo stored = known != null ? known : withId(pic);
            registeredPics.put(stored.getUrl(), stored);
            ret.addPics(PicInfo.newBuilder().setId(stored.getId()).setUrl(stored.getUrl()));
        }
        return Reply.ok(ret.build());
    }

    /** The picture with an id of its own (a picture registered by 206 keeps that one). */
    private PicInfo withId(PicInfo pic) {
        if (pic.getId() > 0) {
            return pic;
        }
        PicInfo known = registeredPics.get(pic.getUrl());
        return pic.toBuilder().setId(known != null ? known.getId() : nextPicId++).build();
    }

    // ---------------------------------------------------------------- 11, 12, 15: reading

    private Reply list(Call call) throws Exception {
        CSGetArticleList req = call.body(CSGetArticleList.PARSER);
        Long callerId = call.userId;
        List<ArticleInfo> all = select(req.getFilter().getType(), req.getFilter(), callerId);
        int anchor = Math.max(0, req.getAnchor());
        List<ArticleInfo> page = all.subList(Math.min(anchor, all.size()), Math.min(anchor + PAGE, all.size()));
        return Reply.ok(SCGetArticleListRet.newBuilder().addAllArticleList(page).setAnchor(anchor + page.size())
                .setAllArticleCount(all.size()).build());
    }

    /** The articles of one list type (SearchFilter.type), as the caller sees them. */
    private List<ArticleInfo> select(long type, SearchFilter filter, Long callerId) {
        List<Long> followed = null;
        if (type == FOLLOWED) {
            SocialCommands social = world.get(SocialCommands.class);
            followed = social == null || callerId == null ? new ArrayList<Long>() : social.following(callerId);
        }
        final long collector = filter.getUserId() > 0 ? filter.getUserId() : callerId == null ? -1 : callerId;
        synchronized (this) {
            List<Article> found = new ArrayList<Article>();
            for (Article a : articles.values()) {
                if (!a.deleted && matches(a, type, filter, callerId, followed)) {
                    found.add(a);
                }
            }
            Comparator<Article> newest = new Comparator<Article>() {
                @Override
                public int compare(Article x, Article y) {
                    return x.publishTime != y.publishTime ? Integer.compare(y.publishTime, x.publishTime)
                            : Long.compare(y.id, x.id);
                }
            };
            Collections.sort(found, newest);
            if (type == HOT) {
                Collections.sort(found, new Comparator<Article>() {
                    @Override
                    public int compare(Article x, Article y) {
                        return Integer.compare(y.hotness(), x.hotness());
                    }
                });
            } else if (type == COLLECTED) {
                Collections.sort(found, new Comparator<Article>() {
                    @Override
                    public int compare(Article x, Article y) {
                        return Integer.compare(y.collectors.get(collector), x.collectors.get(collector));
                    }
                });
            }
            List<ArticleInfo> out = new ArrayList<ArticleInfo>();
            for (Article a : found) {
                out.add(toInfo(a, callerId));
            }
            return out;
        }
    }

    private boolean matches(Article a, long type, SearchFilter filter, Long callerId, List<Long> followed) {
        if (type == BY_USER) {
            long userId = filter.getUserId() > 0 ? filter.getUserId() : callerId == null ? -1 : callerId;
            return a.userId == userId;
        } else if (type == BY_RESTAURANT) {
            return a.restaurantId != 0 && a.restaurantId == filter.getRestaurantId();
        } else if (type == BY_KEYWORD) {
            return containsKeyword(a, filter.getKeyword());
        } else if (type == EBUY) {
            return a.buyUrl.length() > 0;
        } else if (type == FOLLOWED) {
            return followed.contains(a.userId);
        } else if (type == RECOMMENDED) {
            return a.essent || !a.likers.isEmpty();
        } else if (type == COLLECTED) {
            long userId = filter.getUserId() > 0 ? filter.getUserId() : callerId == null ? -1 : callerId;
            return a.collectors.containsKey(userId);
        }
        // NEWEST, HOT and any other type: every article
        return true;
    }

    private static boolean containsKeyword(Article a, String keyword) {
        if (keyword == null || keyword.trim().length() == 0) {
            return false;
        }
        String k = keyword.trim();
        if (a.title.contains(k) || a.text.contains(k)
                || a.location != null && a.location.getName().contains(k)) {
            return true;
        }
        for (String tag : tagNames(a)) {
            if (tag.contains(k)) {
                return true;
            }
        }
        for (TopicInfo t : a.topics) {
            if (t.getTopicText().contains(k)) {
                return true;
            }
        }
        return false;
    }

    private Reply detail(Call call) throws Exception {
        CSGetArticleDetail req = call.body(CSGetArticleDetail.PARSER);
        synchronized (this) {
            Article a = articles.get(req.getArticleId());
            if (a == null || a.deleted) {
                return Reply.status(DELETED);
            }
            if (req.getIsBrowse()) {
                a.glances++;
            }
            return Reply.ok(SCGetArticleDetailRet.newBuilder().setArticle(toInfo(a, call.userId)).build());
        }
    }

    private synchronized Reply comments(Call call) throws Exception {
        CSGetComments req = call.body(CSGetComments.PARSER);
        Article a = articles.get(req.getArticleId());
        if (a == null || a.deleted) {
            return Reply.status(DELETED);
        }
        List<CommentInfo> newest = newestComments(a);
        int start = Math.max(0, Math.min(req.getStartIndex(), newest.size()));
        int count = req.getGetCount() <= 0 ? COMMENT_PAGE : Math.min(req.getGetCount(), COMMENT_PAGE);
        return Reply.ok(SCGetCommentsRet.newBuilder()
                .addAllCommentList(newest.subList(start, Math.min(start + count, newest.size()))).build());
    }

    // ---------------------------------------------------------------- 13, 14, 17, 22, 24: acting on an article

    private Reply comment(Call call) throws Exception {
        long userId = call.user();
        CSPostComment req = call.body(CSPostComment.PARSER);
        World.User user = world.user(userId);
        if (user == null) {
            return Reply.status(4);
        }
        Article a;
        CommentInfo comment;
        synchronized (this) {
            a = articles.get(req.getArticleId());
            if (a == null || a.deleted) {
                return Reply.status(DELETED);
            }
            if (forbidden.contains(userId)) {
                return Reply.status(FORBIDDEN);
            }
            CommentInfo.Builder b = CommentInfo.newBuilder().setCommentId(nextCommentId++)
                    .setCommentText(req.getComment()).setTimestamp(now()).setUserId(userId);
            synchronized (user) {
                b.setUserName(user.info.getNickName()).setUserPicUrl(user.info.getPicUrl());
            }
            World.User replied = req.getReplyUserId() > 0 ? world.user(req.getReplyUserId()) : null;
            if (replied != null) {
                synchronized (replied) {
                    b.setReplyUserId(replied.id).setReplyUserName(replied.info.getNickName());
                }
            }
            comment = b.build();
            a.comments.add(comment);
        }
        ScoreLevel slevel = LoginCommands.addScore(user, COMMENT_REWARD);
        if (a.userId != userId) {
            world.notifyUser(a.userId, notify(OPFLAG_COMMENT, a, user).setComment(comment.getCommentText()));
        }
        if (comment.getReplyUserId() > 0 && comment.getReplyUserId() != userId && comment.getReplyUserId() != a.userId) {
            world.notifyUser(comment.getReplyUserId(), notify(OPFLAG_REPLY, a, user).setComment(comment.getCommentText())
                    .setReplyToUserId(comment.getReplyUserId()).setReplyToNickName(comment.getReplyUserName()));
        }
        return Reply.ok(SCPostCommentRet.newBuilder().setSlevel(slevel).build());
    }

    private Reply like(Call call) throws Exception {
        long userId = call.user();
        CSSetLikeFlag req = call.body(CSSetLikeFlag.PARSER);
        Article a;
        boolean newLike;
        synchronized (this) {
            a = articles.get(req.getArticleId());
            if (a == null || a.deleted) {
                return Reply.status(DELETED);
            }
            if (req.getIsLike()) {
                newLike = !a.likers.containsKey(userId);
                if (newLike) {
                    a.likers.put(userId, now());
                }
            } else {
                newLike = false;
                a.likers.remove(userId);
            }
        }
        World.User user = world.user(userId);
        if (newLike && a.userId != userId && user != null) {
            world.notifyUser(a.userId, notify(OPFLAG_LIKE, a, user));
        }
        return Reply.status(0);
    }

    private Reply collect(Call call) throws Exception {
        long userId = call.user();
        CSCollectArticle req = call.body(CSCollectArticle.PARSER);
        Article a;
        boolean newCollect;
        synchronized (this) {
            a = articles.get(req.getArid().getArticleId());
            if (a == null || a.deleted) {
                return Reply.status(DELETED);
            }
            if (req.getIsCollect()) {
                newCollect = !a.collectors.containsKey(userId);
                if (newCollect) {
                    a.collectors.put(userId, now());
                }
            } else {
                newCollect = false;
                a.collectors.remove(userId);
            }
        }
        World.User user = world.user(userId);
        if (newCollect && a.userId != userId && user != null) {
            world.notifyUser(a.userId, notify(OPFLAG_COLLECT, a, user));
        }
        return Reply.status(0);
    }

    private Reply share(Call call) throws Exception {
        long userId = call.user();
        CSArticleShare req = call.body(CSArticleShare.PARSER);
        World.User user = world.user(userId);
        if (user == null) {
            return Reply.status(4);
        }
        Article a;
        synchronized (this) {
            a = articles.get(req.getArticleId());
            if (a == null || a.deleted) {
                return Reply.status(DELETED);
            }
            if (req.getStatus() != SHARED) {
                return Reply.ok(SCArticleShareRet.newBuilder().setSlevel(LoginCommands.addScore(user, 0)).build());
            }
            a.shares++;
        }
        ScoreLevel slevel = LoginCommands.addScore(user, SHARE_REWARD);
        if (a.userId != userId) {
            world.notifyUser(a.userId, notify(OPFLAG_SHARE, a, user));
        }
        return Reply.ok(SCArticleShareRet.newBuilder().setSlevel(slevel).build());
    }

    private Reply delete(Call call) throws Exception {
        long userId = call.user();
        CSDelArticle req = call.body(CSDelArticle.PARSER);
        World.User user = world.user(userId);
        synchronized (this) {
            Article a = articles.get(req.getArticleId());
            if (a == null || a.deleted) {
                return Reply.status(DELETED);
            }
            if (a.userId != userId) {
                return Reply.status(NOT_AUTHOR);
            }
            a.deleted = true;
        }
        StandInServer.log("article " + req.getArticleId() + " deleted by " + userId);
        return Reply.ok(SCDelArticleRet.newBuilder()
                .setSlevel(user == null ? ScoreLevel.getDefaultInstance() : LoginCommands.addScore(user, -POST_REWARD))
                .build());
    }

    /** A notification about the article from the user who acted on it. */
    private static SCUserNotify.Builder notify(int opflag, Article a, World.User src) {
        SCUserNotify.Builder n = SCUserNotify.newBuilder().setOpflag(opflag).setArticleId(a.id).setArtype(a.artype)
                .setTitle(a.title).setSrcUserId(src.id);
        synchronized (src) {
            n.setSrcNickName(src.info.getNickName()).setSrcUserPicUrl(src.info.getPicUrl()).setSrcUserIsv(src.isV);
        }
        return n;
    }

    // ---------------------------------------------------------------- 20, 21, 23: tags

    private Reply defaultTags(Call call) throws Exception {
        CSGetDefaultTags req = call.body(CSGetDefaultTags.PARSER);
        String md5 = md5(defaultTags);
        SCGetDefaultTagsRet.Builder ret = SCGetDefaultTagsRet.newBuilder().setTagMD5(md5);
        if (!md5.equalsIgnoreCase(req.getTagMD5())) {
            ret.addAllDefTags(defaultTags);
        }
        return Reply.ok(ret.build());
    }

    private Reply classTags(Call call) throws Exception {
        CSGetClassTags req = call.body(CSGetClassTags.PARSER);
        String md5 = md5(names(registerTags));
        boolean update = !md5.equalsIgnoreCase(req.getTagMD5());
        SCGetClassTagsRet.Builder ret = SCGetClassTagsRet.newBuilder().setNeedUpdate(update).setTagMD5(md5);
        if (update) {
            ret.addAllTagList(registerTags);
        }
        return Reply.ok(ret.build());
    }

    private Reply classTags01(Call call) throws Exception {
        CSGetClassTags01 req = call.body(CSGetClassTags01.PARSER);
        SCGetClassTags01Ret.Builder ret = SCGetClassTags01Ret.newBuilder();
        for (ClassTagList asked : req.getTagsList()) {
            List<ClassTag> tags = classTags.get(asked.getType());
            if (tags == null) {
                continue;
            }
            String md5 = md5(names(tags));
            ClassTagList.Builder list = ClassTagList.newBuilder().setType(asked.getType()).setTagMD5(md5);
            if (!md5.equalsIgnoreCase(asked.getTagMD5())) {
                list.addAllTagList(tags);
            }
            ret.addTags(list);
        }
        return Reply.ok(ret.build());
    }

    private static List<ClassTag> classTagsOf(Iterable<JsonElement> array) {
        List<ClassTag> out = new ArrayList<ClassTag>();
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            ClassTag.Builder b = ClassTag.newBuilder().setName(o.get("name").getAsString());
            if (o.has("picUrl")) {
                b.setPicUrl(o.get("picUrl").getAsString());
            }
            out.add(b.build());
        }
        return out;
    }

    private static List<String> names(List<ClassTag> tags) {
        List<String> out = new ArrayList<String>();
        for (ClassTag t : tags) {
            out.add(t.getName());
        }
        return out;
    }

    /** Hex MD5 of the names joined by newlines. */
    static String md5(List<String> names) {
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            sb.append(n).append('\n');
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- seed and views

    /** The online-shopping picks, posted by the editor's account. */
    private void loadPicks(JsonObject seed) {
        if (!seed.has("ebuy")) {
            return;
        }
        World.User editor = world.newUser();
        editor.isV = true;
        editor.info.setNickName(seed.has("editor") ? seed.get("editor").getAsString() : "编辑")
                .setPicUrl("/pics/restaurant/user_" + editor.id + ".png").setIsV(true);
        int time = now() - 86400;
        for (JsonElement e : seed.getAsJsonArray("ebuy")) {
            JsonObject o = e.getAsJsonObject();
            Article a = new Article(nextArticleId++, 1, editor.id, time++);
            a.title = o.get("title").getAsString();
            a.text = o.get("text").getAsString();
            a.price = o.get("price").getAsFloat();
            a.buyUrl = o.get("buyUrl").getAsString();
            a.essent = true;
            // the item's name is the picture's name tag (type 1), where the app reads it
            a.pics.add(PicInfo.newBuilder().setId(nextPicId++).setUrl(o.get("pic").getAsString())
                    .addTags(PicTag.newBuilder().setType(1).setTxt(a.title)).build());
            if (o.has("tags")) {
                for (JsonElement t : o.getAsJsonArray("tags")) {
                    a.extraTags.add(t.getAsString());
                }
            }
            articles.put(a.id, a);
        }
    }

    /** The name tags of the pictures (PicTag type 1), then the seed's tags. */
    private static List<String> tagNames(Article a) {
        List<String> out = new ArrayList<String>();
        for (PicInfo pic : a.pics) {
            for (PicTag tag : pic.getTagsList()) {
                if (tag.getType() == 1 && tag.getTxt().length() > 0 && !out.contains(tag.getTxt())) {
                    out.add(tag.getTxt());
                }
            }
        }
        out.addAll(a.extraTags);
        return out;
    }

    private static List<CommentInfo> newestComments(Article a) {
        List<CommentInfo> out = new ArrayList<CommentInfo>(a.comments);
        Collections.reverse(out);
        return out;
    }

    /** The article as the caller sees it. */
    private ArticleInfo toInfo(Article a, Long callerId) {
        ArticleInfo.Builder b = ArticleInfo.newBuilder().setArticleId(a.id).setArtype(a.artype)
                .setArticleName(a.title).setArticleText(a.text).setStartLevel(a.starLevel)
                .setPublishTime(a.publishTime).setUserId(a.userId).addAllPicList(a.pics).addAllTopicList(a.topics)
                .addAllTagList(tagNames(a)).setBuyUrl(a.buyUrl).setPrice(a.price).setIsEssent(a.essent)
                .setLikeCount(a.likers.size()).setCollectCount(a.collectors.size())
                .setCommentCount(a.comments.size()).setGlanceCount(a.glances)
                .setIsCurUserLike(callerId != null && a.likers.containsKey(callerId))
                .setIsCurUserCollect(callerId != null && a.collectors.containsKey(callerId));
        World.User author = world.user(a.userId);
        if (author != null) {
            synchronized (author) {
                b.setAuthorName(author.info.getNickName()).setUserPicUrl(author.info.getPicUrl())
                        .setUserIsv(author.isV).setUserLevel(author.level)
                        .setUserResidence(author.info.getResidence()).setUserVTag(author.info.getVtag());
            }
        }
        List<CommentInfo> newest = newestComments(a);
        b.addAllComments(newest.subList(0, Math.min(INFO_COMMENTS, newest.size())));
        List<Long> likers = new ArrayList<Long>(a.likers.keySet());
        Collections.reverse(likers);
        for (Long id : likers.subList(0, Math.min(INFO_LIKERS, likers.size()))) {
            World.User u = world.user(id);
            if (u == null) {
                continue;
            }
            synchronized (u) {
                b.addLikeUser(u.info.getNickName()).addLikeUserPicUrl(u.info.getPicUrl())
                        .addLikeUsers(ArticleInfo.SmpUserInfo.newBuilder().setUserId(u.id)
                                .setNickName(u.info.getNickName()).setHPicUrl(u.info.getPicUrl()));
            }
        }
        if (a.location != null) {
            b.setRestaurantName(a.location.getName()).setRestaurantAddress(a.location.getAddress())
                    .setDianpingUrl(a.location.getDianpingUrl()).setRestaurantId(a.restaurantId);
            int count = 0;
            for (Article other : articles.values()) {
                if (!other.deleted && other.location != null && (a.restaurantId != 0
                        ? other.restaurantId == a.restaurantId
                        : other.location.getName().equals(a.location.getName()))) {
                    count++;
                }
            }
            b.setRestaurantArticleCount(count);
            RestaurantCommands restaurants = world.get(RestaurantCommands.class);
            RestaurantCommands.Restaurant r = a.restaurantId == 0 || restaurants == null ? null
                    : restaurants.restaurant(a.restaurantId);
            if (r != null) {
                b.setResttStarLevel(r.star()).setRestaurantAvgExpense(r.avgExpense);
            }
        }
        return b.build();
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
