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
import com.callarix.app.user.ArticleListActivity;
import com.callarix.app.user.FollowActivity;
import com.callarix.app.user.FollowersActivity;
import com.callarix.app.user.GuestUserCenterActivity;
import com.callarix.app.user.InviteFriendsActivity;
import com.callarix.app.user.InviteFriendsListActivity;
import com.callarix.app.user.MasterFollowActivity;
import com.callarix.app.user.MessageActivity;
import com.callarix.app.user.PersonalProfileActivity;
import com.callarix.app.widget.StatusView;
import com.callarix.model.Follow;
import com.callarix.model.Message;
import com.callarix.net.request.user.GetUserNotifyRequest;
import com.callarix.app.SollaNorApplication;
import com.callarix.pb.SollanorProto;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;

import java.util.List;

import standin.LoginCommands;
import standin.QaTopicCommands;
import standin.SocialCommands;
import standin.World;

/** Jobs 97-102: profiles, following, follow lists, a user's posts and collections, messages, invites. */
public class SocialJobsTest extends UserJobsBase {

    /** Job 97: someone's profile shows their header, counts and posts; 更多 opens their read-only profile. */
    @Test
    public void job97_someonesProfile() throws Exception {
        World.User me = user("小明");
        World.User b = user("阿乙");
        follow(me, b);
        post(b, "糖醋排骨");
        post(b, "酸菜鱼");
        logIn(me);
        GuestUserCenterActivity g = open(GuestUserCenterActivity.class, new Intent().putExtra("userId", b.id));
        ListView list = (ListView) g.findViewById(android.R.id.list);
        waitFor("the header", () -> rowTexts(list).containsAll(java.util.Arrays.asList("阿乙", "2\n分享", "1\n粉丝")));
        waitFor("the posts", () -> rowTexts(list).toString().contains("糖醋排骨") && rowTexts(list).toString().contains("酸菜鱼"));
        clickTitleRight(g);
        Intent more = started(PersonalProfileActivity.class);
        assertEquals(b.id, more.getLongExtra("userId", 0));
        assertFalse(more.getBooleanExtra("isMaster", true));
    }

    /** Job 98: follow and unfollow from the profile header; an unfollow that can't reach the server changes nothing. */
    @Test
    public void job98_followAndUnfollow() throws Exception {
        World.User me = user("小明");
        World.User b = user("阿乙");
        logIn(me);
        GuestUserCenterActivity g = open(GuestUserCenterActivity.class, new Intent().putExtra("userId", b.id));
        waitFor("the follow button", () -> find(g, str(R.string.follow)) != null);
        StatusView status = (StatusView) g.findViewById(R.id.status);
        status.performClick();
        waitFor("followed", () -> find(status, str(R.string.followed)) != null && Follow.isCurUserFollow(app(), b.id));
        assertTrue(server.world.get(SocialCommands.class).isFollowing(me.id, b.id));
        status.performClick();
        waitFor("unfollowed", () -> find(status, str(R.string.follow)) != null && !Follow.isCurUserFollow(app(), b.id));
        assertFalse(server.world.get(SocialCommands.class).isFollowing(me.id, b.id));

        // following yourself is not offered
        GuestUserCenterActivity mine = open(GuestUserCenterActivity.class, new Intent().putExtra("userId", me.id));
        ListView header = (ListView) mine.findViewById(android.R.id.list);
        waitFor("my header", () -> rowTexts(header).contains("小明"));
        assertEquals(View.GONE, ((View) findRow(header, "小明").getRootView()).findViewById(R.id.status).getVisibility());

        // the server is gone: the unfollow fails and the button stays
        status.performClick();
        waitFor("followed again", () -> find(status, str(R.string.followed)) != null && Follow.isCurUserFollow(app(), b.id));
        server.stop();
        status.performClick();
        waitToast(str(R.string.net_err));
        assertTrue(find(status, str(R.string.followed)) != null);
        assertTrue(Follow.isCurUserFollow(app(), b.id));
    }

