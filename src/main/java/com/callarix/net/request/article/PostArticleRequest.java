/*
 * Publishes an article from a prebuilt CSPostArticle under command 10, with retries turned off
 * through NoRetryPolicy. After a reply, refreshdb updates the stored user score from the reply's
 * score level. deliverResponse clears the app's posting flag. On success it also empties the
 * drafts box and saved post data, resets the stored post id and posts a PostResultEvent before
 * passing the reply on to the listeners.
 */
package com.callarix.net.request.article;

import android.os.Handler;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.post.DraftsBox;
import com.callarix.config.Profile;
import com.callarix.event.PostResultEvent;
import com.callarix.model.UserInfo;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.NoRetryPolicy;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;
import com.callarix.picupload.PostArticleUtil;
import com.callarix.util.PublicUtil;

import de.greenrobot.event.EventBus;

public class PostArticleRequest extends PBRequest<SollanorProto.SCPostArticleRet> {
    private SollanorProto.CSPostArticle mCSPostArticle;

    public PostArticleRequest(Response.Listener<SollanorProto.SCPostArticleRet> listener,
                              Response.ErrorListener errorListener) {
        super(SollanorProto.SCPostArticleRet.getDefaultInstance(), listener, errorListener);
        setRetryPolicy(new NoRetryPolicy());
    }

    @Override
    protected void refreshdb(int cmdid, SollanorMessage.MsgHeader head, SollanorProto.SCPostArticleRet body) {
        // 刷新用户数据
        UserInfo.updateUserScore(SollaNorApplication.App, body.getSlevel());
    }

    @Override
    protected void deliverResponse(final int statusCode, final SollanorProto.SCPostArticleRet response) {
        // The flag is cleared for every status code, before any listener runs.
        SollaNorApplication.App.posting = false;
        if (statusCode == 0) {
            // Read before the reset below, so the event carries the id of the post that has just
            // finished.
            long clientId = Profile.getPostId(SollaNorApplication.App);
            DraftsBox.clear();
            PostArticleUtil.deletePostDataFromDB();
            Profile.setPostId(SollaNorApplication.App, -1);
            PostResultEvent event = new PostResultEvent(clientId, true);
            event.articleId = response.getArticleId();
            EventBus.getDefault().post(event);

            // 有加分时先提示分数，延迟后再回调；如果升级了，延迟时间加长
            if (response != null && response.getSlevel() != null
                    && response.getSlevel().getAddScore() > 0) {
                // Listener delivery waits 3500 ms when the user went up a level and 2000 ms
                // otherwise, so the score toast appears first.
                long durtime = (response.getSlevel().getIsLevelGoup())
                        ? 3500L
                        : 2000L;

                PublicUtil.showScoreToast(SollaNorApplication.App,
                        R.string.post_success,
                        response.getSlevel());

                // new Handler() binds to the calling thread's Looper, so this path needs a thread
                // that has one.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        PostArticleRequest.super.deliverResponse(statusCode, response);
                    }
                }, durtime);
            } else {
                super.deliverResponse(statusCode, response);
            }
        } else {
            // Failures reach the listeners at once, with no toast and no cleanup.
            super.deliverResponse(statusCode, response);
        }

    }

    @Override
    protected byte[] getRequestBody() {
        // Building without setCSPostArticle throws, so it must be called first.
        if (mCSPostArticle == null) {
            throw new RuntimeException("please init mCSPostArticle");
        }
        return mCSPostArticle.toByteArray();
    }

    public PostArticleRequest setCSPostArticle(SollanorProto.CSPostArticle cs) {
        this.mCSPostArticle = cs;
        return this;
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder head) {
        head.setCmdId(10)
                .setUserId(Profile.getUserId(SollaNorApplication.App))
                .setToken(Profile.getToken())
                .setGuid(Profile.getGUID(SollaNorApplication.App));
    }


}
