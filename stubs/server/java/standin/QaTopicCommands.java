// Stand-in server: questions and answers, topics, subjects and the recommended feed (36-44). Questions are the
// ones users ask; answers come through answer(...) (the app has no way to answer), each one notifying the asker
// (opflag 18). Topics and subjects come from the seed (topics.json, subjects.json: the app can't make them); a
// topic's posts are the articles posted with it, kept by the article group. Subject pages and topic share pages
// are served on the HTTP port under /sollanor/subject/ID.html and /sollanor/topic/ID.html.
package standin;

import com.callarix.pb.SollanorProto.ArticleInfo;
import com.callarix.pb.SollanorProto.CSGetQuestionDetail;
import com.callarix.pb.SollanorProto.CSGetQuestionList;
import com.callarix.pb.SollanorProto.CSGetRecommentList;
import com.callarix.pb.SollanorProto.CSGetSubjectCollectList;
import com.callarix.pb.SollanorProto.CSGetSubjectDetail;
import com.callarix.pb.SollanorProto.CSGetTopicArticleList;
import com.callarix.pb.SollanorProto.CSGetTopicDetail;
import com.callarix.pb.SollanorProto.CSPostQuestion;
import com.callarix.pb.SollanorProto.CSSetSubjectCollectFlag;
import com.callarix.pb.SollanorProto.Question;
import com.callarix.pb.SollanorProto.QuestionAnswer;
import com.callarix.pb.SollanorProto.RecommentData;
import com.callarix.pb.SollanorProto.SCGetQuestionDetailRet;
import com.callarix.pb.SollanorProto.SCGetQuestionListRet;
import com.callarix.pb.SollanorProto.SCGetRecommentListRet;
import com.callarix.pb.SollanorProto.SCGetSubjectCollectList;
import com.callarix.pb.SollanorProto.SCGetSubjectDetail;
import com.callarix.pb.SollanorProto.SCGetTopicArticleList;
import com.callarix.pb.SollanorProto.SCGetTopicDetail;
import com.callarix.pb.SollanorProto.SCUserNotify;
import com.callarix.pb.SollanorProto.SEARCHTYPE;
import com.callarix.pb.SollanorProto.SmpUserInfo;
import com.callarix.pb.SollanorProto.SubjectInfo;
import com.callarix.pb.SollanorProto.TopicArticleInfo;
import com.callarix.pb.SollanorProto.TopicDetail;
import com.callarix.pb.SollanorProto.TopicInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class QaTopicCommands {
    static final int OPFLAG_ANSWER = 18;
    private static final int PAGE = 10;
    /** RecommentData.dataType: 1 an article, 2 a subject. */
    private static final int DATA_ARTICLE = 1;
    private static final int DATA_SUBJECT = 2;

    /**
     * What 38, 39 and 42 need from the group that keeps the articles (ArticleCommands implements it): every
     * article that isn't deleted, newest first, as the caller sees it (isCurUserLike, likeCount; callerId is null
     * for a guest), with its topicList, picList, userId and publishTime.
     */
    public interface Articles {
        List<ArticleInfo> articles(Long callerId);
    }

    private static final class Asked {
        final int id;
        final long userId;
        final String content;
        final long time;
        final List<Answered> answers = new ArrayList<Answered>();

        Asked(int id, long userId, String content, long time) {
            this.id = id;
            this.userId = userId;
            this.content = content;
            this.time = time;
        }
    }

    private static final class Answered {
        final long userId;
        final String content;
        final long time;

        Answered(long userId, String content, long time) {
            this.userId = userId;
            this.content = content;
            this.time = time;
        }
    }

    private static final class Topic {
        long id;
        String text;
        String introduction;
        String bannerUrl;
        int createTime;
        long creatorId;
    }

    private static final class Subject {
        long id;
        String title;
        String subtitle;
        String picUrl;
        int cityId;
        String html;
    }

    private final StandInServer server;
    private final World world;
    private int nextQuestionId = 1;
    /** Questions by id, in the order they were asked. */
    private final Map<Integer, Asked> questions = new LinkedHashMap<Integer, Asked>();
    private final Map<Long, Topic> topics = new LinkedHashMap<Long, Topic>();
    private final Map<Long, Subject> subjects = new LinkedHashMap<Long, Subject>();
    /** Per user, the subjects they collected, oldest first. */
    private final Map<Long, List<Long>> collected = new HashMap<Long, List<Long>>();

    private QaTopicCommands(StandInServer server, World world) throws IOException {
        this.server = server;
        this.world = world;
        JsonObject topicSeed = Commands.seed("topics");
        if (topicSeed.has("topics")) {
            Map<String, World.User> creators = new HashMap<String, World.User>();
            for (JsonElement e : topicSeed.getAsJsonArray("topics")) {
                JsonObject o = e.getAsJsonObject();
                Topic t = new Topic();
                t.id = o.get("topicId").getAsLong();
                t.text = text(o, "topicText");
                t.introduction = text(o, "introduction");
                t.bannerUrl = text(o, "bannerUrl");
                t.createTime = o.has("createtime") ? o.get("createtime").getAsInt() : 0;
                // a topic's creator is an editors' account the seed names (no one logs in with it)
                String creator = text(o, "creator");
                World.User user = creators.get(creator);
                if (user == null) {
                    user = world.newUser();
                    user.isV = true;
                    user.info.setNickName(creator).setIsV(true).setVtag(text(o, "creatorTag"));
                    creators.put(creator, user);
                }
                t.creatorId = user.id;
                topics.put(t.id, t);
            }
        }
        JsonObject subjectSeed = Commands.seed("subjects");
        if (subjectSeed.has("subjects")) {
            for (JsonElement e : subjectSeed.getAsJsonArray("subjects")) {
                JsonObject o = e.getAsJsonObject();
                Subject s = new Subject();
                s.id = o.get("id").getAsLong();
                s.title = text(o, "title");
                s.subtitle = text(o, "subtitle");
                s.picUrl = text(o, "picUrl");
                s.cityId = o.has("cityId") ? o.get("cityId").getAsInt() : 0;
                s.html = text(o, "html");
                subjects.put(s.id, s);
            }
        }
    }

    static void register(StandInServer server, World world) throws IOException {
        final QaTopicCommands c = new QaTopicCommands(server, world);
        world.put(QaTopicCommands.class, c);
        server.handle(36, c::questionList);
        server.handle(37, c::postQuestion);
        server.handle(38, c::topicDetail);
        server.handle(39, c::topicArticles);
        server.handle(40, c::collectedSubjects);
        server.handle(41, c::collectSubject);
        server.handle(42, c::recommended);
        server.handle(43, c::questionDetail);
        server.handle(44, c::subjectDetail);
        server.http.createContext("/sollanor/subject/", c::subjectPage);
        server.http.createContext("/sollanor/topic/", c::topicPage);
    }

    /**
     * An answer to a question by a user (the app can't answer; tests and the start example call this). The asker
     * gets an opflag 18 notification unless they answered themselves. Null when the question or user doesn't exist
     * or the answer is empty.
     */
    public QuestionAnswer answer(int questionId, long userId, String content) {
        World.User user = world.user(userId);
        if (user == null || content == null || content.trim().isEmpty()) {
            return null;
        }
        Answered a = new Answered(userId, content, System.currentTimeMillis() / 1000);
        Asked q;
        synchronized (this) {
            q = questions.get(questionId);
            if (q == null) {
                return null;
            }
            q.answers.add(a);
        }
        if (q.userId != userId) {
            SCUserNotify.Builder n = SCUserNotify.newBuilder().setOpflag(OPFLAG_ANSWER).setQuestionId(questionId)
                    .setSrcUserId(userId).setMsgTitle("新回答").setMsgContent(content);
            synchronized (user) {
                n.setSrcNickName(user.info.getNickName()).setSrcUserPicUrl(user.info.getPicUrl())
                        .setSrcUserIsv(user.isV || user.info.getIsV());
            }
            world.notifyUser(q.userId, n);
        }
        return answer(a);
    }

    /** The ids of the questions, in the order they were asked. */
    public synchronized List<Integer> questionIds() {
        return new ArrayList<Integer>(questions.keySet());
    }

    // 36: the questions, newest first, PAGE at a time from the anchor offset.
    private Reply questionList(Call call) throws Exception {
        int anchor = Math.max(0, call.body(CSGetQuestionList.PARSER).getAnchor());
        List<Asked> all;
        synchronized (this) {
            all = new ArrayList<Asked>(questions.values());
        }
        Collections.reverse(all);
        SCGetQuestionListRet.Builder ret = SCGetQuestionListRet.newBuilder();
        int end = Math.min(all.size(), anchor + PAGE);
        for (int i = anchor; i < end; i++) {
            ret.addQuestions(question(all.get(i)));
        }
        return Reply.ok(ret.setAnchor(Math.max(anchor, end)).build());
    }

    // 37: the caller asks a question; an empty one answers 1.
    private Reply postQuestion(Call call) throws Exception {
        long me = call.user();
        String content = call.body(CSPostQuestion.PARSER).getContent();
        if (content.trim().isEmpty()) {
            return Reply.status(1);
        }
        synchronized (this) {
            int id = nextQuestionId++;
            questions.put(id, new Asked(id, me, content, System.currentTimeMillis() / 1000));
        }
        return Reply.status(0);
    }

    // 43: one question with its answers; 1 when there is no such question.
    private Reply questionDetail(Call call) throws Exception {
        int id = call.body(CSGetQuestionDetail.PARSER).getQuestionId();
        Asked q;
        synchronized (this) {
            q = questions.get(id);
        }
        if (q == null) {
            return Reply.status(1);
        }
        return Reply.ok(SCGetQuestionDetailRet.newBuilder().setQuestionInfo(question(q)).build());
    }

    private Question question(Asked q) {
        Question.Builder b = Question.newBuilder().setContent(q.content).setCrTime(q.time).setUserId(q.userId);
        World.User u = world.user(q.userId);
        if (u != null) {
            synchronized (u) {
                b.setNickname(u.info.getNickName()).setHeadpicUrl(u.info.getPicUrl());
            }
        }
        List<Answered> answers;
        synchronized (this) {
            answers = new ArrayList<Answered>(q.answers);
        }
        for (Answered a : answers) {
            b.addAnswers(answer(a));
        }
        return b.build();
    }

    private QuestionAnswer answer(Answered a) {
        QuestionAnswer.Builder b = QuestionAnswer.newBuilder().setContent(a.content).setCrTime(a.time)
                .setUserId(a.userId);
        World.User u = world.user(a.userId);
        if (u != null) {
            synchronized (u) {
                b.setNickName(u.info.getNickName()).setHeadpicUrl(u.info.getPicUrl());
            }
        }
        return b.build();
    }

    /** The articles the article group exposes (none while it exposes none). */
    private List<ArticleInfo> articles(Long callerId) {
        Articles articles = world.get(ArticleCommands.class);
        return articles == null ? new ArrayList<ArticleInfo>() : articles.articles(callerId);
    }

    /** The articles posted with the topic, newest first. */
    private List<ArticleInfo> topicArticles(long topicId, Long callerId) {
        List<ArticleInfo> out = new ArrayList<ArticleInfo>();
        for (ArticleInfo a : articles(callerId)) {
            for (TopicInfo t : a.getTopicListList()) {
                if (t.getTopicId() == topicId) {
                    out.add(a);
                    break;
                }
            }
        }
        return out;
    }

    // 38: a topic's detail; peoplenumber counts the users who posted with it. 1 when there is no such topic.
    private Reply topicDetail(Call call) throws Exception {
        long id = call.body(CSGetTopicDetail.PARSER).getTopicId();
        Topic t;
        synchronized (this) {
            t = topics.get(id);
        }
        if (t == null) {
            return Reply.status(1);
        }
        Set<Long> people = new HashSet<Long>();
        for (ArticleInfo a : topicArticles(id, call.userId)) {
            people.add(a.getUserId());
        }
        TopicDetail.Builder d = TopicDetail.newBuilder().setTopicId(t.id).setTopicText(t.text)
                .setIntroduction(t.introduction).setBannerUrl(t.bannerUrl).setCreatetime(t.createTime)
                .setPeoplenumber(people.size()).setShareUrl(server.httpBase() + "/sollanor/topic/" + t.id + ".html")
                .setCreator(smp(t.creatorId));
        return Reply.ok(SCGetTopicDetail.newBuilder().setInfo(d).build());
    }

    // 39: the topic's posts, hot (most liked first) or new (newest first), PAGE at a time from the anchor offset.
    private Reply topicArticles(Call call) throws Exception {
        CSGetTopicArticleList req = call.body(CSGetTopicArticleList.PARSER);
        List<ArticleInfo> all = new ArrayList<ArticleInfo>();
        for (ArticleInfo a : topicArticles(req.getTopicId(), call.userId)) {
            if (a.getPicListCount() > 0) {
                all.add(a);
            }
        }
        if (req.getType() != SEARCHTYPE.E_SEARCHT_NEW.getNumber()) {
            // stable: equally liked posts stay newest first
            Collections.sort(all, new Comparator<ArticleInfo>() {
                @Override
                public int compare(ArticleInfo a, ArticleInfo b) {
                    return Integer.compare(b.getLikeCount(), a.getLikeCount());
                }
            });
        }
        int anchor = Math.max(0, req.getAnchor());
        int end = Math.min(all.size(), anchor + PAGE);
        SCGetTopicArticleList.Builder ret = SCGetTopicArticleList.newBuilder();
        for (int i = anchor; i < end; i++) {
            ArticleInfo a = all.get(i);
            ret.addArticleList(TopicArticleInfo.newBuilder().setArticleId(a.getArticleId()).setCreator(smp(a.getUserId()))
                    .setIsCurUserLike(a.getIsCurUserLike()).setLikeCount(a.getLikeCount())
                    .addAllPicList(a.getPicListList()));
        }
        return Reply.ok(ret.setAnchor(Math.max(anchor, end)).build());
    }

    private SubjectInfo subject(Subject s, Long callerId) {
        boolean isCollect = false;
        if (callerId != null) {
            synchronized (this) {
                List<Long> mine = collected.get(callerId);
                isCollect = mine != null && mine.contains(s.id);
            }
        }
        return SubjectInfo.newBuilder().setId(s.id).setTitle(s.title).setSubtitle(s.subtitle).setPicUrl(s.picUrl)
                .setSubjectUrl(server.httpBase() + "/sollanor/subject/" + s.id + ".html").setIsCollect(isCollect)
                .build();
    }

    // 44: a subject with the caller's collect flag; 1 when there is no such subject.
    private Reply subjectDetail(Call call) throws Exception {
        long id = call.body(CSGetSubjectDetail.PARSER).getId();
        Subject s;
        synchronized (this) {
            s = subjects.get(id);
        }
        if (s == null) {
            return Reply.status(1);
        }
        return Reply.ok(SCGetSubjectDetail.newBuilder().setInfo(subject(s, call.userId)).build());
    }

    // 41: the caller collects or drops a subject; 1 when there is no such subject.
    private Reply collectSubject(Call call) throws Exception {
        long me = call.user();
        CSSetSubjectCollectFlag req = call.body(CSSetSubjectCollectFlag.PARSER);
        synchronized (this) {
            if (!subjects.containsKey(req.getId())) {
                return Reply.status(1);
            }
            List<Long> mine = collected.get(me);
            if (mine == null) {
                mine = new ArrayList<Long>();
                collected.put(me, mine);
            }
            mine.remove(req.getId());
            if (req.getIsCollect()) {
                mine.add(req.getId());
            }
        }
        return Reply.status(0);
    }

    // 40: the subjects a user (the caller when userid is unset) collected, the latest first, PAGE at a time.
    private Reply collectedSubjects(Call call) throws Exception {
        CSGetSubjectCollectList req = call.body(CSGetSubjectCollectList.PARSER);
        long userId = req.hasUserid() && req.getUserid() > 0 ? req.getUserid() : call.user();
        List<Subject> all = new ArrayList<Subject>();
        synchronized (this) {
            List<Long> ids = collected.get(userId);
            if (ids != null) {
                for (Long id : ids) {
                    all.add(0, subjects.get(id));
                }
            }
        }
        int anchor = Math.max(0, req.getAnchor());
        int end = Math.min(all.size(), anchor + PAGE);
        SCGetSubjectCollectList.Builder ret = SCGetSubjectCollectList.newBuilder();
        for (int i = anchor; i < end; i++) {
            ret.addSubjectList(subject(all.get(i), call.userId));
        }
        return Reply.ok(ret.setAnchor(Math.max(anchor, end)).build());
    }

    // 42: the recommended feed of a city: its subjects (cityId 0 in the seed = every city), then the articles,
    // newest first, PAGE at a time from the anchor offset.
    private Reply recommended(Call call) throws Exception {
        CSGetRecommentList req = call.body(CSGetRecommentList.PARSER);
        List<RecommentData> all = new ArrayList<RecommentData>();
        List<Subject> seeded;
        synchronized (this) {
            seeded = new ArrayList<Subject>(subjects.values());
        }
        for (Subject s : seeded) {
            if (s.cityId == 0 || s.cityId == req.getCityID()) {
                all.add(RecommentData.newBuilder().setDataType(DATA_SUBJECT).setSubject(subject(s, call.userId)).build());
            }
        }
        for (ArticleInfo a : articles(call.userId)) {
            all.add(RecommentData.newBuilder().setDataType(DATA_ARTICLE).setArticle(a).build());
        }
        int anchor = Math.max(0, req.getAnchor());
        int end = Math.min(all.size(), anchor + PAGE);
        return Reply.ok(SCGetRecommentListRet.newBuilder().addAllRecommentList(all.subList(Math.min(anchor, end), end))
                .setAnchor(Math.max(anchor, end)).build());
    }

    private SmpUserInfo smp(long userId) {
        SmpUserInfo.Builder b = SmpUserInfo.newBuilder().setUserid(userId);
        World.User u = world.user(userId);
        if (u != null) {
            synchronized (u) {
                b.setNickName(u.info.getNickName()).setHeadPicUrl(u.info.getPicUrl()).setIsv(u.isV || u.info.getIsV());
            }
        }
        return b.build();
    }

    /** GET /sollanor/subject/ID.html: the subject's page (seed html). */
    private void subjectPage(HttpExchange exchange) throws IOException {
        Subject s;
        synchronized (this) {
            s = subjects.get(pageId(exchange, "/sollanor/subject/"));
        }
        if (s == null) {
            Commands.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            Commands.send(exchange, 200, "text/html; charset=utf-8", s.html.getBytes("UTF-8"));
        }
    }

    /** GET /sollanor/topic/ID.html: the page a shared topic links to. */
    private void topicPage(HttpExchange exchange) throws IOException {
        Topic t;
        synchronized (this) {
            t = topics.get(pageId(exchange, "/sollanor/topic/"));
        }
        if (t == null) {
            Commands.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String html = "<html><body><h3>#" + escape(t.text) + "#</h3><p>" + escape(t.introduction) + "</p></body></html>";
        Commands.send(exchange, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
    }

    private static long pageId(HttpExchange exchange, String prefix) {
        String name = exchange.getRequestURI().getPath().substring(prefix.length());
        if (!name.endsWith(".html")) {
            return -1;
        }
        try {
            return Long.parseLong(name.substring(0, name.length() - ".html".length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
