/*
 * Fetches the default post tags under command 20 and sends the caller's MD5. On each parsed reply
 * it stores the returned MD5 in Keeper and replaces the TagsForPost table with the returned names.
 * The one-argument constructor passes no listener, so that form of the request only updates local
 * data.
 */
package com.callarix.net.request;

import android.content.Context;

import com.activeandroid.query.Delete;
import com.callarix.config.Profile;
import com.callarix.model.TagsForPost;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;
import com.callarix.util.Keeper;

import java.util.List;

public class GetDefaultTagsRequest extends PBRequest<SollanorProto.SCGetDefaultTagsRet> {

    private final Context mContext;
    /**
     * This is sent as the empty string unless setTagMd5 is called.
     */
    private String tagMD5 = "";

    public GetDefaultTagsRequest(Context context) {
        this(context, null);
    }

    public GetDefaultTagsRequest(Context context,
            Response.Listener<SollanorProto.SCGetDefaultTagsRet> listener) {
        super(SollanorProto.SCGetDefaultTagsRet.getDefaultInstance(), listener);
        mContext = context.getApplicationContext();
    }

    public GetDefaultTagsRequest setTagMd5(String md5) {
        tagMD5 = md5;
        return this;
    }

    @Override
    protected void refreshdb(int statusCode, SollanorMessage.MsgHeader header,
            SollanorProto.SCGetDefaultTagsRet body) {
        List<String> tags = body.getDefTagsList();
        // No update flag is checked here. Any non-null list clears the table, even an empty one,
        // and an empty list leaves the table empty while the MD5 is still saved.
        if (tags != null) {
            String md5 = body.getTagMD5();
            // The MD5 is stored first. If a later save throws, PBRequest reports the reply as a
            // ParseError, but the stored MD5 stays updated.
            Keeper.getInstance(mContext).setDefaultTagsMd5(md5);
            new Delete().from(TagsForPost.class).execute();
            for (String tag : tags) {
                TagsForPost tagInfo = new TagsForPost();
                tagInfo.name = tag;
                tagInfo.save();
            }
        }

    }

    @Override
    protected byte[] getRequestBody() {
        SollanorProto.CSGetDefaultTags.Builder builder = SollanorProto.CSGetDefaultTags.newBuilder();
        builder.setTagMD5(tagMD5);
        return builder.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder header) {
        header.setCmdId(20)
                .setUserId(Profile.getUserId(mContext))
                .setToken(Profile.getToken())
                .setGuid(Profile.getGUID(mContext));
    }

}
