/*
 * Fetches a page of restaurant summaries filtered by type, tag and user, always sending the device
 * position and selected city, and mirrors the page into local storage under a category key. On the
 * first page (anchor 0), the stored entries for the category are deleted before saving, and the
 * deleted list is handed to deleteRestaurantInfoIfNeed afterwards. Setter order matters:
 * setResttType(3) builds the collection key from userId as it stands at that moment, so setUserId
 * should be called first.
 */
package com.callarix.net.request.restaurant;

import android.text.TextUtils;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.GPSUtil;
import com.callarix.config.Profile;
import com.callarix.model.restaurant.RestaurantInfo;
import com.callarix.model.restaurant.ResttAggInfoUtils;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;
import com.callarix.util.LogUtil;

import java.util.List;

public class GetResttListRequest extends PBRequest<SollanorProto.SCGetResttListRet> {

    public static final String TAG = GetResttListRequest.class.getSimpleName();

    private int anchor;

    /**
     * Local storage key for the list, set by setCategory or by setResttType(3); it stays null if
     * neither sets it.
     */
    private String category;

    /**
     * Stays -1 until setUserId is called and is sent as is in the body.
     */
    private long userId = -1;

    // 3:我的收藏
    private int resttType;

    private String tag;

    public GetResttListRequest(Response.Listener<SollanorProto.SCGetResttListRet> listener) {
        super(SollanorProto.SCGetResttListRet.getDefaultInstance(), listener);
    }

    public GetResttListRequest setAnchor(int anchor) {
        this.anchor = anchor;
        return this;
    }

    public GetResttListRequest setResttType(int type) {
        this.resttType = type;
        if (resttType == 3) {
            // For example, userId 42 gives "collection_restt_42", and calling this before
            // setUserId gives "collection_restt_-1".
            this.category = "collection_restt_" + userId;
        }
        return this;
    }

    public GetResttListRequest setUserId(long id) {
        this.userId = id;
        return this;
    }

    /**
     * A null or empty value is ignored. Any other value becomes both the tag sent and the storage
     * key, and it replaces a collection key if called after setResttType(3).
     */
    public GetResttListRequest setCategory(String category) {
        if (!TextUtils.isEmpty(category)) {
            this.tag = category;
            this.category = category;
        }
        return this;
    }

    @Override
    protected void refreshdb(int resultCode, SollanorMessage.MsgHeader header, SollanorProto.SCGetResttListRet body) {
        List<SollanorProto.SCGetResttListRet.SmpRestt> info = body.getResttListList();
        List<RestaurantInfo> oldlist = null;
        if (anchor == 0) {

            if (info == null || info.size() == 0) {
                LogUtil.w(TAG, "category = " + category + ", userId =" + userId + ",tag = " + tag + ", resttType =" + resttType + ", info == null || info.size() == 0");
            }

            // A non-null list, even an empty one, clears the category. A collection category
            // clears even when the list is absent.
            if ((info != null && info.size() >= 0) || category.startsWith("collection_restt")) {
                oldlist = ResttAggInfoUtils.deleteRestaurantInfoType(SollaNorApplication.App, userId, category, null, resttType);
            }
        }
        // Saving runs for every page; oldlist is still null for later pages, so the cleanup call
        // receives null.
        ResttAggInfoUtils.saveSmpResttList(SollaNorApplication.App, info, userId, category, resttType);
        ResttAggInfoUtils.deleteRestaurantInfoIfNeed(oldlist);

    }

    @Override
    protected byte[] getRequestBody() {
        SollanorProto.CSGetResttList.Builder builder = SollanorProto.CSGetResttList.newBuilder().setAnchor(anchor).setType(resttType).setUserId(userId);
        if (!TextUtils.isEmpty(tag)) {
            builder.setTag(tag);
        }
        // The position is sent on every call, even when the stored coordinates are zero.
        SollanorProto.GeoPosition.Builder geoBuilder = SollanorProto.GeoPosition.newBuilder();
        geoBuilder.setLon(GPSUtil.getLng(SollaNorApplication.App));
        geoBuilder.setLat(GPSUtil.getLat(SollaNorApplication.App));
        geoBuilder.setCityId(GPSUtil.getSelectableCityId(SollaNorApplication.App));

        builder.setPos(geoBuilder);

        LogUtil.w(TAG, "lat = " + geoBuilder.getLat() + ", lon =" + geoBuilder.getLon() + ", cityId =" + geoBuilder.getCityId());
        return builder.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(25).setUserId(Profile.getUserId(SollaNorApplication.App))
                .setToken(Profile.getToken()).setGuid(Profile.getGUID(SollaNorApplication.App));
    }

}
