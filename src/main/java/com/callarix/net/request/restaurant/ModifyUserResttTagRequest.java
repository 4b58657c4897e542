/*
 * Sends the logged-in user's restaurant tag list to the server and, when the reply reports
 * success, copies those tags into local storage. getRequestBody packs the list into a
 * CSModifyUserResttTag message. buildRequestHeader stamps command id 31 with the profile's user
 * id, token and GUID. parseNetworkResponse does the local update before handing the reply to the
 * base class.
 */
package com.callarix.net.request.restaurant;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.event.RefreshTagsForResttEvent;
import com.callarix.model.TagsForRestt;
import com.callarix.net.request.NoBodyRequest;
import com.callarix.net.shortconn.NetworkResponse;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ModifyUserResttTagRequest extends NoBodyRequest {

    /**
     * The list is read both when the body is built and when a successful reply is applied, so it
     * must be non-null.
     */
    private List<String> tags;

    public ModifyUserResttTagRequest(Response.Listener<Object> listener, List<String> tags) {
        super(listener);
        this.tags = tags;
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        // Status 0 counts as success. Each list entry is stored once, in list order, under the
        // current user's id, and then a RefreshTagsForResttEvent on the default EventBus tells
        // subscribers to reload. Any other status stores nothing and posts nothing, but the reply
        // still reaches the base class.
        if (response.statusCode == 0) {
            long ownerId = Profile.getUserId(SollaNorApplication.App);
            int size = this.tags.size();
            for (int i = 0; i < size; i++) {
                TagsForRestt.addTagByUserId(ownerId, tags.get(i));
            }
            EventBus.getDefault().post(new RefreshTagsForResttEvent());
        }
        return super.parseNetworkResponse(response);
    }

    @Override
    protected byte[] getRequestBody() {
        SollanorProto.CSModifyUserResttTag.Builder baseCSRequest = SollanorProto.CSModifyUserResttTag.newBuilder();
        baseCSRequest.addAllTags(tags);
        return baseCSRequest.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder baseHeader) {
        baseHeader.setCmdId(31)
                .setUserId(Profile.getUserId(SollaNorApplication.App))
                .setToken(Profile.getToken())
                .setGuid(Profile.getGUID(SollaNorApplication.App));
    }
}
