/*
 * Builds a product search request. setSearchParams stores a keyword and anchor, getRequestBody
 * copies them into a CSSearchProduct message, and the header carries command id 520 with the
 * profile's user id, token and GUID. The reply is decoded as SCSearchProductRet.
 */
package com.callarix.net.request.search;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMall;
import com.callarix.pb.SollanorMessage;

public class SearchGoodsRequest extends PBRequest<SollanorMall.SCSearchProductRet> {
    private String keyWord;
    private int anchor;

    public SearchGoodsRequest(Response.Listener<SollanorMall.SCSearchProductRet> listener) {
        super(SollanorMall.SCSearchProductRet.getDefaultInstance(), listener);
    }

    /**
     * Call this before the body is built, because the protobuf builder rejects a null keyword. An
     * unset anchor is sent as 0.
     */
    public void setSearchParams(String keyWord, int anchor) {
        this.keyWord = keyWord;
        this.anchor = anchor;
    }


    @Override
    protected byte[] getRequestBody() {
        SollanorMall.CSSearchProduct.Builder builder = SollanorMall.CSSearchProduct.newBuilder();
        builder.setKeyWord(keyWord);
        builder.setAnchor(anchor);

        return builder.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(520)
                .setUserId(Profile.getUserId(SollaNorApplication.App))
                .setToken(Profile.getToken())
                .setGuid(Profile.getGUID(SollaNorApplication.App));
    }

}
