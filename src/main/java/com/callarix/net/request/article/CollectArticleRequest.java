/*
 * Toggles whether the logged-in user has collected an article and mirrors a successful change
 * locally. getRequestBody records the intended state as the inverse of the article's
 * isCurUserCollect and sends it under command 24. On success, parseNetworkResponse flips the flag
 * and adjusts the article's collection count, persists the article through ArticleUtils, and
 * adjusts the user's own count through updateUserInfo. mIsCollect is set only when the body is
 * built, so the body must be built before a response is parsed.
 */
package com.callarix.net.request.article;

import android.content.Context;

import com.callarix.config.Profile;
import com.callarix.model.Article;
import com.callarix.model.ArticleUtils;
import com.callarix.model.UserInfo;
import com.callarix.net.request.NoBodyRequest;
import com.callarix.net.shortconn.NetworkResponse;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

public class CollectArticleRequest extends NoBodyRequest {
    private Context mContext;
    private Article mArticle;
    /**
     * Captured at construction, so updateUserInfo adjusts this user even if the login changes
     * before the reply arrives.
     */
    private long loginUserId;
    /**
     * Written when the body is built and read when the response is parsed. It is false until the
     * body is built.
     */
    private volatile boolean mIsCollect;
    public CollectArticleRequest(Context context, Article article, Response.Listener<Object> listener) {
        super(listener);
        mContext = context.getApplicationContext();
        mArticle = article;
        loginUserId = Profile.getUserId(context);
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        // Local state changes only on status code 0. Any other code goes straight to the base
        // parser.
        if (response.statusCode == 0) {
            // Locking on the class serialises the flag-and-count update across all instances, so
            // two replies cannot interleave their changes.
            synchronized (CollectArticleRequest.class) {
                boolean old = mArticle.isCurUserCollect;
                // The flip applies only if the article is not already in the state getRequestBody
                // sent.
                if (old == mIsCollect) {
                    return super.parseNetworkResponse(response);
                }
                // Example: an article that is collected with count 5 becomes uncollected with
                // count 4 after a successful uncollect, and the user's own count drops by one.
                if (old) {
                    mArticle.isCurUserCollect = false;
                    mArticle.collectionCount--;
                } else {
                    mArticle.isCurUserCollect = true;
                    mArticle.collectionCount++;
                }
                ArticleUtils.setCollect(mContext, mArticle);
                // !old is true when the article has just become collected, which raises the user's
                // count. False lowers it.
                updateUserInfo(mContext, mArticle, !old);
                // 更新了db
            }
        }
        return super.parseNetworkResponse(response);
    }

    private void updateUserInfo(Context context, Article article, boolean isAdd) {
        // Does nothing when there is no local record for the user. Otherwise it saves the changed
        // count back.
        UserInfo userInfo = UserInfo.loadByUserId(loginUserId);
        if (userInfo != null) {
            if (isAdd)
                userInfo.collectionCount++;
            else
                userInfo.collectionCount--;

            userInfo.save();
        }
    }

    @Override
    protected byte[] getRequestBody() {
        // 如果是已收藏，那么点击之后就要取消收藏，
        // 所以isCollect取isCurUserCollect的反值
        SollanorProto.CSCollectArticle.Builder b = SollanorProto.CSCollectArticle.newBuilder();
        SollanorProto.ArticleId.Builder articleId = SollanorProto.ArticleId.newBuilder();

        articleId.setArticleId(mArticle.articleId).setArtype(mArticle.arType);
        // Stored so that parseNetworkResponse can tell whether the local article already matches
        // the requested state.
        mIsCollect = !mArticle.isCurUserCollect;
        b.setArid(articleId.build()).setIsCollect(mIsCollect);

        return b.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder head) {
        head.setCmdId(24)
            .setGuid(Profile.getGUID(mContext))
            .setToken(Profile.getToken())
            .setUserId(Profile.getUserId(mContext));
    }
}
