/*
 * Fetches the aggregate info for one restaurant and saves it through ResttAggInfoUtils under the
 * logged-in user's id. The body carries the restaurant id and, when a position is known, the
 * device's latitude and longitude.
 */
package com.callarix.net.request.restaurant;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.GPSUtil;
import com.callarix.config.Profile;
import com.callarix.model.restaurant.ResttAggInfoUtils;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

public class GetResttInfoRequest extends PBRequest<SollanorProto.SCGetResttAggregateRet> {
	private long resttId;

	public GetResttInfoRequest(long resttId,
			Response.Listener<SollanorProto.SCGetResttAggregateRet> listener) {
		super(SollanorProto.SCGetResttAggregateRet.getDefaultInstance(), listener);
		this.resttId = resttId;
	}

	@Override
	protected byte[] getRequestBody() {
		SollanorProto.CSGetResttAggregate.Builder request = SollanorProto.CSGetResttAggregate.newBuilder();
		request.setResttid(resttId);
		double lat = GPSUtil.getLat(SollaNorApplication.App);
		double lng = GPSUtil.getLng(SollaNorApplication.App);
		// A zero in either coordinate counts as no position, so pos is left unset. For example,
		// lat 31.2 with lng 0 sends no position at all.
		if (lat != 0 && lng != 0) {
			SollanorProto.GeoPosition.Builder geo = SollanorProto.GeoPosition.newBuilder();
			geo.setLat(lat);
			geo.setLon(lng);
			request.setPos(geo);
		}
		return request.build().toByteArray();
	}

	@Override
	protected void refreshdb(int resultCode, SollanorMessage.MsgHeader header,
			SollanorProto.SCGetResttAggregateRet body) {
		super.refreshdb(resultCode, header, body);
		// No result code is checked; the aggregate from the body is saved whenever refreshdb runs,
		// and the user id is read at that moment.
		ResttAggInfoUtils.saveResttAggInfo(SollaNorApplication.App,
				body.getResttai(),Profile.getUserId(SollaNorApplication.App));
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		builder.setCmdId(26)
		.setUserId(Profile.getUserId(SollaNorApplication.App))
		.setToken(Profile.getToken())
		.setGuid(Profile.getGUID(SollaNorApplication.App));
	}

}