    /** Job 99: who a user follows, who follows them, my own follow list from my head card; a row opens the profile. */
    @Test
    public void job99_followLists() throws Exception {
        World.User me = user("小明");
        World.User a = user("阿甲");
        World.User b = user("阿乙");
        World.User c = user("阿丙");
        follow(b, a);
        follow(b, c);
        follow(a, b);
        follow(c, b);
        follow(me, c);
        logIn(me);
        Activity follows = open(FollowActivity.class, new Intent().putExtra("user_id", b.id));
        ListView list = (ListView) follows.findViewById(R.id.list);
        waitFor("b's follows", () -> list.getAdapter().getCount() == 2);
        assertTrue(rowTexts(list).containsAll(java.util.Arrays.asList("阿甲", "阿丙")));
        Activity fans = open(FollowersActivity.class, new Intent().putExtra("user_id", b.id));
        ListView fanList = (ListView) fans.findViewById(R.id.list);
        waitFor("b's fans", () -> fanList.getAdapter().getCount() == 2);
        assertTrue(rowTexts(fanList).containsAll(java.util.Arrays.asList("阿甲", "阿丙")));
        // tap a fan: their profile
        fanList.performItemClick(fanList.getAdapter().getView(0, null, fanList), 0, 0);
        long tapped = started(GuestUserCenterActivity.class).getLongExtra("userId", 0);
        assertTrue(tapped == a.id || tapped == c.id);

        // my own list, from my profile's follow count
        GuestUserCenterActivity mine = open(GuestUserCenterActivity.class, new Intent().putExtra("userId", me.id));
        ListView header = (ListView) mine.findViewById(android.R.id.list);
        waitFor("my header", () -> rowTexts(header).contains("1\n关注"));
        findRow(header, "1\n关注").performClick();
        Activity own = open(started(MasterFollowActivity.class));
        ListView ownList = (ListView) own.findViewById(R.id.list);
        waitFor("my follows", () -> ownList.getAdapter().getCount() == 1 && rowTexts(ownList).contains("阿丙"));
    }

    /** Job 100: a user's posts, and my collections: subjects (pulled), restaurants and shares. */
    @Test
    public void job100_postsAndCollections() throws Exception {
        World.User me = user("小明");
        World.User b = user("阿乙");
        post(b, "糖醋排骨");
        long fish = post(b, "酸菜鱼");
        SollanorProto.ScoreLevel none = SollanorProto.ScoreLevel.getDefaultInstance();
        assertEquals(0, send(me, 24, SollanorProto.CSCollectArticle.newBuilder().setArid(SollanorProto.ArticleId.newBuilder()
                .setArticleId(fish)).setIsCollect(true).build(), none));
        assertEquals(0, send(me, 41, SollanorProto.CSSetSubjectCollectFlag.newBuilder().setId(2).setIsCollect(true).build(), none));
        assertEquals(0, send(me, 30, SollanorProto.CSCollectRestt.newBuilder().setResttId(101).setIsCollect(true).build(), none));
        logIn(me);
        Activity posts = open(ArticleListActivity.class, new Intent().putExtra("userId", b.id)
                .putExtra("articleType", "recommend").putExtra("isMaster", false));
        ListView postList = (ListView) posts.findViewById(android.R.id.list);
        waitFor("b's posts", () -> rowTexts(postList).toString().contains("糖醋排骨")
                && rowTexts(postList).toString().contains("酸菜鱼"));

        Activity collections = open(ArticleListActivity.class, new Intent().putExtra("userId", me.id)
                .putExtra("articleType", "collection").putExtra("isMaster", true));
        waitFor("the restaurants tab", () -> texts(collections).toString().contains("老码头火锅(三里屯店)"));
        @SuppressWarnings("unchecked")
        PullToRefreshBase<ListView> subjects = (PullToRefreshBase<ListView>) findOfType(
                collections.findViewById(R.id.pager), com.callarix.app.widget.listview.PullToRefreshCardListView.class);
        subjects.setRefreshing();
        waitFor("the subjects tab", () -> find(collections, "街头小吃地图") != null);
        find(collections.findViewById(R.id.tabs), "分享").performClick();
        waitFor("the shares tab", () -> texts(collections).toString().contains("酸菜鱼"));
        assertFalse(texts(collections).toString().contains("糖醋排骨"));
    }

    /** Job 101: my messages, caught up with 304, route by opflag (7 a new fan's profile, 18 the answered question). */
    @Test
    public void job101_messages() throws Exception {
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
        SollaNorApplication.getRequestQueue().add(new GetUserNotifyRequest());
        waitFor("the messages saved", () -> messages(me).size() == 2);
        MessageActivity m = open(MessageActivity.class, new Intent());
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

    /** Job 102: the invite page shows who registered through my invite and what it earned; the list names them. */
    @Test
    public void job102_inviteFriends() throws Exception {
        World.User me = user("小明");
        invited(me, "13900000001", "小红");
        invited(me, "13900000002", "小绿");
        logIn(me);
        InviteFriendsActivity invite = open(InviteFriendsActivity.class, new Intent());
        waitFor("the invite counts", () -> find(invite, "2") != null
                && find(invite, str(R.string.earn_total_gift_certificate_count, "20")) != null);
        invite.findViewById(R.id.invited_detial).performClick();
        Activity list = open(started(InviteFriendsListActivity.class));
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
