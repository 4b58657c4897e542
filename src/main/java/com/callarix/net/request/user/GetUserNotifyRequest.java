/*
 * Pulls the user's private messages under command 304 and saves each one as a local Message
 * record. No listener is attached, so the results reach the app only through the stored records.
 */
package com.callarix.net.request.user;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.model.Message;
import com.callarix.net.request.PBRequest;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

import java.util.List;

/**
 * 拉取用户私信
 */
public class GetUserNotifyRequest extends PBRequest<SollanorProto.SCGetUserNotifyRet> {

    public GetUserNotifyRequest() {
        // A null listener means nothing is delivered to a caller.
        super(SollanorProto.SCGetUserNotifyRet.getDefaultInstance(), null);
    }

    @Override
    protected void refreshdb(int status, SollanorMessage.MsgHeader header, SollanorProto.SCGetUserNotifyRet output) {
        super.refreshdb(status, header, output);
        List<SollanorProto.SCUserNotify> list = output.getMsgsList();
        // Each notification is converted and saved in list order; an empty list saves nothing.
        for (SollanorProto.SCUserNotify pb: list) {
            Message msg = Message.UserNotifyToMessage(pb);
            msg.save();
        }
    }

    @Override
    protected byte[] getRequestBody() {
        // The message id field is fixed at 0 on every call.
        return SollanorProto.CSGetUserNotify.newBuilder().setMsgid(0L).build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(304)
                .setGuid(Profile.getGUID(SollaNorApplication.App))
                .setUserId(Profile.getUserId(SollaNorApplication.App))
                .setToken(Profile.getToken());
    }

}
