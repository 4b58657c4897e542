/*
 * Uploads the metadata of a batch of pictures to the server and writes the server-assigned id and
 * URL back into the local PostPicInfo rows. setPicInfos must be called first. getRequestBody sends
 * only entries with a non-empty picUrl. refreshdb walks the same list with the same filter, so
 * each reply entry lines up with the entry it answers.
 */
package com.callarix.net.request.article;

import android.text.TextUtils;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.model.PBConvertUtils;
import com.callarix.model.PostPicInfo;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.NoRetryPolicy;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传图片信息到服务器
 *
 */
public class PostPicInfoRequest extends PBRequest<SollanorProto.SCPostPicInfoRet> {

    /**
     * Held by reference, so refreshdb updates and saves the caller's own PostPicInfo objects; it
     * must be non-null before the body is built.
     */
    private List<PostPicInfo> mPostPicInfos;

    public PostPicInfoRequest(Response.Listener<SollanorProto.SCPostPicInfoRet> listener,
                              Response.ErrorListener errorListener) {
        super(SollanorProto.SCPostPicInfoRet.getDefaultInstance(), listener, errorListener);
        // 不需要重试
        this.setRetryPolicy(new NoRetryPolicy());
    }

    @Override
    protected void refreshdb(int statusCode, SollanorMessage.MsgHeader header, SollanorProto.SCPostPicInfoRet body) {
        super.refreshdb(statusCode, header, body);
        List<SollanorProto.PicInfo> picInfos = body.getPicsList();

        // Matches response pictures to local entries by position. This needs one response entry
        // per local item that was sent, in the same order.
        int j = 0;
        // For local [a, b, c] where b has no picUrl, only a and c are sent; a reply [r0, r1] gives
        // a the values of r0 and c those of r1, while b is skipped and left unchanged.
        for (int i = 0; i < mPostPicInfos.size(); i++) {
            PostPicInfo postInfo = mPostPicInfos.get(i);
            if (TextUtils.isEmpty(postInfo.picUrl)) {
                continue;
            }
            // j counts only the sent entries; a reply with fewer pictures makes get throw
            // IndexOutOfBoundsException.
            SollanorProto.PicInfo picInfo = picInfos.get(j++);
            postInfo.picId = picInfo.getId();
            postInfo.picUrl = picInfo.getUrl();
            postInfo.save();
        }
    }

    public void setPicInfos(List<PostPicInfo> mPicInfos) {
        this.mPostPicInfos = mPicInfos;
    }

    @Override
    protected byte[] getRequestBody() {
        List<SollanorProto.PicInfo> picInfos = new ArrayList<SollanorProto.PicInfo>(mPostPicInfos.size());
        for (int i = 0; i < mPostPicInfos.size(); i++) {
            final PostPicInfo postInfo = mPostPicInfos.get(i);
            if (!TextUtils.isEmpty(postInfo.picUrl)) {
                SollanorProto.PicInfo.Builder picBuilder = SollanorProto.PicInfo.newBuilder();
                picBuilder.setId(postInfo.picId);
                // A null name or watermark URL is sent as an empty string, as protobuf string
                // setters reject null.
                picBuilder.setName(postInfo.name == null ? "" : postInfo.name);
                picBuilder.setUrl(postInfo.picUrl);
                picBuilder
                        .setWaterMarkUrl(TextUtils.isEmpty(postInfo.watermarkUrl) ? "" : postInfo.watermarkUrl);
                // Tags are cached as serialized bytes and decoded here into tag messages for the
                // request.
                picBuilder.addAllTags(PBConvertUtils.parsePicTagBytesToPicTagList(postInfo.tags));
                picInfos.add(picBuilder.build());
            }
        }

        return SollanorProto.CSPostPicInfo.newBuilder().addAllPics(picInfos).build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        // Command 206, with GUID, user id and token taken from Profile through the application
        // context.
        builder.setCmdId(206)
                .setGuid(Profile.getGUID(SollaNorApplication.App))
                .setUserId(Profile.getUserId(SollaNorApplication.App))
                .setToken(Profile.getToken());
    }

}
