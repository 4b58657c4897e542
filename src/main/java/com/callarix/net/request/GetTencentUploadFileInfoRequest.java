/*
 * Fetches an upload signature under command 205 and hands it to BizService.updateSign during
 * parsing. It has no listener or error listener, so deliverResponse does nothing beyond the base
 * call except log the outcome.
 */
package com.callarix.net.request;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;
import com.callarix.picupload.BizService;
import com.callarix.util.LogUtil;

public class GetTencentUploadFileInfoRequest extends PBRequest<SollanorProto.SCGetTencentUploadFileInfoRet> {

    public final static String TAG = "GetTencentSign";

    public GetTencentUploadFileInfoRequest() {
        // With a null listener and error listener, the parsed reply reaches only refreshdb and the
        // log below.
        super(SollanorProto.SCGetTencentUploadFileInfoRet.getDefaultInstance(), null, null);
    }

    @Override
    protected void refreshdb(int statusCode, SollanorMessage.MsgHeader header, SollanorProto.SCGetTencentUploadFileInfoRet body) {
        // This runs only when the reply carries data; a reply without a body leaves the current
        // sign unchanged.
        super.refreshdb(statusCode, header, body);
        BizService.getInstance().updateSign(body.getSign());
    }

    @Override
    protected void deliverResponse(int statusCode, SollanorProto.SCGetTencentUploadFileInfoRet response) {
        super.deliverResponse(statusCode, response);
        // Status 0 is treated as success here, the same status PBRequest uses to trigger
        // refreshdb2.
        if (statusCode != 0) {
            LogUtil.e(TAG, "get tencent sign fail, statusCode = " + statusCode);
        }else {
            LogUtil.e(TAG, "Tencent Sign received");
        }
    }

    @Override
    protected byte[] getRequestBody() {
        return null;
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder header) {
        header.setCmdId(205)
                .setGuid(Profile.getGUID(SollaNorApplication.App))
                .setUserId(Profile.getUserId(SollaNorApplication.App)).setToken(Profile.getToken());
    }
}
