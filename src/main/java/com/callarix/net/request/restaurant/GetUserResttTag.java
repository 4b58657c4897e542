/*
 * Fetches the logged-in user's own restaurant tags and replaces the stored set. It deletes that
 * user's old rows, saves one TagsForRestt row per returned string and posts a
 * RefreshTagsForResttEvent. No listener is passed, so the database write and the event are the
 * only results.
 */
package com.callarix.net.request.restaurant;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.event.RefreshTagsForResttEvent;
import com.callarix.model.TagsForRestt;
import com.callarix.net.request.PBRequest;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 获取用户自己的 restt tags
 */
public class GetUserResttTag extends PBRequest<SollanorProto.SCGetUserResttTagRet> {

    /**
     * Captured when the object is created; the header reads the profile again at send time.
     */
    private final long loginUserId = Profile.getUserId(SollaNorApplication.App);

    public GetUserResttTag() {
        super(SollanorProto.SCGetUserResttTagRet.getDefaultInstance(), null);
    }

    @Override
    protected void refreshdb(int resultCode, SollanorMessage.MsgHeader header, SollanorProto.SCGetUserResttTagRet body) {
        List<String> list = body.getTagsList();
        // An empty list still deletes every stored tag for the user and posts the event; no result
        // code is checked.
        if (list != null) {
            TagsForRestt.deleteTagsByUserId(loginUserId);
            for (int i = 0; i < list.size(); i++) {
                TagsForRestt tagsForRestt = new TagsForRestt();
                tagsForRestt.userId = loginUserId;
                tagsForRestt.resttTag = list.get(i);
                tagsForRestt.save();
            }

            // The event is posted only after all rows are saved, so handlers that reload see the
            // complete set.
            EventBus.getDefault().post(new RefreshTagsForResttEvent());
        }
    }

    @Override
    protected byte[] getRequestBody() {
        // No body is sent; the header alone identifies the request.
        return null;
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(0x0020).setUserId(Profile.getUserId(SollaNorApplication.App)).setToken(Profile.getToken())
                .setGuid(Profile.getGUID(SollaNorApplication.App));
    }

}
