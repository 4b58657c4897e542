/*
 * Submits a mobile number and SMS verification code under command 104, with user id -1 and no
 * token. deliverResponse turns a non-zero status into a toast before passing status and result on,
 * so the listener still gets every outcome while the user sees a message.
 */
package com.callarix.net.request.user;

import android.content.Context;
import android.text.TextUtils;

import com.callarix.R;
import com.callarix.config.Profile;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;

public class CheckVerifyCodeRequest extends PBRequest<SollanorProto.SCCheckSMSVerifyCodeRet>{
    private String mobileNo = "";
    private String verifyCode = "";
    /**
     * The application context is used both for the GUID and for showing toasts after the response.
     */
    private final Context mContext;
    public CheckVerifyCodeRequest(Context context, Response.Listener<SollanorProto.SCCheckSMSVerifyCodeRet> listener) {
        super(SollanorProto.SCCheckSMSVerifyCodeRet.getDefaultInstance(), listener);
        this.mContext = context.getApplicationContext();
    }

    public CheckVerifyCodeRequest setMobileNo(String mobileNo){
        this.mobileNo = mobileNo;
        return this;
    }

    public CheckVerifyCodeRequest setVerifyCode(String verifyCode){
        this.verifyCode = verifyCode;
        return this;
    }

    @Override
    protected void deliverResponse(int status,
                                   SollanorProto.SCCheckSMSVerifyCodeRet output) {
        // A value of 0 means no toast. Example: status 101 picks toast_errVelify, 104 picks
        // toast_errNoMobileno, any other non-zero such as 5 picks toast_errSubmit, and 0 shows
        // nothing.
        int strId = 0;
        if (status == 101) {
            strId = R.string.toast_errVelify;
        } else if (status == 104) {
            strId = R.string.toast_errNoMobileno;
        } else if (status != 0) {
            strId = R.string.toast_errSubmit;
        }
        if (strId != 0) {
            PublicUtil.showToast(mContext, strId);
        }
        // Runs in every case, after any toast, so failures reach the listener as well.
        super.deliverResponse(status, output);
    }

    @Override
    protected byte[] getRequestBody() {
        // Both fields start empty, so leaving either unset makes encoding throw.
        if (TextUtils.isEmpty(mobileNo)
                || TextUtils.isEmpty(verifyCode)) {
            throw new RuntimeException("please set Verify params!");
        }
        return SollanorProto.CSCheckSMSVerifyCode.newBuilder()
                .setMobileNo(mobileNo)
                .setVerifyCode(verifyCode)
                .build()
                .toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(104).
                setUserId(-1L).
                setGuid(Profile.getGUID(mContext));
    }
}
