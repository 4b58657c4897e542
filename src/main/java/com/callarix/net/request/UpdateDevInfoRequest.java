/*
 * Registers device details under command 101 and stores the GUID the server returns in Profile,
 * where later requests read it for their headers. The body is built once in the constructor from
 * DeviceUtil and the screen constants.
 */
package com.callarix.net.request;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Constants;
import com.callarix.config.Profile;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;
import com.callarix.util.DeviceUtil;

public class UpdateDevInfoRequest extends PBRequest<SollanorProto.SCUpdateDevInfoRet> {
    private final SollanorProto.CSUpdateDevInfo mBody;

    public UpdateDevInfoRequest() {
        // No listener is passed, so only refreshdb consumes the reply.
        super(SollanorProto.SCUpdateDevInfoRet.getDefaultInstance(), null);

        DeviceUtil device = DeviceUtil.newInstance(SollaNorApplication.App);
        SollanorProto.CSUpdateDevInfo.Builder builder = SollanorProto.CSUpdateDevInfo.newBuilder();
        // The body's GUID is always -1 here; the real one comes back in the reply.
        builder.setGuid(-1L);
        builder.setSollanorId(device.getVersionCode());
        String imei = device.getDeviceId();
        // Null strings are turned into empty ones, because generated protobuf setters reject null.
        builder.setImei(imei == null ? "" : imei);
        String model = device.getModel();
        builder.setModel(model == null ? "" : model);
        String manufactor = device.getDevManufacturer();
        builder.setManufactor(manufactor == null ? "" : manufactor);
        builder.setSystem(device.getCode());
        builder.setDpi(device.getDpi());
        // Screen size is read from Constants at construction, so those fields must be filled in
        // before this request is created if real values are to be sent.
        builder.setWidth(Constants.ScreenWidth);
        builder.setHeight(Constants.ScreenHeight);
        builder.setChannelId(0);

        mBody = builder.build();
        this.setRetryPolicy(getRetryPolicy(SollaNorApplication.App));
    }

    @Override
    protected void refreshdb(int statusCode, SollanorMessage.MsgHeader header,
            SollanorProto.SCUpdateDevInfoRet body) {
        super.refreshdb(statusCode, header, body);
        // This overwrites any stored GUID with the returned one whenever the reply has a body,
        // whatever its status code.
        Profile.setGUID(SollaNorApplication.App, body.getGuid());
    }

    @Override
    protected void deliverResponse(int statusCode, SollanorProto.SCUpdateDevInfoRet response) {
        super.deliverResponse(statusCode, response);
    }

    @Override
    protected byte[] getRequestBody() {
        return mBody.toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder header) {
        // 上传设备信息无userId，无guid，无token
        header.setCmdId(101).setUserId(-1L).setGuid(-1L);
    }
}
