/*
 * Sends a collect or uncollect toggle for one restaurant. When the status is 0, it mirrors the
 * change locally: it sets the restaurant's flag, adjusts the logged-in user's collection count,
 * adds or removes that user in the restaurant's collector data and saves the restaurant through
 * ResttAggInfoUtils. These updates run while the response is parsed, and they are skipped for any
 * nonzero status.
 */
package com.callarix.net.request.restaurant;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.model.UserInfo;
import com.callarix.model.restaurant.RestaurantInfo;
import com.callarix.model.restaurant.ResttAggInfoUtils;
import com.callarix.net.request.NoBodyRequest;
import com.callarix.net.shortconn.NetworkResponse;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

public class CollectRestRequest extends NoBodyRequest {

    /**
     * Changed in place on success, so whoever holds this object sees the new flag.
     */
    private RestaurantInfo resttInfo;
    /**
     * True to collect and false to uncollect; the value is sent as is and copied into the flag on
     * success.
     */
    private boolean isCollect;

    public CollectRestRequest(RestaurantInfo info, boolean isCollect, Response.Listener<Object> listener,
        Response.ErrorListener errorlistener) {
        super(listener, errorlistener);
        this.resttInfo = info;
        this.isCollect = isCollect;
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        Response<Object> resp = super.parseNetworkResponse(response);
        if (response.statusCode == 0) {
            resttInfo.isCurUserCollect = isCollect;
            // The count moves by one per successful call: 4 becomes 5 on collect and 3 on
            // uncollect. A repeated call with the same value moves it again, because the earlier
            // flag is not consulted.
            UserInfo user = UserInfo.loadByUserId(Profile.getUserId(SollaNorApplication.App));
            if (resttInfo.isCurUserCollect) {
                user.collectionCount++;
            } else {
                user.collectionCount--;
            }
            user.save();

            long userId = Profile.getUserId(SollaNorApplication.App);
            if (resttInfo.isCurUserCollect) {
                // The user's photo path is stored together with the id.
                resttInfo.addRestaurantCollect(userId, user.photopath);
            } else {
                resttInfo.removeRestaurantCollect(userId);
            }
            // Persists the updated restaurant, including the new collect flag and collector data.
            ResttAggInfoUtils.setCollect(SollaNorApplication.App, resttInfo);
        }
        return resp;
    }

    @Override
    protected byte[] getRequestBody() {
        SollanorProto.CSCollectRestt.Builder request = SollanorProto.CSCollectRestt.newBuilder();
        request.setResttId(resttInfo.resttId);
        request.setIsCollect(isCollect);
        return request.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(30).setUserId(Profile.getUserId(SollaNorApplication.App))
                .setToken(Profile.getToken()).setGuid(Profile.getGUID(SollaNorApplication.App));
    }

}
