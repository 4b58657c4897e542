/*
 * Fetches the recommended feed page after mAnchor for the selected city and stores its article
 * items in the local article cache under the "recom_article" type. Callers set the anchor with
 * setAnchor before the request is sent; otherwise -1 is sent. refreshdb keeps only entries whose
 * data type is 1 and that carry an article, then hands them to ArticleUtils as one list.
 */
package com.callarix.net.request.subjects;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.GPSUtil;
import com.callarix.config.Profile;
import com.callarix.model.ArticleUtils;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;
import com.callarix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class GetRecommentListRequest extends
		PBRequest<SollanorProto.SCGetRecommentListRet> {
	private final static String TAG = GetRecommentListRequest.class
			.getSimpleName();

	/**
	 * Anchor of the last item already loaded; stays -1 unless setAnchor is called.
	 */
	private int mAnchor = -1;// 最后一条tag
	/**
	 * Cache type under which saved articles are grouped; it also appears in the log output.
	 */
	private String type = "recom_article";

	public GetRecommentListRequest(
			Response.Listener<SollanorProto.SCGetRecommentListRet> listener) {
		super(SollanorProto.SCGetRecommentListRet.getDefaultInstance(), listener);

	}

	public void setAnchor(int anchor) {
		this.mAnchor = anchor;
	}

	@Override
	protected void refreshdb(int state, SollanorMessage.MsgHeader rspHeader,
			SollanorProto.SCGetRecommentListRet response) {
		super.refreshdb(state, rspHeader, response);
		long userId = Profile.getUserId(SollaNorApplication.App);
		List<SollanorProto.RecommentData> info = response
				.getRecommentListList();
		// An empty first page is only logged as a warning; the save below still runs, with an
		// empty list.
		if (mAnchor == 0 && (info == null || info.size() == 0)) {
			LogUtil.w(TAG, "type = " + type + ", userId =" + userId
					+ ", info == null || info.size() == 0");
		}
		ArrayList<SollanorProto.ArticleInfo> infos = new ArrayList<SollanorProto.ArticleInfo>();
		for (SollanorProto.RecommentData p : info) {
			LogUtil.w(TAG, " DataType:" + p.getDataType());
			// Entries of any other data type, or type 1 without an article set, are dropped; for
			// example entries of types 1, 2, 1 where only the first has an article yield a
			// one-element list.
			if (p.getDataType() == 1) { // 只处理Article的数据
				if (p.hasArticle()) {
					infos.add(p.getArticle());
				}
			}
		}
		ArticleUtils.saveArticleInfoList(SollaNorApplication.App, infos, userId, type);
	}

	@Override
	protected byte[] getRequestBody() {
		SollanorProto.CSGetRecommentList.Builder builder = SollanorProto.CSGetRecommentList
				.newBuilder();
		builder.setAnchor(mAnchor);
		// The city id is read from GPSUtil when the body is built, not when the request object is
		// created.
		builder.setCityID(GPSUtil.getSelectableCityId(SollaNorApplication.App));
		return builder.build().toByteArray();
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		builder.setCmdId(42)
				.setUserId(Profile.getUserId(SollaNorApplication.App))
				.setToken(Profile.getToken()).setGuid(Profile.getGUID(SollaNorApplication.App));
	}
}
