/*
 * Stores articles received from the server in an article table and links each one, by article id
 * plus artype, to a user and a list type string through article_type rows, then reads lists back
 * through CursorLoaders on a joined URI. An incoming ArticleInfo goes through
 * convertArticleInfoToArticle, which reuses any stored row, and then saveOrUpdateArticle, which
 * writes the article, syncs like flags on existing link rows and adds a link row, all in one
 * transaction. notifyChanged is then fired on ARTICLE_URI so loaders on that URI re-query. Removal
 * takes two steps: deleteArticleType drops link rows and returns the affected articles, then
 * deleteArticleIfNeed deletes any that no list still references. The cursor readers depend on the
 * exact column order of the two projections.
 */
package com.callarix.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.callarix.config.Profile;
import com.callarix.pb.SollanorProto;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章工具类
 */
public class ArticleUtils {
    public static final String TAG = ArticleUtils.class.getSimpleName();
    // article 与 article_type 按文章id和文章类型关联
    public static final String TABLE_NAME_INNER_JOIN = "article INNER JOIN article_type ON article.article_id=article_type.article_id AND article.artype=article_type.artype";

    /**
     * The URI that both loaders query and that notifyChanged signals, so any write followed by
     * notifyChanged makes open lists reload.
     */
    public static final Uri ARTICLE_URI = ContentProvider.createUri(Article.class, null).buildUpon().appendPath("article_type").build();

    // 最新的文章
    public static final String NEWEST_ARTICLE = "newest_article";
    // 推荐的文章
    public static final String RECOM_ARTICLE = "recom_article";
    // 推荐的电商文章
    public static final String RECOM_EBUY_ARTICLE = "recom_ebuy_article";
    // 收藏的文章
    public static final String COLLECTION_ARTICLE = "collection_article";
    // 关注的文章
    public static final String FOLLOW_ARTICLE = "follow_article";
    // 热门文章
    public static final String HOT_ARTICLE = "hot_article";
    // 发表的文章
    public static final String POST_ARTICLE = "post_article";

    // 喜欢的文章
    public static final String LIKE_ARTICLE = "like_article";

    public static final String TYPE_DETAIL = "article_detail";

    /**
     * Passed as the loader sort order: newest publish time first.
     */
    public static final String ORDER_BY_PUBLISH_TIME = "publish_time desc";
    /**
     * Sort order for lists shown in push order, oldest link row first.
     */
    public static final String ORDER_BY_CREATED_TIME = "created_time asc";

    /**
     * Each position in this array is the fixed cursor index read by getArticleSimpleFromCursor, so
     * inserting, removing or reordering an entry shifts every index after it; e.g.
     * "article.artype" sits at position 15 and is read with getInt(15).
     */
    public static final String[] ARTICLE_SIMPLE_PROJECTION = {"article._id",
            "article.article_id",
            "article_name",
            "article.user_id",
            "author_name",
            "like_count",
            "pic_list",
            "article_text",
            "restaurant_name",
            "comment_count",
            "article_type.is_cur_user_like",
            "user_pic_url",
            "article_type.created_time",      // 文章推送的时间
            "restaurant_avg_expense",
            "price",
            "article.artype",             // 文章类型
            "city_name",
            "restaurant_address",
            "user_level",          // 用户分享者等级
            "glance_count",        // 文章浏览次数
            "user_is_verify",       //用户是否认证
            "like_user_portraits",  //点击喜欢的用户头像列表
            "like_users",           //点击喜欢的用户列表
            "is_essent",           //是否是精品
            "star_level",          //星级
            "restt_title",          //餐厅标题
            "like_user_portraits",  //点击喜欢的用户头像列表
            "like_users",           //点击喜欢的用户列表
            "three_comments",             // 评论列表
            "topics"                // 话题列表
    };

