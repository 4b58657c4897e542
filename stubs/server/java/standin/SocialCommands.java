// Stand-in server: follows and relations (115, 123, 401-405). Each follow is one relation with its own id (rlid,
// counted up from 1 in the order follows are made); a user's follows are the relations they made, their fans the
// relations made towards them. The app keeps both lists in 64-id groups of relation ids.
package standin;

import com.callarix.pb.SollanorProto.BaseUserInfo;
import com.callarix.pb.SollanorProto.CSAttentionOP;
import com.callarix.pb.SollanorProto.CSCheckUserRelation;
import com.callarix.pb.SollanorProto.CSGetRecAttUsers;
import com.callarix.pb.SollanorProto.CSGetRelation;
import com.callarix.pb.SollanorProto.CSGetRelationList;
import com.callarix.pb.SollanorProto.CSGetRelationUpdate;
import com.callarix.pb.SollanorProto.RecAttUser;
import com.callarix.pb.SollanorProto.RelationSymbol;
import com.callarix.pb.SollanorProto.SCCheckRelationRet;
import com.callarix.pb.SollanorProto.SCGetRecAttUsersRet;
import com.callarix.pb.SollanorProto.SCGetRelationListRet;
import com.callarix.pb.SollanorProto.SCGetRelationRet;
import com.callarix.pb.SollanorProto.SCGetRelationUpdateRet;
import com.callarix.pb.SollanorProto.SCGetUserInfoRet;
import com.callarix.pb.SollanorProto.SCUserNotify;
import com.callarix.pb.SollanorProto.SmpUserInfo;
import com.callarix.pb.SollanorProto.userRelation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class SocialCommands {
    /** Relation type of 402/403: 1 the user's follows, 2 their fans. */
    static final int FOLLOWS = 1;
    static final int FANS = 2;
    static final int OPFLAG_FOLLOWED = 7;
    private static final int PAGE = 10;
    private static final int GROUP = 64;

    /** One follow: who follows whom, under which relation id. */
    private static final class Relation {
        final long rlid;
        final long follower;
        final long followed;

        Relation(long rlid, long follower, long followed) {
            this.rlid = rlid;
            this.follower = follower;
            this.followed = followed;
        }
    }

    private final World world;
    private long nextRlid = 1;
    /** Every live follow by relation id. */
    private final TreeMap<Long, Relation> relations = new TreeMap<Long, Relation>();

    private SocialCommands(World world) {
        this.world = world;
    }

    static void register(StandInServer server, World world) {
        final SocialCommands c = new SocialCommands(world);
        world.put(SocialCommands.class, c);
        server.handle(115, c::recommendedUsers);
        server.handle(123, c::darenUsers);
        server.handle(401, c::follow);
        server.handle(402, c::relationGroup);
        server.handle(403, c::relationUpdate);
        server.handle(404, c::relationList);
        server.handle(405, c::checkRelation);
        LoginCommands login = world.get(LoginCommands.class);
        if (login != null) {
            login.addUserInfoPart(new LoginCommands.UserInfoPart() {
                @Override
                public void fill(long userId, SCGetUserInfoRet.Builder reply) {
                    reply.setAttentionCount(c.following(userId).size()).setBeAttentionCount(c.fans(userId).size());
                }
            });
        }
    }

    /** The users userId follows, in the order of following. */
    public synchronized List<Long> following(long userId) {
        List<Long> out = new ArrayList<Long>();
        for (Relation r : relations.values()) {
            if (r.follower == userId) {
                out.add(r.followed);
            }
        }
        return out;
    }

    /** The users following userId, in the order they followed. */
    public synchronized List<Long> fans(long userId) {
        List<Long> out = new ArrayList<Long>();
        for (Relation r : relations.values()) {
            if (r.followed == userId) {
                out.add(r.follower);
            }
        }
        return out;
    }

    public synchronized boolean isFollowing(long follower, long followed) {
        return find(follower, followed) != null;
    }

    private Relation find(long follower, long followed) {
        for (Relation r : relations.values()) {
            if (r.follower == follower && r.followed == followed) {
                return r;
            }
        }
        return null;
    }

    /** The relations of one list: type 1 the ones userId made, any other type the ones made towards userId. */
    private synchronized List<Relation> list(long userId, int type) {
        List<Relation> out = new ArrayList<Relation>();
        for (Relation r : relations.values()) {
            if (type == FOLLOWS ? r.follower == userId : r.followed == userId) {
                out.add(r);
            }
        }
        return out;
    }

    /** First relation id of the 64-id group holding id: 1, 65, 129, ... */
    static long groupStart(long id) {
        return ((id - 1) / GROUP) * GROUP + 1;
    }

    static long bit(long id) {
        return 1L << (int) ((id - 1) % GROUP);
    }

    // 401: op 1 follows the user (the followed user gets an opflag 7 notification), op 2 unfollows.
    // Following yourself or a user who doesn't exist answers 1.
    private Reply follow(Call call) throws Exception {
        long me = call.user();
        CSAttentionOP req = call.body(CSAttentionOP.PARSER);
        long other = req.getUserid();
        if (other == me || world.user(other) == null) {
            return Reply.status(1);
        }
        if (req.getOp() == 1) {
            boolean added = false;
            synchronized (this) {
                if (find(me, other) == null) {
                    long rlid = nextRlid++;
                    relations.put(rlid, new Relation(rlid, me, other));
                    added = true;
                }
            }
            if (added) {
                World.User u = world.user(me);
                SCUserNotify.Builder n = SCUserNotify.newBuilder().setOpflag(OPFLAG_FOLLOWED).setSrcUserId(me)
                        .setMsgTitle("新粉丝");
                synchronized (u) {
                    n.setSrcNickName(u.info.getNickName()).setSrcUserPicUrl(u.info.getPicUrl())
                            .setSrcUserIsv(u.isV || u.info.getIsV())
                            .setMsgContent(u.info.getNickName() + " 关注了你");
                }
                world.notifyUser(other, n);
            }
            return Reply.status(0);
        } else if (req.getOp() == 2) {
            synchronized (this) {
                Relation r = find(me, other);
                if (r != null) {
                    relations.remove(r.rlid);
                }
            }
            return Reply.status(0);
        }
        return Reply.status(1);
    }

    /** The user a relation request is about: the userid field, or the caller when it is unset. */
    private static long subject(Call call, boolean hasUserId, long userId) {
        return hasUserId ? userId : call.user();
    }

    // 402: the relations of one 64-id group (beginId) of a user's follows (type 1) or fans (type 2).
    private Reply relationGroup(Call call) throws Exception {
        CSGetRelation req = call.body(CSGetRelation.PARSER);
        long userId = subject(call, req.hasUserid(), req.getUserid());
        long start = groupStart(Math.max(1, req.getBeginId()));
        SCGetRelationRet.Builder ret = SCGetRelationRet.newBuilder();
        for (Relation r : list(userId, req.getType())) {
            if (r.rlid >= start && r.rlid < start + GROUP) {
                ret.addUserlist(smp(r.rlid, req.getType() == FOLLOWS ? r.followed : r.follower));
            }
        }
        return Reply.ok(ret.build());
    }

    // 403: compares the client's groups (beginId + bitmap) with the server's. Groups that differ come back in
    // rlsymbols (the client then asks 402 for each); groups the client has and the server no longer does come
    // back in delBeginId.
    private Reply relationUpdate(Call call) throws Exception {
        CSGetRelationUpdate req = call.body(CSGetRelationUpdate.PARSER);
        long userId = subject(call, req.hasUserid(), req.getUserid());
        Map<Long, Long> server = new TreeMap<Long, Long>();
        for (Relation r : list(userId, req.getType())) {
            long start = groupStart(r.rlid);
            Long bits = server.get(start);
            server.put(start, (bits == null ? 0L : bits) | bit(r.rlid));
        }
        Map<Long, Long> client = new TreeMap<Long, Long>();
        for (RelationSymbol s : req.getRlsybolsList()) {
            if (s.getBeginId() > 0) {
                long start = groupStart(s.getBeginId());
                Long bits = client.get(start);
                client.put(start, (bits == null ? 0L : bits) | s.getBitmap());
            }
        }
        SCGetRelationUpdateRet.Builder ret = SCGetRelationUpdateRet.newBuilder();
        for (Map.Entry<Long, Long> e : server.entrySet()) {
            Long theirs = client.get(e.getKey());
            if (theirs == null || theirs.longValue() != e.getValue().longValue()) {
                ret.addRlsymbols(RelationSymbol.newBuilder().setBeginId(e.getKey()).setBitmap(e.getValue()));
            }
        }
        for (Long start : client.keySet()) {
            if (!server.containsKey(start)) {
                ret.addDelBeginId(start);
            }
        }
        return Reply.ok(ret.build());
    }

    // 404: a user's follows (flag 1) or fans (other flags), PAGE at a time from the anchor offset, oldest first.
    private Reply relationList(Call call) throws Exception {
        CSGetRelationList req = call.body(CSGetRelationList.PARSER);
        long userId = subject(call, req.hasUserId(), req.getUserId());
        int type = req.getFlag() == FOLLOWS ? FOLLOWS : FANS;
        List<Relation> all = list(userId, type);
        int anchor = Math.max(0, req.getAnchor());
        SCGetRelationListRet.Builder ret = SCGetRelationListRet.newBuilder();
        for (int i = anchor; i < Math.min(all.size(), anchor + PAGE); i++) {
            Relation r = all.get(i);
            ret.addURelations(userRelation.newBuilder().setUser(smp(r.rlid, type == FOLLOWS ? r.followed : r.follower)));
        }
        return Reply.ok(ret.build());
    }

    // 405: the relation between the caller and a user (the reply has no fields); 1 when the user doesn't exist.
    private Reply checkRelation(Call call) throws Exception {
        call.user();
        long other = call.body(CSCheckUserRelation.PARSER).getUserId();
        return world.user(other) == null ? Reply.status(1) : Reply.ok(SCCheckRelationRet.newBuilder().build());
    }

    // 115: users the caller may want to follow: everyone with a profile whom the caller doesn't follow yet,
    // those with the most fans first. (No user has a city, so cityId doesn't narrow the list.)
    private Reply recommendedUsers(Call call) throws Exception {
        call.body(CSGetRecAttUsers.PARSER);
        Long me = call.userId;
        List<World.User> users = new ArrayList<World.User>();
        for (World.User u : profiled()) {
            if (me == null || (u.id != me && !isFollowing(me, u.id))) {
                users.add(u);
            }
        }
        return Reply.ok(recAttUsers(users));
    }

    // 123: the users with the most fans (verified users first), other than the caller.
    private Reply darenUsers(Call call) throws Exception {
        call.body(CSGetRecAttUsers.PARSER);
        Long me = call.userId;
        List<World.User> users = new ArrayList<World.User>();
        for (World.User u : profiled()) {
            if (me == null || u.id != me) {
                users.add(u);
            }
        }
        return Reply.ok(recAttUsers(users));
    }

    /** Users with a nickname (a finished profile). */
    private List<World.User> profiled() {
        List<World.User> out = new ArrayList<World.User>();
        for (World.User u : world.users()) {
            synchronized (u) {
                if (!u.info.getNickName().isEmpty()) {
                    out.add(u);
                }
            }
        }
        return out;
    }

    /** At most PAGE users: verified ones first, then by fans, then the older account first. */
    private SCGetRecAttUsersRet recAttUsers(List<World.User> users) {
        final Map<Long, Integer> fanCount = new TreeMap<Long, Integer>();
        for (World.User u : users) {
            fanCount.put(u.id, fans(u.id).size());
        }
        Collections.sort(users, new Comparator<World.User>() {
            @Override
            public int compare(World.User a, World.User b) {
                if (verified(a) != verified(b)) {
                    return verified(a) ? -1 : 1;
                }
                int byFans = fanCount.get(b.id).compareTo(fanCount.get(a.id));
                return byFans != 0 ? byFans : Long.compare(a.id, b.id);
            }
        });
        SCGetRecAttUsersRet.Builder ret = SCGetRecAttUsersRet.newBuilder();
        for (World.User u : users.subList(0, Math.min(PAGE, users.size()))) {
            BaseUserInfo info;
            synchronized (u) {
                info = u.info.clone().setIsV(u.isV || u.info.getIsV()).build();
            }
            // type 1 shows the user's introduction, type 3 the reason given here
            RecAttUser.Builder r = RecAttUser.newBuilder().setUser(info).setArticleCount(articleCount(u.id));
            if (info.getIsV()) {
                r.setRcType(1);
            } else {
                r.setRcType(3).setRcReasion(fanCount.get(u.id) + "位粉丝");
            }
            ret.addUserlist(r);
        }
        return ret.build();
    }

    /** The user's posts (the article group counts them). */
    private int articleCount(long userId) {
        ArticleCommands articles = world.get(ArticleCommands.class);
        return articles == null ? 0 : articles.byUser(userId).size();
    }

    private static boolean verified(World.User u) {
        synchronized (u) {
            return u.isV || u.info.getIsV();
        }
    }

    private SmpUserInfo smp(long rlid, long userId) {
        SmpUserInfo.Builder b = SmpUserInfo.newBuilder().setRlid(rlid).setUserid(userId);
        World.User u = world.user(userId);
        if (u != null) {
            synchronized (u) {
                b.setNickName(u.info.getNickName()).setHeadPicUrl(u.info.getPicUrl()).setIsv(u.isV || u.info.getIsV());
            }
        }
        return b.build();
    }
}
