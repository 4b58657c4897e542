/*
 * Toggles the logged-in user's like on an article and, when the server accepts it, applies the
 * same flip to the cached article. getRequestBody fixes the direction by inverting the article's
 * current isCurUserLike into mIsLike. parseNetworkResponse later compares the article against
 * mIsLike under a lock on the class. It then updates the flag, count and liker list, saves through
 * ArticleUtils and posts a SetLikeFlagEvent. The logged-in user's id and a short profile entry for
 * the liker list are captured once in the constructor.
 */
package com.callarix.net.request.article;

import android.content.Context;
import android.util.Log;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.event.SetLikeFlagEvent;
import com.callarix.model.Article;
import com.callarix.model.ArticleUtils;
import com.callarix.model.PBConvertUtils;
import com.callarix.model.UserInfo;
import com.callarix.net.request.NoBodyRequest;
import com.callarix.net.shortconn.NetworkResponse;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SetLikeFlagRequest extends NoBodyRequest {
    private final Article mArticle;
    private final Context mContext;
    private long loginUserId;
    /**
     * Stays null when no local UserInfo exists for the logged-in user; a like then raises the
     * count without adding a liker entry.
     */
    private SollanorProto.ArticleInfo.SmpUserInfo loginUserInfo;
    /**
     * Written while the body is built and read while the response is parsed; volatile makes the
     * write visible if these run on different threads.
     */
    private volatile boolean mIsLike;

    public SetLikeFlagRequest(Context context, Article article,
                              Response.Listener<Object> listener) {
        this(context, article, listener, null);
    }

    public SetLikeFlagRequest(Context context, Article article,
                              Response.Listener<Object> listener, Response.ErrorListener errorlistener) {
        super(listener, errorlistener);
        mArticle = article;
        mContext = context.getApplicationContext();

        loginUserId = Profile.getUserId(context);

        UserInfo info = UserInfo.loadByUserId(loginUserId);
        if (info != null) {
            loginUserInfo = SollanorProto.ArticleInfo.SmpUserInfo.newBuilder()
                    .setNickName(info.nickname).setHPicUrl(info.photopath)
                    .setUserId(loginUserId).build();
        }
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        // Only status 0 touches the cached article; other codes go straight to the base parsing.
        if (response.statusCode == 0) {
            // The lock is shared by every SetLikeFlagRequest, so two replies never flip an article
            // at the same time.
            synchronized (SetLikeFlagRequest.class) {
                boolean oldFlag = mArticle.isCurUserLike;
                // The flip applies only if the article is not already in the state getRequestBody
                // sent.
                if (oldFlag == mIsLike) {
                    // Example: two requests both built while isCurUserLike was false carry mIsLike
                    // true; the first reply sets the flag to true, so the second finds it already
                    // equal and changes nothing.
                    return super.parseNetworkResponse(response);
                }
                List<SollanorProto.ArticleInfo.SmpUserInfo> users = PBConvertUtils.parseBytesToSmpUserInfoList(mArticle.likeUsers);
                if (oldFlag) {
                    mArticle.isCurUserLike = false;
                    mArticle.likeCount = (mArticle.likeCount - 1);
                    SollanorProto.ArticleInfo.SmpUserInfo removeItem = null;
                    // Only one entry for the logged-in user is taken out of the liker list.
                    for (SollanorProto.ArticleInfo.SmpUserInfo user : users) {
                        if (user.getUserId() == loginUserId) {
                            removeItem = user;
                        }
                    }
                    if (removeItem != null) {
                        users.remove(removeItem);
                    }
                } else {
                    if (loginUserInfo != null) {
                        // The new liker goes to the front of the list.
                        users.add(0, loginUserInfo);
                    }
                    mArticle.isCurUserLike = true;
                    mArticle.likeCount = mArticle.likeCount + 1;
                }
                mArticle.likeUsers = PBConvertUtils.smpUserInfoListToBytes(users);

                // A non-null list is saved through setLike; otherwise only the current-user flag
                // is stored and notifyChanged is called.
                if (users != null) {
                    ArticleUtils.setLike(mContext, mArticle);
                } else {
                    ArticleUtils.setIsCurUserLike(SollaNorApplication.App, mArticle);
                    ArticleUtils.notifyChanged();
                }
                Log.e("Logic", "parseNetworkResponse...SetLikeFlagEvent");
                EventBus.getDefault().post(new SetLikeFlagEvent(mArticle));
            }
        }
        return super.parseNetworkResponse(response);
    }

    @Override
    protected byte[] getRequestBody() {
        mIsLike = !mArticle.isCurUserLike;
        return SollanorProto.CSSetLikeFlag.newBuilder()
                .setArticleId(mArticle.articleId).setArtype(mArticle.arType)
                .setIsLike(mIsLike).build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        // Command 14, with GUID, token and user id from Profile.
        builder.setCmdId(14).setGuid(Profile.getGUID(mContext))
                .setToken(Profile.getToken()).setUserId(Profile.getUserId(mContext));
    }

    /**
     * 更新当前用户和文章用户
     */
    private void updateUserInfo(Context context, Article article,
                                boolean isLike) {
        // 用户点赞数收藏数更新
        long curUserId = Profile.getUserId(mContext);
        UserInfo userInfo = UserInfo.loadByUserId(curUserId);
        if (userInfo != null) {
            if (isLike) {
                userInfo.collectionCount ++;
            } else {
                userInfo.collectionCount --;
            }
            userInfo.save();
        }
        // 文章点赞数更新
        if (article.userId != curUserId) {
            userInfo = UserInfo.loadByUserId(article.userId);
        }
        if (userInfo != null) {
            if (isLike) {
                userInfo.likedCount ++;
            } else {
                userInfo.likedCount --;
            }
            userInfo.save();
        }
    }
}