    /**
     * Positions here are the fixed indices read by getArticleDetailFromCursor; e.g. publish_time
     * is position 5 and artype is position 28, so any change must be made to both places together.
     */
    public static final String[] ARTICLE_DETAIL_PROJECTION = {"article._id",
            "article.article_id",
            "article_name",
            "article.user_id",
            "author_name",
            "publish_time",
            "like_count",
            "like_user",
            "tag",
            "pic_list",
            "article_text",
            "restaurant_name",
            "is_essent",
            "restaurant_url",
            "dian_ping_url",
            "comment_count",
            "restaurant_id",
            "article_type.is_cur_user_like",
            "restaurant_article_count",
            "user_pic_url",
            "template_id",
            "restaurant_address",
            "star_level",
            "article_type.created_time",      // 文章推送的时间
            "restaurant_avg_expense",
            "avg_expense",
            "price",
            "buy_url",
            "article.artype",          //文章类型
            "city_name",
            "like_user_portraits",  //点击喜欢的用户头像列表
            "user_level",           //用户等级
            "user_is_verify",       //用户是否认证
            "like_users",           //点击喜欢的用户列表
            "user_vtag",            //认证者描述
            "user_residence",       //所在城市
            "collection_count",     //文章被收藏的数量
            "article_type.is_cur_user_collect",   //当前用户是否收藏了该文章
            "restt_star_level",         //餐厅评分
            "restt_title",          //餐厅标题
            "three_comments",             //评论列表
            "glance_count",        // 文章浏览次数
            "topics"                // 话题列表
    };

    /**
     * Reads the current row of a cursor built with ARTICLE_SIMPLE_PROJECTION by position. A NULL
     * column becomes -1 for the id, 0 or false for numbers and flags, "" for city, address and
     * restaurant title, and null for the rest. Positions 0 (_id) and 12 (push time) are not read.
     * Positions 26 and 27 name the same columns as 21 and 22, so they assign the same fields a
     * second time.
     */
    public synchronized static Article getArticleSimpleFromCursor(Cursor cursor){
        Article article = new Article();
        article.articleId= cursor.isNull(1) ? -1 : cursor.getLong(1);
        article.articleName= cursor.isNull(2) ? null : cursor.getString(2);
        article.userId= cursor.isNull(3) ? null : cursor.getLong(3);
        article.authorName= cursor.isNull(4) ? null : cursor.getString(4);
        article.likeCount= cursor.isNull(5) ? 0 : cursor.getInt(5);
        article.picList= cursor.isNull(6) ? null : cursor.getBlob(6);
        article.articleText= cursor.isNull(7) ? null : cursor.getString(7);
        article.restaurantName= cursor.isNull(8) ? null : cursor.getString(8);
        article.commentCount= cursor.isNull(9) ? 0 : cursor.getInt(9);
        // Flags are stored as integers; any nonzero value counts as true.
        article.isCurUserLike= cursor.isNull(10) ? false : cursor.getShort(10)  != 0;
        article.userPicUrl= cursor.isNull(11) ? null : cursor.getString(11);
        article.restaurantAvgExpense = cursor.isNull(13) ? 0 : cursor.getFloat(13);
        article.price= cursor.isNull(14) ? 0f : cursor.getFloat(14);
        article.arType = cursor.isNull(15) ? 0 : cursor.getInt(15);
        article.cityName = cursor.isNull(16) ? "" : cursor.getString(16);
        article.restaurantAddress = cursor.isNull(17) ? "" : cursor.getString(17);
        article.userLevel = cursor.isNull(18) ? 0 : cursor.getInt(18);
        article.glanceCount = cursor.isNull(19) ? 0 : cursor.getInt(19);

        article.userIsVerify = cursor.isNull(20) ? false : cursor.getShort(20)  != 0;
        article.likeUserPortraits= cursor.isNull(21) ? null : cursor.getBlob(21);
        article.likeUsers= cursor.isNull(22) ? null : cursor.getBlob(22);
        article.isEssent= cursor.isNull(23) ? false : cursor.getShort(23)  != 0;
        article.starLevel = cursor.isNull(24) ? 0 : cursor.getInt(24);
        article.resttTitle = cursor.isNull(25) ? "" : cursor.getString(25);
        article.likeUserPortraits = cursor.isNull(26) ? null : cursor.getBlob(26);
        article.likeUsers= cursor.isNull(27) ? null : cursor.getBlob(27);
        article.comments = cursor.isNull(28) ? null : cursor.getBlob(28);
        article.topics = cursor.isNull(29) ? null : cursor.getBlob(29);
        return article;
    }

