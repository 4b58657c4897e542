/*
 * Builds a restaurant search request that pairs the keyword and anchor from setSearchParams with
 * the device's current position. The body is a CSSearchRestt message, the header uses command id
 * 35 with the profile's user id, token and GUID, and the reply is decoded as SCSearchResttRet.
 */
package com.callarix.net.request.search;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.GPSUtil;
import com.callarix.config.Profile;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

public class SearchRestaurantRequest extends PBRequest<SollanorProto.SCSearchResttRet> {
    private String keyWord;
    private int anchor;

    public SearchRestaurantRequest(Response.Listener<SollanorProto.SCSearchResttRet> listener) {
        super(SollanorProto.SCSearchResttRet.getDefaultInstance(), listener);
    }

    public void setSearchParams(String keyWord, int anchor) {
        this.keyWord = keyWord;
        this.anchor = anchor;
    }


    @Override
    protected byte[] getRequestBody() {
        SollanorProto.CSSearchRestt.Builder builder = SollanorProto.CSSearchRestt.newBuilder();
        // Longitude, latitude and selectable city id are read from GPSUtil when the body is built,
        // not when the search params are set. A request built later therefore carries the newer
        // location.
        SollanorProto.GeoPosition.Builder geoPosition = SollanorProto.GeoPosition.newBuilder();
        geoPosition.setLon(GPSUtil.getLng(SollaNorApplication.App));
        geoPosition.setLat(GPSUtil.getLat(SollaNorApplication.App));
        geoPosition.setCityId(GPSUtil.getSelectableCityId(SollaNorApplication.App));
        builder.setPos(geoPosition);
        // keyWord must already be set, since protobuf builders reject a null string. An unset
        // anchor goes out as 0.
        builder.setKeyWord(keyWord);
        builder.setAnchor(anchor);

        return builder.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(35)
                .setUserId(Profile.getUserId(SollaNorApplication.App))
                .setToken(Profile.getToken())
                .setGuid(Profile.getGUID(SollaNorApplication.App));
    }

}
