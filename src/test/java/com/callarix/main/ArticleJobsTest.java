package com.callarix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.callarix.R;
import com.callarix.app.WebActivity;
import com.callarix.app.login.OtherLoginActivity;
import com.callarix.app.main.ArticleDetailActivity;
import com.callarix.app.main.HomeActivity;
import com.callarix.app.main.RestaurantActivity;
import com.callarix.app.main.fragment.ArticlesByNewestFragment;
import com.callarix.app.main.fragment.ArticlesHomeHotFragment;
import com.callarix.app.topics.TopicDetailActivity;
import com.callarix.app.user.GuestUserCenterActivity;
import com.callarix.model.ArticleType;
import com.callarix.pb.SollanorProto;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import standin.ArticleCommands;
import standin.World;

/** An article's detail screen, reached from the launcher through home's feeds, and what its cards lead to. */
public class ArticleJobsTest extends MainJobsBase {
    private static final String RESTAURANT = "老码头火锅(三里屯店)";

    private static ListView list(Activity detail) {
        return pull(detail).getRefreshableView();
    }

    private static PullToRefreshListView pull(Activity detail) {
        return (PullToRefreshListView) detail.findViewById(R.id.card_list);
    }

    /** The row of the detail's list (drawn by its adapter) that shows the text. */
    private static View row(Activity detail, String text) {
        for (View row : rows(list(detail))) {
            if (find(row, text) != null) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private int comment(World.User u, long articleId, String text, long replyTo) throws Exception {
        SollanorProto.CSPostComment.Builder b = SollanorProto.CSPostComment.newBuilder().setArticleId(articleId)
                .setComment(text);
        if (replyTo > 0) {
            b.setReplyUserId(replyTo);
        }
        return (Integer) sendCommand(u, 13, b.build(), SollanorProto.SCPostCommentRet.getDefaultInstance())[0];
    }

    private void like(World.User u, long articleId) throws Exception {
        sendCommand(u, 14, SollanorProto.CSSetLikeFlag.newBuilder().setArticleId(articleId).setIsLike(true).build(), null);
    }

    private SollanorProto.ArticleInfo info(long id) {
        return server.world.get(ArticleCommands.class).info(id);
    }

    /** The user leaves the screen (another app comes to the front) and comes back to it, before a reply arrives. */
    private static void leaveAndComeBack(Activity screen) {
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(screen);
        android.callActivityOnStop(screen);
        android.callActivityOnRestart(screen);
        android.callActivityOnStart(screen);
        android.callActivityOnResume(screen);
    }

    // a guest taps a post in the feed: its detail shows the post, its author, restaurant and likers
    @Test
    public void openArticle() throws Exception {
        World.User cook = user("厨房阿强");
        long id = post(cook, "红烧肉", "肥而不腻", RESTAURANT);
        like(seeded("吃货小王"), id);
        HomeActivity home = launch();
        ListView hot = list(home, ArticlesHomeHotFragment.class);
        waitFor("the post in the feed", () -> rowTexts(hot).contains("红烧肉"));
        for (View row : rows(hot)) {
            if (find(row, "红烧肉") != null) {
                row.performClick();
            }
        }
        Activity detail = next();
        assertTrue(detail instanceof ArticleDetailActivity);
        waitFor("the detail", () -> rowTexts(list(detail)).contains("红烧肉"));
        List<String> shown = rowTexts(list(detail));
        assertTrue(shown.contains("肥而不腻"));
        assertTrue(shown.contains("厨房阿强"));
        assertTrue(shown.contains(RESTAURANT));
        ViewGroup likers = (ViewGroup) rowWith(detail, R.id.liked_avatars_view);
        assertEquals(View.VISIBLE, likers.getChildAt(0).getVisibility());
        assertEquals(1, info(id).getGlanceCount());
    }

    // the post was deleted after 最新 showed it: tapping it says so, and 最新 drops it
    @Test
    public void openDeletedArticle() throws Exception {
        World.User cook = user("厨房阿强");
        long id = post(cook, "红烧肉", "肥而不腻", null);
        HomeActivity home = launch();
        openTab(home, "最新");
        ListView newest = list(home, ArticlesByNewestFragment.class);
        waitFor("the post in 最新", () -> rowTexts(newest).contains("红烧肉"));
        assertEquals(0, sendCommand(cook, 17, SollanorProto.CSDelArticle.newBuilder().setArticleId(id).build(),
                SollanorProto.SCDelArticleRet.getDefaultInstance())[0]);
        tapRow(newest, "红烧肉");
        Activity detail = next();
        waitFor("the notice", detail::isFinishing);
        assertEquals("该美食分享已被删除", latestToast());
        waitFor("the post gone from 最新", () -> !rowTexts(newest).contains("红烧肉"));
    }

    // the detail shows the newest 10 comments; pulling up brings the older ones
    @Test
    public void readComments() throws Exception {
        World.User cook = user("厨房阿强");
        long id = post(cook, "红烧肉", "肥而不腻", null);
        World.User fan = seeded("吃货小王");
        for (int i = 1; i <= 12; i++) {
            assertEquals(0, comment(i % 2 == 0 ? fan : cook, id, "第" + i + "条评论", 0));
        }
        ArticleDetailActivity detail = openArticle("红烧肉");
        waitFor("the comments", () -> rowTexts(list(detail)).contains("第12条评论"));
        List<String> shown = rowTexts(list(detail));
        assertTrue(shown.contains("第3条评论"));
        assertFalse(shown.contains("第2条评论"));
        assertTrue(shown.indexOf("第12条评论") < shown.indexOf("第3条评论"));
        pull(detail).setRefreshingFromBottom();
        waitFor("the older comments", () -> rowTexts(list(detail)).contains("第1条评论"));
        assertEquals(1, Collections.frequency(rowTexts(list(detail)), "第12条评论"));
    }

    // the user pulls up and leaves before the older comments come; back on the screen, they are there
    @Test
    public void readCommentsAfterLeaving() throws Exception {
        World.User cook = user("厨房阿强");
        long id = post(cook, "红烧肉", "肥而不腻", null);
        for (int i = 1; i <= 12; i++) {
            assertEquals(0, comment(cook, id, "第" + i + "条评论", 0));
        }
        ArticleDetailActivity detail = openArticle("红烧肉");
        waitFor("the comments", () -> rowTexts(list(detail)).contains("第12条评论"));
        pull(detail).setRefreshingFromBottom();
        leaveAndComeBack(detail);
        waitFor("the older comments", () -> rowTexts(list(detail)).contains("第1条评论"));
    }

    // a logged-in user comments, then replies to another user's comment
    @Test
    public void commentAndReply() throws Exception {
        World.User cook = user("厨房阿强");
        long id = post(cook, "红烧肉", "肥而不腻", null);
        World.User fan = seeded("吃货小王");
        comment(fan, id, "看着就好吃", 0);
        World.User me = user("小美");
        logIn(me);
        ArticleDetailActivity detail = openArticle("红烧肉");
        waitFor("the comments", () -> rowTexts(list(detail)).contains("看着就好吃"));
        EditText input = (EditText) detail.findViewById(R.id.editText);
        input.performClick();
        input.setText("明天就去");
        detail.findViewById(R.id.send).performClick();
        waitFor("the comment", () -> info(id).getCommentCount() == 2);
        waitFor("my comment on screen", () -> rowTexts(list(detail)).contains("明天就去"));
        List<String> shown = rowTexts(list(detail));
        assertTrue(shown.indexOf("明天就去") < shown.indexOf("看着就好吃"));
        assertTrue(latestToast().contains("评论成功"));

        tap(find(row(detail, "看着就好吃"), "看着就好吃"));
        assertEquals("回复吃货小王:", input.getHint().toString());
        input.setText("一起去吧");
        detail.findViewById(R.id.send).performClick();
        waitFor("the reply", () -> info(id).getCommentCount() == 3);
        assertEquals(fan.id, info(id).getComments(0).getReplyUserId());
        waitFor("the reply's notice", () -> server.world.notifications(fan.id, 0).stream()
                .anyMatch(n -> n.getOpflag() == 9 && n.getArticleId() == id));
        waitFor("the reply on screen", () -> rowTexts(list(detail)).contains("@吃货小王 一起去吧"));
    }

    // the user sends a comment and leaves the screen at once; back on it, the comment is there
    @Test
    public void commentThenLeave() throws Exception {
        World.User cook = user("厨房阿强");
        long id = post(cook, "红烧肉", "肥而不腻", null);
        logIn(user("小美"));
        ArticleDetailActivity detail = openArticle("红烧肉");
        EditText input = (EditText) detail.findViewById(R.id.editText);
        input.performClick();
        input.setText("明天就去");
        detail.findViewById(R.id.send).performClick();
        leaveAndComeBack(detail);
        waitFor("my comment on screen", () -> rowTexts(list(detail)).contains("明天就去"));
        assertEquals(1, info(id).getCommentCount());
    }

    // an empty comment is not sent, a forbidden user is told
    @Test
    public void commentRefusals() throws Exception {
        World.User cook = user("厨房阿强");
        long id = post(cook, "红烧肉", "肥而不腻", null);
        World.User me = user("小美");
        logIn(me);
        ArticleDetailActivity detail = openArticle("红烧肉");
        EditText input = (EditText) detail.findViewById(R.id.editText);
        input.setText("   ");
        detail.findViewById(R.id.send).performClick();
        later(500);
        assertEquals(0, info(id).getCommentCount());

        server.world.get(ArticleCommands.class).forbid(me.id);
        input.setText("明天就去");
        detail.findViewById(R.id.send).performClick();
        waitFor("the refusal", () -> "你已被禁言，暂时不能评论".equals(latestToast()));
        assertEquals(0, info(id).getCommentCount());
        assertFalse(rowTexts(list(detail)).contains("明天就去"));
    }

    // liking shows the heart and my avatar and tells the server; a second tap takes it back
    @Test
    public void likeAndUnlike() throws Exception {
        World.User cook = user("厨房阿强");
        long id = post(cook, "红烧肉", "肥而不腻", null);
        World.User me = user("小美");
        logIn(me);
        ArticleDetailActivity detail = openArticle("红烧肉");
        View heart = detail.findViewById(R.id.praise);
        assertFalse(heart.isSelected());
        heart.performClick();
        waitFor("the like", heart::isSelected);
        assertEquals(1, info(id).getLikeCount());
        assertEquals(me.id, info(id).getLikeUsers(0).getUserId());
        boolean told = false;
        for (SollanorProto.SCUserNotify n : server.world.notifications(cook.id, 0)) {
            told |= n.getOpflag() == 1 && n.getSrcUserId() == me.id;
        }
        assertTrue(told);
        heart.performClick();
        waitFor("the unlike", () -> !heart.isSelected());
        assertEquals(0, info(id).getLikeCount());
    }

    // a guest tapping the comment input or the heart is sent to log in and nothing is liked
    @Test
    public void guestMustLogIn() throws Exception {
        World.User cook = user("厨房阿强");
        long id = post(cook, "红烧肉", "肥而不腻", null);
        ArticleDetailActivity detail = openArticle("红烧肉");
        detail.findViewById(R.id.editText).performClick();
        assertEquals(OtherLoginActivity.class.getName(), started().getComponent().getClassName());
        detail.findViewById(R.id.praise).performClick();
        assertEquals(OtherLoginActivity.class.getName(), started().getComponent().getClassName());
        assertFalse(detail.findViewById(R.id.praise).isSelected());
        assertEquals(0, info(id).getLikeCount());
    }

    // collecting marks the button and the server; a second tap uncollects
    @Test
    public void collect() throws Exception {
        World.User cook = user("厨房阿强");
        long id = post(cook, "红烧肉", "肥而不腻", null);
        World.User me = user("小美");
        logIn(me);
        ArticleDetailActivity detail = openArticle("红烧肉");
        View button = detail.findViewById(R.id.collect);
        button.performClick();
        waitFor("the collect", button::isSelected);
        assertEquals(1, info(id).getCollectCount());
        button.performClick();
        waitFor("the uncollect", () -> !button.isSelected());
        assertEquals(0, info(id).getCollectCount());
    }

    // sharing someone's post to a platform reports it to the server and shows the score toast
    @Test
    public void share() throws Exception {
        World.User cook = user("厨房阿强");
        long id = post(cook, "红烧肉", "肥而不腻", null);
        World.User me = user("小美");
        logIn(me);
        ArticleDetailActivity detail = openArticle("红烧肉");
        detail.findViewById(R.id.right_item).performClick();
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        GridView platforms = (GridView) panel.findViewById(R.id.key_share_platforms);
        platforms.performItemClick(null, 0, 0);
        waitFor("the share", () -> {
            for (SollanorProto.SCUserNotify n : server.world.notifications(cook.id, 0)) {
                if (n.getOpflag() == 3 && n.getSrcUserId() == me.id && n.getArticleId() == id) {
                    return true;
                }
            }
            return false;
        });
        assertTrue(latestToast().contains("分享成功"));
    }

    // the author deletes the post from its detail after confirming
    @Test
    public void deleteOwnArticle() throws Exception {
        World.User me = user("小美");
        long id = post(me, "红烧肉", "肥而不腻", null);
        logIn(me);
        ArticleDetailActivity detail = openArticle("红烧肉");
        View delete = detail.findViewById(R.id.right_second_action);
        assertTrue(delete.isShown());
        delete.performClick();
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(find(confirm, "删除"));
        waitFor("the delete", detail::isFinishing);
        assertNull(info(id));
        assertTrue(latestToast().contains("删除成功"));
    }

    // on someone else's post there is no delete
    @Test
    public void noDeleteOnOthersArticle() throws Exception {
        World.User cook = user("厨房阿强");
        post(cook, "红烧肉", "肥而不腻", null);
        logIn(user("小美"));
        ArticleDetailActivity detail = openArticle("红烧肉");
        assertFalse(detail.findViewById(R.id.right_second_action).isShown());
    }

    // a long press on the text offers to copy it
    @Test
    public void copyText() throws Exception {
        post(user("厨房阿强"), "红烧肉", "肥而不腻", null);
        ArticleDetailActivity detail = openArticle("红烧肉");
        find(row(detail, "肥而不腻"), "肥而不腻").performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("肥而不腻", clipboard.getText().toString());
        assertEquals("已复制到剪切版", latestToast());
    }

    // the author's, a commenter's and a liker's pictures open their pages
    @Test
    public void openProfiles() throws Exception {
        World.User cook = user("厨房阿强");
        long id = post(cook, "红烧肉", "肥而不腻", null);
        World.User fan = seeded("吃货小王");
        comment(fan, id, "看着就好吃", 0);
        World.User liker = seeded("甜品控阿May");
        like(liker, id);
        ArticleDetailActivity detail = openArticle("红烧肉");
        waitFor("the comments", () -> rowTexts(list(detail)).contains("看着就好吃"));

        tap(row(detail, "厨房阿强").findViewById(R.id.portrait));
        Intent author = started();
        assertEquals(GuestUserCenterActivity.class.getName(), author.getComponent().getClassName());
        assertEquals(cook.id, author.getLongExtra("userId", -1));

        row(detail, "看着就好吃").findViewById(R.id.comment_user_portrait).performClick();
        assertEquals(fan.id, started().getLongExtra("userId", -1));

        View likers = null;
        for (View row : rows(list(detail))) {
            if (row.findViewById(R.id.liked_avatars_view) != null) {
                likers = row.findViewById(R.id.liked_avatars_view);
            }
        }
        ((ViewGroup) likers).getChildAt(0).performClick();
        assertEquals(liker.id, started().getLongExtra("userId", -1));
    }

    // a post at a restaurant with other posts leads to the list of that restaurant's posts
    @Test
    public void restaurantPosts() throws Exception {
        World.User cook = user("厨房阿强");
        post(cook, "毛肚", "七上八下", RESTAURANT);
        post(seeded("吃货小王"), "鸭血", "嫩滑", RESTAURANT);
        post(cook, "红烧肉", "肥而不腻", null);
        ArticleDetailActivity detail = openArticle("鸭血");
        tap(rowWith(detail, R.id.look_restaurant_layout));
        Activity restaurant = next();
        assertTrue(restaurant instanceof RestaurantActivity);
        PullToRefreshListView pull = (PullToRefreshListView) restaurant.findViewById(R.id.list);
        ListView posts = pull.getRefreshableView();
        String key = "" + restaurant.getIntent().getLongExtra(RestaurantActivity.EXTRA_RESTAURANT_ID, -1);
        waitFor("the page's own reply", () -> new Select().from(ArticleType.class).where("type=?", key).count() == 2);
        // a change stored while the list's CursorLoader is between its query and watching the table is not seen
        // (the support library's order); the user then pulls to refresh
        waitPulling("the restaurant's posts", pull, () -> rowTexts(posts).contains("毛肚") && rowTexts(posts).contains("鸭血"));
        assertFalse(rowTexts(posts).contains("红烧肉"));
    }

    private static View rowWith(Activity detail, int id) {
        for (View row : rows(list(detail))) {
            View v = row.findViewById(id);
            if (v != null && v.getVisibility() == View.VISIBLE) {
                return v;
            }
        }
        throw new AssertionError("no row holds the view");
    }

    // the DianPing row opens the restaurant's DianPing page
    @Test
    public void dianpingPage() throws Exception {
        long id = post(user("厨房阿强"), "毛肚", "七上八下", RESTAURANT);
        ArticleDetailActivity detail = openArticle("毛肚");
        tap(rowWith(detail, R.id.look_dianping_layout));
        Intent web = started();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(info(id).getDianpingUrl(), web.getStringExtra("url"));
    }

    // the buy button of an e-buy post opens the item in Taobao
    @Test
    public void buyEBuyItem() throws Exception {
        long id = 0;
        for (SollanorProto.ArticleInfo a : server.world.get(ArticleCommands.class).articles(null)) {
            if (a.getArtype() == 1) {
                id = a.getArticleId();
            }
        }
        ArticleDetailActivity detail = openArticle(info(id).getArticleName());
        String buyUrl = info(id).getBuyUrl();
        tap(rowWith(detail, R.id.buy_view));
        Intent buy = started();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals(buyUrl.replace("http://", "taobao://"), buy.getDataString());
    }

    // a topic under the post opens that topic
    @Test
    public void openTopic() throws Exception {
        SollanorProto.TopicInfo topic = SollanorProto.TopicInfo.newBuilder().setTopicId(2).setTopicText("深夜食堂").build();
        post(user("厨房阿强"), "红烧肉", "肥而不腻", null, topic);
        ArticleDetailActivity detail = openArticle("红烧肉");
        TextView topics = (TextView) row(detail, "#深夜食堂#").findViewById(R.id.article_topics);
        ClickableSpan[] spans = ((Spanned) topics.getText()).getSpans(0, topics.length(), ClickableSpan.class);
        spans[0].onClick(topics);
        Intent open = started();
        assertEquals(TopicDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, ((SollanorProto.TopicInfo) open.getSerializableExtra(TopicDetailActivity.EXTRA_TOPIC)).getTopicId());
    }
}