    /**
     * 文章详情用这个方法获取。
     */
    public synchronized static Article getArticleDetailFromCursor(Cursor cursor){
        Article article = new Article();
        // Unlike the simple reader, a NULL id stays null here instead of becoming -1.
        article.articleId= cursor.isNull(1) ? null : cursor.getLong(1);
        article.articleName= cursor.isNull(2) ? null : cursor.getString(2);
        article.userId= cursor.isNull(3) ? null : cursor.getLong(3);
        article.authorName= cursor.isNull(4) ? null : cursor.getString(4);
        // Publish time is read as an int.
        article.publishTime= cursor.isNull(5) ? 0 : cursor.getInt(5);
        article.likeCount= cursor.isNull(6) ? 0 : cursor.getInt(6);
        article.likeUser= cursor.isNull(7) ? null : cursor.getBlob(7);
        article.tag= cursor.isNull(8) ? null : cursor.getBlob(8);
        article.picList= cursor.isNull(9) ? null : cursor.getBlob(9);
        article.articleText= cursor.isNull(10) ? null : cursor.getString(10);
        article.restaurantName= cursor.isNull(11) ? null : cursor.getString(11);
        article.isEssent= cursor.isNull(12) ? false : cursor.getShort(12)  != 0;
        article.restaurantUrl= cursor.isNull(13) ? null : cursor.getString(13);
        article.dianpingUrl= cursor.isNull(14) ? null : cursor.getString(14);
        article.commentCount= cursor.isNull(15) ? 0 : cursor.getInt(15);

        article.restaurantId= cursor.isNull(16) ? 0 : cursor.getLong(16);
        article.isCurUserLike= cursor.isNull(17) ? false : cursor.getShort(17)  != 0;
        article.restaurantArticleCount= cursor.isNull(18) ? null : cursor.getInt(18);
        article.userPicUrl= cursor.isNull(19) ? null : cursor.getString(19);
        article.templateId= cursor.isNull(20) ? -1 : cursor.getInt(20);
        article.restaurantAddress= cursor.isNull(21) ? null : cursor.getString(21);
        article.starLevel= cursor.isNull(22) ? 0 : cursor.getInt(22);
        // Position 23, the push time, is skipped, so reading continues at 24.
        article.restaurantAvgExpense = cursor.isNull(24) ? 0 : cursor.getFloat(24);
        article.avgExpense= cursor.isNull(25) ? 0f : cursor.getFloat(25);
        article.price= cursor.isNull(26) ? 0f : cursor.getFloat(26);
        article.buyUrl= cursor.isNull(27) ? "" : cursor.getString(27);
        article.arType = cursor.isNull(28) ? 0 : cursor.getInt(28);

        article.cityName = cursor.isNull(29) ? "" : cursor.getString(29);
        article.likeUserPortraits = cursor.isNull(30) ? null : cursor.getBlob(30);
        article.userLevel = cursor.isNull(31) ? 0 : cursor.getInt(31);
        article.userIsVerify= cursor.isNull(32) ? false : cursor.getShort(32)  != 0;
        article.likeUsers = cursor.isNull(33) ? null : cursor.getBlob(33);
        article.userVTag = cursor.isNull(34) ? null : cursor.getString(34);
        article.userResidence = cursor.isNull(35) ? null : cursor.getString(35);
        article.collectionCount = cursor.isNull(36) ? 0 : cursor.getInt(36);
        article.isCurUserCollect= cursor.isNull(37) ? false : cursor.getShort(37)  != 0;
        article.resttStarLevel = cursor.isNull(38) ? 0f : cursor.getFloat(38);
        article.resttTitle = cursor.isNull(39) ? "" : cursor.getString(39);
        article.comments = cursor.isNull(40) ? null : cursor.getBlob(40);
        article.glanceCount = cursor.isNull(41) ? 0 : cursor.getInt(41);
        article.topics = cursor.isNull(42) ? null : cursor.getBlob(42);

        return article;
    }


