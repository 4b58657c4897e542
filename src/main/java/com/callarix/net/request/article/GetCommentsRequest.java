/*
 * Fetches a range of comments for one article under command 15. The article id, start index and
 * count are set through chained setters and written, with the article type, into a CSGetComments
 * body. The header carries the GUID, user id and token from Profile.
 */
package com.callarix.net.request.article;

import android.content.Context;

import com.callarix.config.Profile;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

public class GetCommentsRequest extends PBRequest<SollanorProto.SCGetCommentsRet> {
    private final Context mContext;
    /**
     * -1 marks the id, start index and count as unset, and the body cannot be built while any of
     * them is still -1.
     */
    private long articleId = -1;
    private int startIndex = -1;
    private int getCount = -1;
    /**
     * Article type defaults to 0 and is the only optional parameter.
     */
    private int artType = 0;

    public GetCommentsRequest(Context context, Response.Listener<SollanorProto.SCGetCommentsRet> listener) {
        super(SollanorProto.SCGetCommentsRet.getDefaultInstance(), listener);
        this.mContext = context.getApplicationContext();
    }

    public GetCommentsRequest setArticleId(long articleId) {
        this.articleId = articleId;
        return this;
    }

    public GetCommentsRequest setStartIndex(int startIndex) {
        this.startIndex = startIndex;
        return this;
    }

    public GetCommentsRequest setGetCount(int getCount) {
        this.getCount = getCount;
        return this;
    }

    public GetCommentsRequest setArtType(int artType) {
        this.artType = artType;
        return this;
    }

    @Override
    protected byte[] getRequestBody() {
        // Only the exact value -1 is rejected, so other negative values are sent to the server as
        // they are.
        if (articleId == -1 || startIndex == -1 || getCount == -1) {
            throw new RuntimeException("please set params!");
        }

        SollanorProto.CSGetComments.Builder builder = SollanorProto.CSGetComments.newBuilder().setArticleId(articleId)
                .setStartIndex(startIndex)
                .setGetCount(getCount)
                .setArtype(artType);

        return builder.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder head) {
        head.setCmdId(15)
            .setUserId(Profile.getUserId(mContext))
            .setToken(Profile.getToken())
            .setGuid(Profile.getGUID(mContext));
    }

}
