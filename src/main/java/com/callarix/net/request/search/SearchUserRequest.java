/*
 * Builds a user search request that sends the keyword and anchor from setSearchParams together
 * with the device's current position. The body is a CSSearchUser message, the header carries
 * command id 122 with the profile's user id, token and GUID, and the reply is decoded as
 * SCSearchUserRet.
 */
package com.callarix.net.request.search;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.GPSUtil;
import com.callarix.config.Profile;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

public class SearchUserRequest extends PBRequest<SollanorProto.SCSearchUserRet> {

    private String keyWord;
    private int anchor;

    public SearchUserRequest(Response.Listener<SollanorProto.SCSearchUserRet> listener) {
        super(SollanorProto.SCSearchUserRet.getDefaultInstance(), listener);
    }

    /**
     * Call this before the body is built. A null keyword makes the protobuf setter throw, and an
     * anchor that was never set is sent as 0.
     */
    public void setSearchParams(String keyWord, int anchor) {
        this.keyWord = keyWord;
        this.anchor = anchor;
    }


    @Override
    protected byte[] getRequestBody() {
        SollanorProto.CSSearchUser.Builder builder = SollanorProto.CSSearchUser.newBuilder();
        SollanorProto.GeoPosition.Builder geoPosition = SollanorProto.GeoPosition.newBuilder();
        // The position is read from GPSUtil at body-building time, so it reflects the location at
        // that moment, not when the search params were stored.
        geoPosition.setLon(GPSUtil.getLng(SollaNorApplication.App));
        geoPosition.setLat(GPSUtil.getLat(SollaNorApplication.App));
        geoPosition.setCityId(GPSUtil.getSelectableCityId(SollaNorApplication.App));
        builder.setPos(geoPosition);
        builder.setKeyWord(keyWord);
        builder.setAnchor(anchor);

        return builder.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(122)
                .setUserId(Profile.getUserId(SollaNorApplication.App))
                .setToken(Profile.getToken())
                .setGuid(Profile.getGUID(SollaNorApplication.App));
    }

}
