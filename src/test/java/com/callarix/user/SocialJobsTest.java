package com.callarix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.callarix.R;
import com.callarix.app.QA.QADetialActivity;
import com.callarix.app.main.HomeActivity;
import com.callarix.app.user.GuestUserCenterActivity;
import com.callarix.app.user.InviteFriendsActivity;
import com.callarix.app.user.MessageActivity;
import com.callarix.app.user.PersonalProfileActivity;
import com.callarix.app.widget.StatusView;
import com.callarix.model.Follow;
import com.callarix.model.Message;
import com.callarix.pb.SollanorProto;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;

import java.util.List;

import standin.LoginCommands;
import standin.QaTopicCommands;
import standin.SocialCommands;
import standin.World;

/** Profiles, following, follow lists, a user's posts and collections, messages, invites. */
public class SocialJobsTest extends UserJobsBase {

    /** 我 → 关注 → a followed user: their profile shows their header, counts and posts; 更多 opens their read-only profile. */
    @Test
    public void someonesProfile() throws Exception {
        World.User me = user("小明");
        World.User b = user("阿乙");
        follow(me, b);
        post(b, "糖醋排骨");
        post(b, "酸菜鱼");
        logIn(me);
        GuestUserCenterActivity g = profileOfFollowed(b);
        ListView list = (ListView) g.findViewById(android.R.id.list);
        waitFor("the header", () -> rowTexts(list).containsAll(java.util.Arrays.asList("阿乙", "2\n分享", "1\n粉丝")));
        waitFor("the posts", () -> rowTexts(list).toString().contains("糖醋排骨") && rowTexts(list).toString().contains("酸菜鱼"));
        clickTitleRight(g);
        Intent more = started(PersonalProfileActivity.class);
        assertEquals(b.id, more.getLongExtra("userId", 0));
        assertFalse(more.getBooleanExtra("isMaster", true));
    }

    /**
     * 我 → 粉丝 → a fan's profile: follow back and unfollow from its header; my own profile (from their fans)
     * offers no follow; an unfollow that can't reach the server changes nothing.
     */
    @Test
    public void followAndUnfollow() throws Exception {
        World.User me = user("小明");
        World.User b = user("阿乙");
        follow(b, me);
        logIn(me);
        ListView myFans = (ListView) tap(meTab(), R.id.profile_ll_fans).findViewById(R.id.list);
        waitFor("my fans", () -> findRow(myFans, "阿乙") != null);
        tapRow(myFans, "阿乙");
        GuestUserCenterActivity g = (GuestUserCenterActivity) next();
        waitFor("the follow button", () -> find(g, str(R.string.follow)) != null);
        StatusView status = (StatusView) g.findViewById(R.id.status);
        status.performClick();
        waitFor("followed", () -> find(status, str(R.string.followed)) != null && Follow.isCurUserFollow(app(), b.id));
        assertTrue(server.world.get(SocialCommands.class).isFollowing(me.id, b.id));

        status.performClick();
        waitFor("unfollowed", () -> find(status, str(R.string.follow)) != null && !Follow.isCurUserFollow(app(), b.id));
        assertFalse(server.world.get(SocialCommands.class).isFollowing(me.id, b.id));

        status.performClick();
        waitFor("followed again", () -> find(status, str(R.string.followed)) != null && Follow.isCurUserFollow(app(), b.id));

        // following yourself is not offered: b's fans now hold me, my row opens my own profile
        ListView bFans = (ListView) tap(g, R.id.profile_item_fans).findViewById(R.id.list);
        waitFor("b's fans", () -> findRow(bFans, "小明") != null);
        tapRow(bFans, "小明");
        Activity mine = next();
        waitFor("my header", () -> rowTexts((ListView) mine.findViewById(android.R.id.list)).contains("小明"));
        assertEquals(View.GONE, mine.findViewById(R.id.status).getVisibility());

        // the server is gone: the unfollow fails and the button stays
        server.stop();
        status.performClick();
        waitToast(str(R.string.net_err));
        assertTrue(find(status, str(R.string.followed)) != null);
        assertTrue(Follow.isCurUserFollow(app(), b.id));
    }

    /** 我 → 关注 (my own list) → a user's profile → who they follow, who follows them; a row opens the profile. */
    @Test
    public void followLists() throws Exception {
        World.User me = user("小明");
        World.User a = user("阿甲");
        World.User b = user("阿乙");
        World.User c = user("阿丙");
        follow(b, a);
        follow(b, c);
        follow(a, b);
        follow(c, b);
        follow(me, b);
        logIn(me);
        GuestUserCenterActivity g = profileOfFollowed(b);
        waitFor("b's header", () -> rowTexts((ListView) g.findViewById(android.R.id.list)).contains("3\n粉丝"));
        ListView list = (ListView) tap(g, R.id.profile_item_follow).findViewById(R.id.list);
        waitFor("b's follows", () -> list.getAdapter().getCount() == 2);
        assertTrue(rowTexts(list).containsAll(java.util.Arrays.asList("阿甲", "阿丙")));
        ListView fanList = (ListView) tap(g, R.id.profile_item_fans).findViewById(R.id.list);
        waitFor("b's fans", () -> fanList.getAdapter().getCount() == 3);
        assertTrue(rowTexts(fanList).containsAll(java.util.Arrays.asList("阿甲", "阿丙", "小明")));
        // tap a fan: their profile
        tapRow(fanList, "阿甲");
        assertEquals(a.id, next().getIntent().getLongExtra("userId", 0));
    }

