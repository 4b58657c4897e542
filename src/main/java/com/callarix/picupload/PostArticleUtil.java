/*
 * Turns a locally saved post into a protobuf request, sends it and handles what follows.
 * buildCSPostArticle reads the PostArticle with its restaurant and pictures and keeps only
 * pictures that have a URL. submitCSPostArticleRequest queues the request; on success it fetches
 * the new article's detail to open a share dialog and bumps the local post count, and on any
 * failure it records a stat and posts a failed PostResultEvent. After a share, the callback shows
 * a score toast and may report the share. deletePostDataFromDB empties the three local post
 * tables.
 */
package com.callarix.picupload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.event.PostResultEvent;
import com.callarix.model.Article;
import com.callarix.model.ArticleUtils;
import com.callarix.model.PBConvertUtils;
import com.callarix.model.PostArticle;
import com.callarix.model.PostPicInfo;
import com.callarix.model.PostRest;
import com.callarix.model.Score;
import com.callarix.model.UserInfo;
import com.callarix.net.request.article.GetArticleDetailRequest;
import com.callarix.net.request.article.PostArticleRequest;
import com.callarix.net.request.article.ShareArticleRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.net.shortconn.SollaNorError;
import com.callarix.pb.SollanorProto;
import com.callarix.report.ReportStatTool;
import com.callarix.share.ShareUtil;
import com.callarix.share.onekeyshare.BaseKeyShare;
import com.callarix.util.PublicUtil;
import com.google.protobuf.InvalidProtocolBufferException;
import com.sollanor.sharesdk.framework.Platform;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 发布动态工具类
 */
public class PostArticleUtil {

