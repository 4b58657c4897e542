package com.callarix.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.QA.QADetialActivity;
import com.callarix.app.QA.QAListActivity;
import com.callarix.app.login.OtherLoginActivity;
import com.callarix.app.main.HomeActivity;
import com.callarix.app.main.fragment.ArticlesHomeHotFragment;
import com.callarix.app.subjects.SubjectDetialActivity;
import com.callarix.app.topics.HotTopicArtsFragment;
import com.callarix.app.topics.NewestTopicArtsFragment;
import com.callarix.app.topics.TopicDetailActivity;
import com.callarix.app.user.GuestUserCenterActivity;
import com.callarix.app.widget.BarrageView;
import com.callarix.app.widget.listview.PullToRefreshCardListView;
import com.callarix.config.Profile;
import com.callarix.model.Subjects.SubjectType;
import com.callarix.pb.SollanorProto;
import com.callarix.user.UserJobsBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.ArticleCommands;
import standin.QaTopicCommands;
import standin.World;

/** Questions and answers, topics, subjects. */
public class QaTopicJobsTest extends UserJobsBase {

    private static final SollanorProto.TopicInfo BRUNCH =
            SollanorProto.TopicInfo.newBuilder().setTopicId(1).setTopicText("周末早午餐").build();

    /** Home's Q&A button: the list and the barrage show the questions, newest first. */
    @Test
    public void browseQuestions() throws Exception {
        ask(user("阿甲"), "哪里有好吃的烤鸭？");
        ask(user("阿乙"), "周末去哪吃火锅？");
        QAListActivity qa = qaList(true);
        ListView list = questions(qa);
        waitFrames("the questions", () -> rowTexts(list).containsAll(java.util.Arrays.asList(
                "哪里有好吃的烤鸭？", "阿甲", "周末去哪吃火锅？", "阿乙")));
        List<String> rows = rowTexts(list);
        assertTrue(rows.indexOf("周末去哪吃火锅？") < rows.indexOf("哪里有好吃的烤鸭？"));
        BarrageView barrage = (BarrageView) qa.findViewById(R.id.barrageView);
        assertEquals(View.VISIBLE, barrage.getVisibility());
        // the barrage reveals its questions one after another
        waitFrames("the barrage", () -> texts(barrage).containsAll(java.util.Arrays.asList("哪里有好吃的烤鸭？", "周末去哪吃火锅？")));
    }

    /** The title's right action turns the barrage off and on again, and remembers it. */
    @Test
    public void barrageOnOff() throws Exception {
        QAListActivity qa = qaList(false);
        View barrage = qa.findViewById(R.id.barrageView);
        assertEquals(View.GONE, barrage.getVisibility());
        assertTrue(find(qa, str(R.string.open_danmaku)) != null);
        clickTitleRight(qa);
        assertEquals(View.VISIBLE, barrage.getVisibility());
        assertTrue(Profile.isDanmaku(app()));
        assertTrue(find(qa, str(R.string.close_danmaku)) != null);
        clickTitleRight(qa);
        assertEquals(View.GONE, barrage.getVisibility());
        assertFalse(Profile.isDanmaku(app()));
        assertTrue(find(qa, str(R.string.open_danmaku)) != null);
    }

    /** A logged-in user asks; an empty question sends nothing; a guest is sent to log in. */
    @Test
    public void askQuestion() throws Exception {
        QAListActivity guest = qaList(false);
        assertEquals(OtherLoginActivity.class, tap(guest, R.id.ask_question_btn).getClass());

        logIn(user("小明"));
        QAListActivity qa = qaList(false);
        ListView list = questions(qa);
        qa.findViewById(R.id.ask_question_btn).performClick();
        View editor = qa.findViewById(R.id.edit_question_layout);
        assertEquals(View.VISIBLE, editor.getVisibility());
        qa.findViewById(R.id.question_send).performClick();
        assertEquals(View.GONE, editor.getVisibility());
        qa.findViewById(R.id.ask_question_btn).performClick();
        ((TextView) qa.findViewById(R.id.question_text)).setText("求推荐人均五十的川菜馆");
        qa.findViewById(R.id.question_send).performClick();
        waitToast(str(R.string.post_success));
        waitFor("the list refreshed", () -> rowTexts(list).contains("求推荐人均五十的川菜馆"));
        assertEquals(1, server.world.get(QaTopicCommands.class).questionIds().size());
    }