    public static void notifyChanged() {
        // Uses the ActiveAndroid cache context, so callers need no Context of their own.
        Cache.getContext().getContentResolver().notifyChange(ARTICLE_URI, null);
    }

    /**
     * 删除该用户该类型下的文章关联（或只删除指定的文章），返回被删除的文章，出错时返回null
     */
    public static List<Article> deleteArticleType(Context context, long userId, String type, Long delArticleId, Integer delArType) {
        // With delArticleId null, this removes every link row the user has under this type;
        // otherwise it removes only the one row for that article and artype. Either way the
        // article rows stay, and no change notification is sent here.
        List<Article> articles = null;
        ActiveAndroid.beginTransaction();
        try {
            if (delArticleId == null) {
                // Must run before the delete below, because afterwards the link rows that identify
                // these articles are gone.
                articles = ArticleType.getArticles(userId, type);
            } else {
                // A stub holding only the key fields is enough, because deleteArticleIfNeed uses
                // nothing else.
                articles = new ArrayList<Article>();
                Article article = new Article();
                article.articleId = delArticleId;
                article.arType = delArType;
                articles.add(article);
            }
            // Example: type "newest_article", user 7, id 42, artype 0 gives "delete from
            // article_type where type = 'newest_article' and user_id=7 and article_id=42 and
            // artype=0".
            ActiveAndroid.execSQL("delete from article_type where type = '" + type + "'" + " and user_id=" + userId
                    + (delArticleId == null ? ""
                    : " and article_id=" + delArticleId + " and artype=" + delArType));
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            // On failure the transaction ends unmarked and is rolled back, and null tells the
            // caller nothing was removed.
            articles = null;
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
        return articles;
    }

    public static void deleteArticleIfNeed(List<Article> articles) {
        // Meant to run on the list returned by deleteArticleType; a null or empty list does
        // nothing.
        if (articles == null || articles.size() == 0) return;

        // 没有任何类型再引用的文章才从文章表中删除
        for (Article article : articles) {
            // articleId is unboxed with longValue(), so every article passed in needs a non-null
            // id. The count covers link rows of all users and types, so an article in any list is
            // kept.
            int articleCountInArticleType = new Select().from(ArticleType.class).where("article_id=" + article.articleId.longValue() + " and artype=" + article.arType).count();
            if (articleCountInArticleType <= 0) {
                new Delete().from(Article.class).where("article_id=" + article.articleId.longValue() + " and artype=" + article.arType).execute();
            }
        }

    }

    public static void deleteArticleById(Context context, long articleId, int artype) {
        // Removes the article and its link rows for every user and type, then notifies listeners.
        new Delete().from(Article.class).where("article_id = " + articleId + " and artype=" + artype).execute();
        new Delete().from(ArticleType.class).where("article_id = " + articleId + " and artype=" + artype).execute();
        notifyChanged();
    }

    /**
     * 将收到的服务器的文章插入数据库
     */
    public static void saveArticleInfoList(Context context, List<SollanorProto.ArticleInfo> articleInfos, long userId, String type) {
        // A null or empty list writes nothing and sends no notification. Otherwise the
        // notification is sent once, after the loop.
        if (articleInfos != null && articleInfos.size() > 0) {
            for(SollanorProto.ArticleInfo articleInfo : articleInfos) {
                Article article = convertArticleInfoToArticle(articleInfo);
                // Each article is saved in its own transaction, so a failure on one does not undo
                // the others.
                saveOrUpdateArticle(context, article, userId, type);
            }
            notifyChanged();
        }
    }

    public synchronized static void saveArticleInfo(Context context, SollanorProto.ArticleInfo articleInfo, long userId, String type) {
        // Single-article form; notifies as soon as the save is done.
        Article article = convertArticleInfoToArticle(articleInfo);
        saveOrUpdateArticle(context, article, userId, type);
        notifyChanged();
    }

    public synchronized static void saveArticle(Context context, Article article, long userId, String type) {
        saveOrUpdateArticle(context, article, userId, type);
        notifyChanged();
    }

    private synchronized static void saveOrUpdateArticle(Context context, Article article, long userId, String type){
        // Order matters: save the article row first, then set the like flag on link rows that
        // already exist, then add the link row for this type. An exception is printed and
        // swallowed, and the whole step rolls back.
        ActiveAndroid.beginTransaction();
        try {
            article.save();
            // Keeps the like flag on this article the same across all lists where it already
            // appears.
            setIsCurUserLike(context, article);
            insertOrUpdateArticleType(context, article, userId, type);
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * 设置喜欢
     */
    public static synchronized void setLike(Context context, Article article) {
        // Writes only like_count and like_users to the article row, then the like flag on link
        // rows, in one transaction. notifyChanged is reached only when no exception was thrown.
        ActiveAndroid.beginTransaction();
        try {
            ContentValues value = new ContentValues();
            value.put("like_count", article.likeCount);
            value.put("like_users", article.likeUsers);
            String where = "article_id=" + article.articleId+" and artype="+article.arType;
            ActiveAndroid.getDatabase().update("article", value, where, null);
            setIsCurUserLike(context, article);
            ActiveAndroid.setTransactionSuccessful();
            notifyChanged();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }

    }

    /**
     * 设置收藏
     */
    public static synchronized void setCollect(Context context, Article article) {
        // Writes only collection_count to the article row and the collect flag on the current
        // user's link rows.
        ActiveAndroid.beginTransaction();
        try {
            ContentValues value = new ContentValues();
            value.put("collection_count", article.collectionCount);
            String where = "article_id=" + article.articleId+" and artype="+article.arType;
            ActiveAndroid.getDatabase().update("article", value, where, null);

            setIsCurUserCollect(context, article);
            // The collection list type is COLLECTION_ARTICLE plus "_" plus the user id, e.g. user
            // 7 gives "collection_article_7". After that link row is removed, the article row is
            // deleted too if no other list references it.
            if(!article.isCurUserCollect) {
                //没收藏了，就从"我的收藏"中移出。
                new Delete().from(ArticleType.class).where("article_id=" + article.articleId
                        + " and artype=" + article.arType
                        + " and user_id=" + Profile.getUserId(context)
                        + " and type='" + COLLECTION_ARTICLE + "_" + Profile.getUserId(context) + "'").execute();
                // Wrapped in a list only to reuse deleteArticleIfNeed.
                List<Article> deleteArticles = new ArrayList<>();
                deleteArticles.add(article);
                ArticleUtils.deleteArticleIfNeed(deleteArticles);
            }

            ActiveAndroid.setTransactionSuccessful();
            notifyChanged();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    private static void insertOrUpdateArticleType(Context context, Article article, long userId, String type) {
        // A null or empty type adds no link row, so the article is stored but belongs to no list.
        if (!TextUtils.isEmpty(type)) {
            // Builds a new link row from the article's key, like and collect flags and author, and
            // saves it.
            ArticleType at = new ArticleType();
            at.articleId = article.articleId;
            at.userId = userId;
            at.type = type;
            at.isCurUserLike = article.isCurUserLike;
            at.artype = article.arType;
            at.publisherId = article.userId;
            at.isCurUserCollect = article.isCurUserCollect;
            at.save();
        }
    }

    public static void setIsCurUserLike(Context context, Article article) {
        // Updates the current profile user's link rows, plus any POST_ARTICLE or LIKE_ARTICLE row
        // whatever its owner. Example: article 42, artype 0, liked, user 7 gives "... SET
        // is_cur_user_like=1 WHERE article_id= 42 and artype=0 and (user_id = 7 or
        // type='post_article' or type='like_article')".
        int isCurUserLike = article.isCurUserLike ? 1 : 0;
        long userId = Profile.getUserId(context);
        ActiveAndroid.execSQL("UPDATE article_type SET is_cur_user_like=" + isCurUserLike + " WHERE article_id= " + article.articleId
                + " and artype=" + article.arType
                + " and (user_id = " + userId
                + " or type='" + POST_ARTICLE + "'" + " or type='" + LIKE_ARTICLE + "')");
    }

    private static void setIsCurUserCollect(Context context, Article article) {
        // Unlike the like flag, only the current profile user's link rows are touched.
        int isCurUserCollect = article.isCurUserCollect ? 1 : 0;
        long userId = Profile.getUserId(context);
        ActiveAndroid.execSQL("UPDATE article_type SET is_cur_user_collect=" + isCurUserCollect + " WHERE article_id= " + article.articleId
                + " and artype=" + article.arType
                + " and user_id = " + userId);
    }

    public static synchronized Article convertArticleInfoToArticle(SollanorProto.ArticleInfo articleInfo) {
        // Looked up by article id and type so save() writes over an existing row. Every field set
        // below is then replaced by the server value.
        Article article = new Select().from(Article.class).where("article_id=? and artype=?",
                articleInfo.getArticleId(), articleInfo.getArtype()).executeSingle();
        // No stored row: start from a new Article, which save() will insert.
        if (article == null) article = new Article();
        article.articleId = articleInfo.getArticleId();
        article.articleName = articleInfo.getArticleName();
        article.articleText = articleInfo.getArticleText();
        article.authorName = articleInfo.getAuthorName();
        article.commentCount = articleInfo.getCommentCount();
        article.dianpingUrl = articleInfo.getDianpingUrl();
        article.isCurUserLike = articleInfo.getIsCurUserLike();
        article.isEssent = articleInfo.getIsEssent();
        article.likeCount = articleInfo.getLikeCount();
        article.likeUser = PBConvertUtils.stringListToBytes(articleInfo.getLikeUserList());
        article.picList = PBConvertUtils.picInfoListToPicBytes(articleInfo.getPicListList());
        article.publishTime = articleInfo.getPublishTime();
        article.restaurantAddress = articleInfo.getRestaurantAddress();
        article.restaurantArticleCount = articleInfo.getRestaurantArticleCount();
        article.restaurantId = articleInfo.getRestaurantId();
        article.restaurantName = articleInfo.getRestaurantName();
        article.restaurantUrl = articleInfo.getRestaurantUrl();
        article.starLevel = articleInfo.getStartLevel();
        article.tag = PBConvertUtils.stringListToBytes(articleInfo.getTagListList());
        article.userId = articleInfo.getUserId();
        article.userPicUrl = articleInfo.getUserPicUrl();
        article.restaurantAvgExpense = articleInfo.getRestaurantAvgExpense();
        article.avgExpense = articleInfo.getAvgExpense();
        article.price = articleInfo.getPrice();
        article.buyUrl = articleInfo.getBuyUrl();
        article.arType = articleInfo.getArtype();
        article.cityName = articleInfo.getCityName();
        article.userLevel = articleInfo.getUserLevel();
        // -1 means "no count sent", so the stored count is kept, or the field default for a new
        // article.
        if(articleInfo.getGlanceCount() != -1){
            article.glanceCount = articleInfo.getGlanceCount();
        }
        article.likeUserPortraits = PBConvertUtils.stringListToBytes(articleInfo.getLikeUserPicUrlList());
        article.userIsVerify = articleInfo.getUserIsv();
        article.likeUsers = PBConvertUtils.smpUserInfoListToBytes(articleInfo.getLikeUsersList());
        article.userVTag = articleInfo.getUserVTag();
        // Optional fields the server left out are reset to "", 0 or false rather than keeping
        // stored values.
        article.userResidence = articleInfo.hasUserResidence() ? articleInfo.getUserResidence() : "";
        article.collectionCount = articleInfo.hasCollectCount() ? articleInfo.getCollectCount() : 0;
        article.isCurUserCollect = articleInfo.hasIsCurUserCollect() ? articleInfo.getIsCurUserCollect() : false;
        article.resttTitle = articleInfo.hasResttTitle() ? articleInfo.getResttTitle() : "";
        article.resttStarLevel = articleInfo.hasResttStarLevel() ? articleInfo.getResttStarLevel() : 0;

        // An empty comment list leaves the stored comments as they were.
        if (articleInfo.getCommentsCount() > 0) {
            article.comments = PBConvertUtils.commentInfoToBytes(articleInfo.getCommentsList());
        }

        // An empty topic list likewise keeps the stored topics.
        if(articleInfo.getTopicListCount() > 0) {
            article.topics = PBConvertUtils.convertTopicsToByte(articleInfo.getTopicListList());
        }

        return article;
    }

    public static android.support.v4.content.CursorLoader getCursorLoaderOrderByCreatedTime(Context context, long userId, String type) {
        // Loads the simple projection through the joined URI for one user's list of the given
        // type, oldest push first.
        String selection = getSelection(context, userId, type);
        android.support.v4.content.CursorLoader loader = new android.support.v4.content.CursorLoader(
                context, ARTICLE_URI, ARTICLE_SIMPLE_PROJECTION, selection, null,
                ORDER_BY_CREATED_TIME);

        return loader;
    }

    public static android.support.v4.content.CursorLoader getCursorLoaderOrderByPublishTime(Context context, long userId, String type) {
        // Same query, ordered by publish time with the newest first.
        String selection = getSelection(context, userId, type);
        android.support.v4.content.CursorLoader loader = new android.support.v4.content.CursorLoader(
                context, ARTICLE_URI, ARTICLE_SIMPLE_PROJECTION,
                selection, null, ORDER_BY_PUBLISH_TIME);

        return loader;
    }

    public static String getSelection(Context context, long articleId, int articleType) {
        // Picked over the String overload when the third argument is an int. It always filters by
        // the profile user rather than a passed-in user, and matches one article by id and artype.
        return "article_type.user_id = " + Profile.getUserId(context)
                + " and article_type.article_id = " + articleId
                + " and article_type.artype=" + articleType;
    }

    public static String getSelection(Context context, long userId, String type) {
        // The type is written into the clause in single quotes, e.g. user 7 and "hot_article"
        // gives "article_type.user_id = 7 and article_type.article_type = 'hot_article'" with type
        // in place of the last column name.
        return "article_type.user_id = " + userId
                + " and article_type.type = '" + type + "'";
    }

    public static String getEBuyFoodName(Article selArticle){
        // Returns "" when the picture list is null or empty, or when no tag matches.
        String selFoodName = "";
        List<SollanorProto.PicInfo> list = PBConvertUtils.parsePicBytesToPicInfoList(selArticle.picList);
        if(list != null && list.size() >0){
            // Walks pictures in order and takes the text of the first tag with type 1. The
            // labelled break leaves both loops at once.
            M: for(int i= 0; i< list.size();i++){
                List<SollanorProto.PicTag> tags = list.get(i).getTagsList();
                if(tags != null && tags.size()> 0){
                    for(int j = 0; j<tags.size();j++){
                        SollanorProto.PicTag t = tags.get(j);
                        if(t != null && t.getType() == 1){
                            selFoodName = t.getTxt();
                            break M;
                        }
                    }
                }
            }
        }

        return selFoodName;
    }

    public static String getNormalArticleDisplayTitle(Article article){
        // Falls back from article name to restaurant title to restaurant name; e.g. an empty name
        // with title "X" returns "X". Returns null if all three are empty.
        if(!TextUtils.isEmpty(article.articleName)){
            return article.articleName;
        }

        if(!TextUtils.isEmpty(article.resttTitle)){
            return article.resttTitle;
        }

        if(!TextUtils.isEmpty(article.restaurantName)){
            return article.restaurantName;
        }

        return null;
    }

    public static Article topicArticle2Article(SollanorProto.TopicArticleInfo topicArticleInfo){
        // Only artype 0 is looked up and written. Just the id, like count and like flag are set
        // before saving at once; no link row is made and no notification is sent.
        Article article = new Select().from(Article.class).where("article_id=? and artype=0",
                topicArticleInfo.getArticleId()).executeSingle();
        if (article == null) article = new Article();
        article.articleId = topicArticleInfo.getArticleId();
        article.likeCount = topicArticleInfo.getLikeCount();
        article.isCurUserLike = topicArticleInfo.getIsCurUserLike();
        article.arType = 0;

        article.save();

        return article;
    }

}
