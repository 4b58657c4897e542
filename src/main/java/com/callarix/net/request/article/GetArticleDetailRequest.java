/*
 * Fetches one article's details under command 12 and caches the returned article locally. The
 * caller supplies a prebuilt CSGetArticleDetail through setCSGetArticleDetail, and getRequestBody
 * sends it as is. refreshdb saves the reply's ArticleInfo through ArticleUtils for the logged-in
 * user. The cache key is the given type, or "article_detail" when that type is null or empty.
 */
package com.callarix.net.request.article;

import android.content.Context;
import android.text.TextUtils;

import com.callarix.config.Profile;
import com.callarix.model.ArticleUtils;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

public class GetArticleDetailRequest extends PBRequest<SollanorProto.SCGetArticleDetailRet> {
    private final Context mContext;
    private SollanorProto.CSGetArticleDetail mBody;
    private final String mArticleUtilType;

    public GetArticleDetailRequest(Context context, String articleUtilType, Response.Listener<SollanorProto.SCGetArticleDetailRet> listener) {
        super(SollanorProto.SCGetArticleDetailRet.getDefaultInstance(), listener);

        this.mContext = context.getApplicationContext();
        this.mArticleUtilType = articleUtilType;
    }

    @Override
    protected void refreshdb(int cmdid, SollanorMessage.MsgHeader head, SollanorProto.SCGetArticleDetailRet body) {
        SollanorProto.ArticleInfo oldInfo = body.getArticle();
        SollanorProto.ArticleInfo.Builder builder = oldInfo.toBuilder();
        // The cached copy stores -1 as its glance count instead of the server's value. toBuilder
        // works on a copy, so the reply message itself is unchanged.
        builder.setGlanceCount(-1);

        ArticleUtils.saveArticleInfo(this.mContext, builder.build(), Profile.getUserId(this.mContext),
                                     TextUtils.isEmpty(mArticleUtilType) ? "article_detail" : mArticleUtilType);
    }

    public GetArticleDetailRequest setCSGetArticleDetail(SollanorProto.CSGetArticleDetail body) {
        this.mBody = body;
        return this;
    }

    @Override
    protected byte[] getRequestBody() {
        // Building without a body throws, so setCSGetArticleDetail must be called first.
        if (mBody == null) {
            throw new RuntimeException("please set body");
        }
        return mBody.toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder head) {
        head.setCmdId(12)
            .setUserId(Profile.getUserId(this.mContext))
            .setToken(Profile.getToken())
            .setGuid(Profile.getGUID(this.mContext));
    }
}