    /** 我 → 分享: my posts; 我 → 收藏: my collections: subjects (pulled), restaurants and shares. */
    @Test
    public void postsAndCollections() throws Exception {
        World.User me = user("小明");
        World.User b = user("阿乙");
        post(me, "糖醋排骨");
        long fish = post(b, "酸菜鱼");
        SollanorProto.ScoreLevel none = SollanorProto.ScoreLevel.getDefaultInstance();
        assertEquals(0, send(me, 24, SollanorProto.CSCollectArticle.newBuilder().setArid(SollanorProto.ArticleId.newBuilder()
                .setArticleId(fish)).setIsCollect(true).build(), none));
        assertEquals(0, send(me, 41, SollanorProto.CSSetSubjectCollectFlag.newBuilder().setId(2).setIsCollect(true).build(), none));
        assertEquals(0, send(me, 30, SollanorProto.CSCollectRestt.newBuilder().setResttId(101).setIsCollect(true).build(), none));
        logIn(me);
        HomeActivity home = meTab();
        ListView postList = (ListView) tap(home, R.id.profile_ll_recommend).findViewById(android.R.id.list);
        waitFor("my posts", () -> rowTexts(postList).toString().contains("糖醋排骨"));
        assertFalse(rowTexts(postList).toString().contains("酸菜鱼"));

        Activity collections = tap(home, R.id.profile_ll_like);
        waitFor("the restaurants tab", () -> texts(collections).toString().contains("老码头火锅(三里屯店)"));
        @SuppressWarnings("unchecked")
        PullToRefreshBase<ListView> subjects = (PullToRefreshBase<ListView>) find(
                collections.findViewById(R.id.pager), com.callarix.app.widget.listview.PullToRefreshCardListView.class);
        subjects.setRefreshing();
        waitFor("the subjects tab", () -> find(collections, "街头小吃地图") != null);
        find(collections.findViewById(R.id.tabs), "分享").performClick();
        waitFor("the shares tab", () -> texts(collections).toString().contains("酸菜鱼"));
        assertFalse(texts(collections).toString().contains("糖醋排骨"));
    }

    /** 我 → 消息: my messages, caught up with 304, route by opflag (7 a new fan's profile, 18 the answered question). */
    @Test
    public void messages() throws Exception {
        World.User me = user("小明");
        World.User a = user("阿甲");
        World.User b = user("阿乙");
        follow(a, me);
        assertEquals(0, send(me, 37, SollanorProto.CSPostQuestion.newBuilder().setContent("哪里有好吃的烤鸭？").build(),
                SollanorProto.ScoreLevel.getDefaultInstance()));
        QaTopicCommands qa = server.world.get(QaTopicCommands.class);
        int question = qa.questionIds().get(0);
        qa.answer(question, b.id, "四季民福");
        logIn(me);
        HomeActivity home = meTab();
        waitFor("the messages saved", () -> messages(me).size() == 2);
        MessageActivity m = (MessageActivity) tap(home, R.id.profile_ll_message);
        ListView list = (ListView) m.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            Message msg = (Message) list.getAdapter().getItem(i);
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            if (msg.opflag == 7) {
                assertEquals(a.id, started(GuestUserCenterActivity.class).getLongExtra("userId", 0));
            } else {
                assertEquals(18, msg.opflag);
                assertEquals(question, started(QADetialActivity.class).getIntExtra(QADetialActivity.QUESTION_ID, 0));
            }
        }
        for (Message msg : messages(me)) {
            assertTrue(msg.isRead);
        }
    }

    /** 我 → 邀请好友: the invite page shows who registered through my invite and what it earned; the list names them. */
    @Test
    public void inviteFriends() throws Exception {
        World.User me = user("小明");
        invited(me, "13900000001", "小红");
        invited(me, "13900000002", "小绿");
        logIn(me);
        InviteFriendsActivity invite = (InviteFriendsActivity) tap(meTab(), R.id.profile_ll_invite_friends);
        waitFor("the invite counts", () -> find(invite, "2") != null
                && find(invite, str(R.string.earn_total_gift_certificate_count, "20")) != null);
        Activity list = tap(invite, R.id.invited_detial);
        waitFor("the invited", () -> texts(list).containsAll(java.util.Arrays.asList("小红", "小绿")));
    }

    /** A friend opens my invite link with their number, then registers with it and names themself. */
    private void invited(World.User inviter, String mobile, String nickName) throws Exception {
        fetch(server.httpBase() + "/sollanor/invite.htm?userId=" + inviter.id + "&mobile=" + mobile);
        assertEquals(0, send(null, 103, SollanorProto.CSGetSMSVerifyCode.newBuilder().setMobileNo(mobile).build(),
                SollanorProto.ScoreLevel.getDefaultInstance()));
        String code = server.world.get(LoginCommands.class).smsCode(mobile);
        assertEquals(0, send(null, 102, SollanorProto.CSRegMobile.newBuilder().setMobileNo(mobile).setVerifyCode(code)
                .setPassword("e10adc3949ba59abbe56e057f20f883e").build(), SollanorProto.SCRegMobileRet.getDefaultInstance()));
        World.User friend = server.world.user(((SollanorProto.SCRegMobileRet) reply).getUserId());
        synchronized (friend) {
            friend.info.setNickName(nickName);
        }
    }

    private static List<Message> messages(World.User u) {
        return new com.activeandroid.query.Select().from(Message.class).where("dst_user_id=?", u.id + "").execute();
    }
}
