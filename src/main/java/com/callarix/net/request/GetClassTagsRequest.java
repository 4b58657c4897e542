/*
 * Fetches the registration class tags under command 21 and sends the MD5 the caller holds. When
 * the reply says an update is needed, it rewrites the TagsForRegister table. refreshdb runs inside
 * PBRequest's parse step, before the parsed reply is returned.
 */
package com.callarix.net.request;

import android.content.Context;

import com.activeandroid.query.Delete;
import com.callarix.config.Profile;
import com.callarix.model.TagsForRegister;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

import java.util.List;

public class GetClassTagsRequest extends PBRequest<SollanorProto.SCGetClassTagsRet> {

    private final Context mContext;
    /**
     * This defaults to the empty string, which is what gets sent if setTagMd5 is never called.
     */
    private String tagMD5 = "";

    public GetClassTagsRequest(Context context,
            Response.Listener<SollanorProto.SCGetClassTagsRet> listener) {
        super(SollanorProto.SCGetClassTagsRet.getDefaultInstance(), listener);
        mContext = context.getApplicationContext();
    }

    public GetClassTagsRequest setTagMd5(String md5) {
        tagMD5 = md5;
        return this;
    }

    @Override
    protected void refreshdb(int statusCode, SollanorMessage.MsgHeader header,
            SollanorProto.SCGetClassTagsRet body) {
        // With needUpdate false, the local table is left untouched no matter what tag list the
        // reply carries.
        if (body.getNeedUpdate()) {
            updateClassTags(mContext, body.getTagListList());
        }

    }

    @Override
    protected byte[] getRequestBody() {
        SollanorProto.CSGetClassTags.Builder builder = SollanorProto.CSGetClassTags.newBuilder();
        builder.setTagMD5(tagMD5);
        return builder.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder header) {
        header.setCmdId(21)
                .setUserId(Profile.getUserId(mContext))
                .setToken(Profile.getToken())
                .setGuid(Profile.getGUID(mContext));
    }

    private void updateClassTags(Context context, List<SollanorProto.ClassTag> classTags) {
        // An empty or missing list returns before the delete, so the existing rows are kept, not
        // cleared.
        if (classTags == null || classTags.size() == 0) {
            return;
        }
        // Every row is removed before inserting, so after a reply with three tags the table holds
        // exactly those three, each with only name and picUrl set.
        new Delete().from(TagsForRegister.class).execute();
        for (int i = 0; i < classTags.size(); i++) {
            SollanorProto.ClassTag tag = classTags.get(i);
            TagsForRegister category = new TagsForRegister();
            category.name = tag.getName();
            category.picUrl = tag.getPicUrl();
            category.save();
        }
    }

}