    /** A question card opens its answers; an answerer's avatar opens their profile. */
    @Test
    public void questionAndAnswers() throws Exception {
        World.User asker = user("阿甲");
        World.User b = user("阿乙");
        World.User c = user("阿丙");
        ask(asker, "哪里有好吃的烤鸭？");
        QaTopicCommands qa = server.world.get(QaTopicCommands.class);
        qa.answer(qa.questionIds().get(0), b.id, "四季民福");
        qa.answer(qa.questionIds().get(0), c.id, "大董");
        QAListActivity screen = qaList(false);
        ListView list = questions(screen);
        waitFor("the question", () -> findRow(list, "哪里有好吃的烤鸭？") != null);
        card(findRow(list, "哪里有好吃的烤鸭？")).performClick();
        Activity detail = next();
        ListView answers = (ListView) detail.findViewById(R.id.list);
        assertTrue(rowTexts(answers).containsAll(java.util.Arrays.asList("哪里有好吃的烤鸭？", str(R.string.answers_count, 2),
                "四季民福", "阿乙", "大董", "阿丙")));
        row(answers, "大董").findViewById(R.id.portrait).performClick();
        assertEquals(c.id, started(GuestUserCenterActivity.class).getLongExtra("userId", 0));
    }

    /**
     * A post's topic label in the home feed opens the topic: its header and its hot and new posts; liking one;
     * a topic without posts (as a banner opens it) lists nothing.
     */
    @Test
    public void topic() throws Exception {
        World.User a = user("阿甲");
        World.User b = user("阿乙");
        long pancakes = post(a, "松饼", BRUNCH);
        long eggs = post(b, "班尼迪克蛋", BRUNCH);
        logIn(user("小明"));
        assertEquals(0, send(b, 14, SollanorProto.CSSetLikeFlag.newBuilder().setArticleId(pancakes).setIsLike(true).build(),
                SollanorProto.ScoreLevel.getDefaultInstance()));
        TopicDetailActivity t = topicFromFeed();
        waitFor("the header", () -> find(t, "#周末早午餐#") != null && find(t, str(R.string.topic_attend_count, 2)) != null);
        GridView hot = grid(t, HotTopicArtsFragment.class);
        GridView fresh = grid(t, NewestTopicArtsFragment.class);
        waitFor("the hot and new posts", () -> hot.getAdapter().getCount() == 2 && fresh.getAdapter().getCount() == 2);
        // hot: most liked first; new: newest first
        assertEquals("阿甲", nickname(hot, 0));
        assertEquals("阿乙", nickname(fresh, 0));
        View card = fresh.getAdapter().getView(0, null, fresh);
        card.findViewById(R.id.isLiked).performClick();
        waitFor("the like", () -> card.findViewById(R.id.isLiked).isSelected());
        assertEquals("1", ((TextView) card.findViewById(R.id.like_count)).getText().toString());
        assertEquals(1, likedBy(eggs));

        TopicDetailActivity.launch(t, SollanorProto.TopicInfo.newBuilder().setTopicId(2).setTopicText("深夜食堂").build());
        TopicDetailActivity empty = (TopicDetailActivity) next();
        waitFor("the empty topic", () -> find(empty, "#深夜食堂#") != null && find(empty, str(R.string.topic_attend_count, 0)) != null);
        GridView none = grid(empty, HotTopicArtsFragment.class);
        long settled = System.currentTimeMillis() + 1000;
        waitFor("the lists' replies", () -> System.currentTimeMillis() > settled);
        assertEquals(0, none.getAdapter().getCount());
        assertEquals(0, grid(empty, NewestTopicArtsFragment.class).getAdapter().getCount());
    }

    /** Sharing a topic (opened from a post's label in the home feed) is offered once its detail arrived. */
    @Test
    public void shareTopic() throws Exception {
        post(user("阿甲"), "松饼", BRUNCH);
        TopicDetailActivity t = topicFromFeed();
        waitFor("the share action", () -> t.findViewById(R.id.right_item).isEnabled());
        clickTitleRight(t);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(texts(sheet.getWindow().getDecorView()).contains("关于周末早午餐的分享 - 微吃"));
        GridView platforms = (GridView) sheet.findViewById(R.id.key_share_platforms);
        platforms.performItemClick(platforms.getAdapter().getView(0, null, platforms), 0, 0);
        waitToast(str(R.string.share_success));
    }