    /**
     * Null text fields become empty strings because protobuf setters reject null; getPostRest is
     * called for every restaurant field, so the post needs a linked restaurant.
     */
    public static SollanorProto.CSPostArticle buildCSPostArticle(PostArticle post) {
        SollanorProto.CSPostArticle.Builder builder = SollanorProto.CSPostArticle.newBuilder();

        builder.setCategory(-1);

        // 标题
        String title = post.title == null ? "" : post.title;
        builder.setTitle(title);

        // 点评内容
        String content = post.comment == null ? "" : post.comment;
        builder.setComment(content);

        builder.setTemplateId(post.templateId);

        builder.setStarlevel(post.starlevel);

        //话题
        if (post.topic != null && post.topic.length > 0) {
            // The topic is stored as serialized TopicInfo bytes; bytes that fail to parse are
            // logged and the post goes out with no topic.
            try {
                builder.addTopicList(SollanorProto.TopicInfo.parseFrom(post.topic));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }

        // 餐厅信息

        SollanorProto.RestaurantInfo.Builder restBuilder = SollanorProto.RestaurantInfo.newBuilder();

        restBuilder.setAddress(post.getPostRest().address == null ? "" : post.getPostRest().address);

        restBuilder.setCityId(post.getPostRest().cityId);

        restBuilder.setLat(post.getPostRest().lat);

        restBuilder.setLon(post.getPostRest().lon);

        restBuilder.setSource(post.getPostRest().source);

        restBuilder.setName(post.getPostRest().name);

        restBuilder.setDianpingUrl(post.getPostRest().dianpingUrl == null ? "" : post.getPostRest().dianpingUrl);

        restBuilder.setPicUrl(post.getPostRest().restPicUrl == null ? "" : post.getPostRest().restPicUrl);

        builder.setLocation(restBuilder.build());

        List<PostPicInfo> picInfos = post.getPicInfos();

        // A picture with an empty picUrl is left out: 3 saved pictures of which 2 have URLs give a
        // pic list of 2.
        for (int i = 0; i < picInfos.size(); i++) {

            PostPicInfo info = picInfos.get(i);

            if (!TextUtils.isEmpty(info.picUrl)) {
                SollanorProto.PicInfo.Builder picBuilder = SollanorProto.PicInfo.newBuilder();

                picBuilder.setId(info.picId);

                picBuilder.setName(info.name == null ? "" : info.name);

                picBuilder.setUrl(info.picUrl);
                Log.e(WCPostAction.TAG, "url = " + info.picUrl + " \n watermarkUrl = " + info.watermarkUrl);
                picBuilder.setWaterMarkUrl(TextUtils.isEmpty(info.watermarkUrl) ? "" : info.watermarkUrl);

                // Tags are kept locally as bytes and converted back to a tag list here.
                picBuilder.addAllTags(PBConvertUtils.parsePicTagBytesToPicTagList(info.tags));

                builder.addPicList(picBuilder.build());
            }
        }
        SollanorProto.CSPostArticle cspost = builder.build();

        return cspost;
    }

    /**
     * 提交请求包数据
     *
     * @param csPost
     * @param postId 发布动态的Id
     */
    public static void submitCSPostArticleRequest(SollanorProto.CSPostArticle csPost, final long postId) {
        // postId is captured so both failure paths can name the local post that failed.
        final PostArticleRequest request = new PostArticleRequest(new Response.Listener<SollanorProto.SCPostArticleRet>() {
            @Override
            public void onResponse(int statusCode, SollanorProto.SCPostArticleRet response) {

                    Log.e(WCPostAction.TAG, "submitCSPostArticleRequest...statusCode = " + statusCode);
                    // Only status 0 counts as success; a non-zero status is handled like a network
                    // error, with stat 17 and a failed event.
                    if (statusCode == 0) {
                        // The new article is fetched with type 0 to build the share dialog.
                        PostArticleUtil.handleShareAction(SollaNorApplication.App, response.getArticleId(), 0);
                        updateUserPostCount(SollaNorApplication.App);
                    } else {
                        ReportStatTool.getInstance(SollaNorApplication.App).addReportStat(17);
                        EventBus.getDefault().post(new PostResultEvent(postId, false));
                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onError(SollaNorError error) {
                ReportStatTool.getInstance(SollaNorApplication.App).addReportStat(17);
                EventBus.getDefault().post(new PostResultEvent(postId, false));
            }
        });
        request.setCSPostArticle(csPost);
        SollaNorApplication.getRequestQueue().add(request);
    }

    /**
     * 发布成功之后的一些处理
     */
    public static void handleShareAction(final Context context, final long article_id, final int arType) {
        SollanorProto.CSGetArticleDetail detailRequest = SollanorProto.CSGetArticleDetail
                .newBuilder()
                .setArticleId(article_id)
                .setArtype(arType)
                .setNeedData(true)
                .setIsBrowse(false)
                .build();

        GetArticleDetailRequest request = new GetArticleDetailRequest(context, "newest_article", new Response.Listener<SollanorProto.SCGetArticleDetailRet>() {
            @Override
            public void onResponse(int statusCode, SollanorProto.SCGetArticleDetailRet response) {
                // A failed or empty detail response is dropped: no share dialog appears and
                // nothing is reported.
                if (statusCode == 0 && response != null) {
                    SollanorProto.ArticleInfo info = response.getArticle();
                    Article article = ArticleUtils.convertArticleInfoToArticle(info);
                    ShareUtil.showShare(context, context.getString(R.string.post_success_then_share_to), article, new MyShareSuccessCallback(context, article));
                }
            }
        });

        SollaNorApplication.getRequestQueue().add(request.setCSGetArticleDetail(detailRequest));
    }

    /**
     * Increments the cached post count in the current user's local record; if no record exists,
     * nothing changes.
     */
    private static void updateUserPostCount(Context context) {
        UserInfo userInfo = UserInfo.loadByUserId(Profile.getUserId(context));
        if (userInfo != null) {
            userInfo.postCount += 1;
            userInfo.save();
        }
    }

    /**
     * Made per shared article; holds the context and article until a share succeeds.
     */
    static class MyShareSuccessCallback implements BaseKeyShare.ShareSuccessCallback {
        private Context mContext;
        private Article mArticle;

        public MyShareSuccessCallback(Context context, Article article) {
            this.mContext = context;
            this.mArticle = article;
        }

        @Override
        public void shareSuccess(Platform platform) {
            SollanorProto.ScoreLevel level = null;
            // Reads one Score row, if any, turns it into a level for the toast, then empties the
            // Score table so a later share finds none.
            Score score = new Select().from(Score.class).executeSingle();
            if (score != null) {
                level = score.toScoreLevel();
                new Delete().from(Score.class).execute();
            }
            // level stays null when no Score row existed.
            PublicUtil.showScoreToast(mContext, R.string.share_success, level);

            // Reports the share to the server only when the article belongs to someone other than
            // the current user.
            if (mArticle.userId.longValue() != Profile.getUserId(mContext)) {
                ShareArticleRequest request = new ShareArticleRequest(null);
                request.setArticleId(mArticle.articleId);
                request.setArticleType(mArticle.arType);
                request.setSuccessStatus(2);
                SollaNorApplication.getRequestQueue().add(request);
            }
        }
    }

    /**
     * 删除本地发布动态数据 PostArticle,PostRest,PostPicInfo
     */
    public static void deletePostDataFromDB() {
        //清掉表
        new Delete().from(PostArticle.class).execute();
        // Each delete empties its whole table, removing every saved post, picture and restaurant
        // row, not only one post's.
        new Delete().from(PostPicInfo.class).execute();
        new Delete().from(PostRest.class).execute();
    }

}
