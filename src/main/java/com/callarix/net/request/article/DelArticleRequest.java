/*
 * Deletes one article, identified by id and type, on the server under command 17 and removes it
 * locally on success. parseNetworkResponse lets the base parse the reply. On status 0 it then
 * deletes the article from local storage and posts a RefreshProfileEvent. deliverResponse shows a
 * score toast on success and then passes the status and reply to the caller's listener. The base
 * receives a null listener, so the caller's listener is invoked only from this class's
 * deliverResponse.
 */
package com.callarix.net.request.article;

import android.content.Context;
import android.util.Log;

import com.callarix.R;
import com.callarix.config.Profile;
import com.callarix.event.RefreshProfileEvent;
import com.callarix.model.ArticleUtils;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.NetworkResponse;
import com.callarix.net.shortconn.ParseError;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;

import de.greenrobot.event.EventBus;

public class DelArticleRequest extends PBRequest<SollanorProto.SCDelArticleRet> {
    private final Context mContext;
    private Response.Listener<SollanorProto.SCDelArticleRet> mListener;
    /**
     * -1 marks the id as unset, and getRequestBody refuses to build while it is negative.
     */
    private long articleId = -1;
    /**
     * Defaults to 0 when setArticleType is never called.
     */
    private int artype;
    private static final String TAG = DelArticleRequest.class.getSimpleName();

    public DelArticleRequest(Context context, Response.Listener<SollanorProto.SCDelArticleRet> listener) {
        super(SollanorProto.SCDelArticleRet.getDefaultInstance(), null);

        this.mContext = context.getApplicationContext();
        this.mListener = listener;
    }

    public DelArticleRequest setArticleId(long articleId) {
        this.articleId = articleId;
        return this;
    }

    public DelArticleRequest setArticleType(int type) {
        this.artype = type;
        return this;
    }

    @Override
    protected void deliverResponse(int statusCode, SollanorProto.SCDelArticleRet response) {
        if (statusCode == 0) {
            Log.d(TAG, "response == null " + (response == null));
            if (response != null)
                Log.d(TAG, "response.getSlevel() == null " +  (response.getSlevel() == null));
            // The toast gets the reply's score level, or null when the reply itself is null.
            PublicUtil.showScoreToast(mContext, R.string.delete_success,
                                      response != null ? response.getSlevel() : null);
        }
        // Runs for every status code, failures included, after any toast.
        if (mListener != null)
            mListener.onResponse(statusCode, response);
    }


    @Override
    protected byte[] getRequestBody() {
        if (articleId < 0) {
            throw new RuntimeException("please set article id");
        }
        SollanorProto.CSDelArticle.Builder builder = SollanorProto.CSDelArticle.newBuilder()
                                               .setArticleId(articleId)
                                               .setArtype(artype);
        return builder.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder head) {
        head.setCmdId(17)
            .setUserId(Profile.getUserId(mContext))
            .setToken(Profile.getToken())
            .setGuid(Profile.getGUID(mContext));
    }


    @Override
    protected Response<SollanorProto.SCDelArticleRet> parseNetworkResponse(NetworkResponse response) throws ParseError {
        // The base parse runs first, so the local delete happens only after the reply has been
        // parsed without a ParseError.
        Response<SollanorProto.SCDelArticleRet> ret = super.parseNetworkResponse(response);
        if (response.statusCode == 0) {
            // The class-level lock serialises local deletes and event posting across concurrent
            // instances.
            synchronized (DelArticleRequest.class) {
                ArticleUtils.deleteArticleById(mContext, articleId, artype);
                EventBus.getDefault().post(new RefreshProfileEvent());
            }
        }
        return ret;
    }
}