    /** A subject card of the home feed opens the subject's page from the stand-in; the page's bridge names the user. */
    @Test
    public void readSubject() throws Exception {
        logIn(user("小明"));
        HomeActivity home = launch();
        waitFor("the subject card", () -> find(home, "冬日暖锅指南") != null);
        card(find(home, "冬日暖锅指南")).performClick();
        Activity subject = next();
        WebView web = (WebView) subject.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.httpBase() + "/sollanor/subject/1.html", url);
        assertTrue(fetch(url).contains("冬日暖锅指南"));
        // what the page's script asks the app (the JS engine doesn't run on the JVM)
        Object bridge = shadowOf(web).getJavascriptInterface("jsCallObject");
        String user = (String) bridge.getClass().getMethod("jsCallUserInfo").invoke(bridge);
        assertTrue(user, user.contains("\"userName\":\"小明\""));
    }

    /** Collecting a subject of the home feed (and dropping it again), and sharing it. */
    @Test
    public void collectAndShareSubject() throws Exception {
        World.User me = user("小明");
        logIn(me);
        card(find(feedCard(launch(), "甜品控的下午茶"), "甜品控的下午茶")).performClick();
        SubjectDetialActivity s = (SubjectDetialActivity) next();
        // The page's detail reply resets the collect mark, so the user taps once it has come.
        waitFor("the subject's detail", () -> server.answered(44));
        clickTitleRight(s);
        waitFor("collected", () -> icon(s) == R.drawable.ico_collection_selected);
        assertTrue(collected(me).contains(3L));
        assertEquals(1, new com.activeandroid.query.Select().from(SubjectType.class)
                .where("type=? and subject_id=?", "collect_type", "3").execute().size());
        clickTitleRight(s);
        waitFor("dropped", () -> icon(s) == R.drawable.ico_collection_for_subject);
        assertFalse(collected(me).contains(3L));

        s.findViewById(R.id.right_second_action).performClick();
        GridView platforms = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.key_share_platforms);
        platforms.performItemClick(platforms.getAdapter().getView(0, null, platforms), 0, 0);
        waitFor("the share reported (stat 41)", () -> {
            for (com.callarix.pb.SollanorStatProto.CSReportStat.StatInfo stat
                    : server.world.get(standin.LoginCommands.class).reportedStats()) {
                if (stat.getId() == 41) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * The Q&A screen, the way the app opens it (launcher, home's Q&A button), with the user's barrage setting (Profile danmaku). A shown barrage
     * replays for ever; with frames drawn whenever the looper's clock runs, the main looper would never go idle (a
     * host gap): with the barrage on, frames wait for the clock, which waitFrames moves on.
     */
    private QAListActivity qaList(boolean barrage) throws Exception {
        Profile.danmaku(app(), barrage);
        HomeActivity home = launch();
        ShadowChoreographer.setPaused(barrage);
        return (QAListActivity) tap(home, R.id.questionBtn);
    }

    /** The launcher path: the home feed's post with the topic BRUNCH, its label tapped. */
    private TopicDetailActivity topicFromFeed() throws Exception {
        String label = "#" + BRUNCH.getTopicText() + "#";
        TextView topics = (TextView) find(feedCard(launch(), label), label);
        ((Spanned) topics.getText()).getSpans(0, topics.length(), ClickableSpan.class)[0].onClick(topics);
        return (TopicDetailActivity) next();
    }

    /** The question list of the Q&A screen. */
    private static ListView questions(Activity qa) {
        return ((PullToRefreshCardListView) qa.findViewById(R.id.list)).getRefreshableView();
    }

    /** Waits for the condition, moving the main looper's clock on 50 ms at a time. */
    private static void waitFrames(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private void ask(World.User u, String question) throws Exception {
        assertEquals(0, send(u, 37, SollanorProto.CSPostQuestion.newBuilder().setContent(question).build(),
                SollanorProto.ScoreLevel.getDefaultInstance()));
    }

    /** The card of home's recommended feed showing the text, as the list draws it, once the feed has it. */
    private static View feedCard(HomeActivity home, String text) throws Exception {
        Fragment page = home.getSupportFragmentManager().findFragmentByTag(HomeActivity.HOME_PAGE);
        ListView feed = null;
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f instanceof ArticlesHomeHotFragment) {
                feed = ((PullToRefreshListView) f.getView().findViewById(R.id.list)).getRefreshableView();
            }
        }
        ListView list = feed;
        View[] card = new View[1];
        waitFor("the feed's card " + text, () -> (card[0] = row(list, text)) != null);
        return card[0];
    }

    /** The clickable card around a view of it. */
    private static View card(View inner) {
        View v = inner;
        while (!v.isClickable() || v instanceof TextView) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The grid of the topic's tab (hot or new). */
    private static GridView grid(TopicDetailActivity a, Class<?> tab) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return find(f.getView(), GridView.class);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    private static String nickname(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.nickname)).getText().toString();
    }

    private int likedBy(long articleId) {
        for (SollanorProto.ArticleInfo a : server.world.get(ArticleCommands.class).articles(null)) {
            if (a.getArticleId() == articleId) {
                return a.getLikeCount();
            }
        }
        return -1;
    }

    private static int icon(Activity a) {
        android.widget.ImageView v = (android.widget.ImageView) a.findViewById(R.id.right_icon);
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private List<Long> collected(World.User u) throws Exception {
        send(u, 40, SollanorProto.CSGetSubjectCollectList.newBuilder().setAnchor(0).build(),
                SollanorProto.SCGetSubjectCollectList.getDefaultInstance());
        List<Long> ids = new java.util.ArrayList<Long>();
        for (SollanorProto.SubjectInfo s : ((SollanorProto.SCGetSubjectCollectList) reply).getSubjectListList()) {
            ids.add(s.getId());
        }
        return ids;
    }
}
