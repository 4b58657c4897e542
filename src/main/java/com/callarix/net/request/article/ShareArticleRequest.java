/*
 * Reports a share of an article to the server and caches the user level returned in the reply.
 * Callers must set the article id through the chained setters; the type defaults to 0 and the
 * share status to 1. On a reply, refreshdb updates the user's score and replaces the stored Score
 * row.
 */
package com.callarix.net.request.article;

import android.util.Log;

import com.activeandroid.query.Delete;
import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.model.Score;
import com.callarix.model.UserInfo;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

public class ShareArticleRequest extends PBRequest<SollanorProto.SCArticleShareRet> {
	private final static String TAG = ShareArticleRequest.class.getSimpleName();

	private long articleId;
	private int successStatus;
	private int artType;

	public ShareArticleRequest(Response.Listener<SollanorProto.SCArticleShareRet> listener) {
		super(SollanorProto.SCArticleShareRet.getDefaultInstance(), listener);
		// -1 marks an unset article id, which getRequestBody rejects.
		articleId = -1;
		successStatus = 1;
		artType = 0;
		setRetryPolicy(getRetryPolicy(SollaNorApplication.App));
	}

	@Override
	protected void refreshdb(int statusCode, SollanorMessage.MsgHeader header, SollanorProto.SCArticleShareRet body) {
		UserInfo.updateUserScore(SollaNorApplication.App, body.getSlevel());

		if (body != null && body.getSlevel() != null) {
			// Deletes every Score row first, so at most one row remains, holding the serialized
			// level just received.
			new Delete().from(Score.class).execute();

			Score score = new Score();
			score.data = body.getSlevel().toByteArray();
			score.save();
		}
	}

	@Override
	protected void deliverResponse(int statusCode, SollanorProto.SCArticleShareRet response) {
		super.deliverResponse(statusCode, response);
		// Only logs whether a response body arrived; delivery itself is done by the base class.
		Log.d(TAG, "response == null " + (response == null));
	}

	public ShareArticleRequest setArticleId(long articleId) {
		this.articleId = articleId;
		return this;
	}

	public ShareArticleRequest setArticleType(int artType) {
		this.artType = artType;
		return this;
	}

	public ShareArticleRequest setSuccessStatus(int status) {
		this.successStatus = status;
		return this;
	}

	@Override
	protected byte[] getRequestBody() {
		if (articleId == -1) {
			throw new RuntimeException("please set article id!");
		}
		SollanorProto.CSArticleShare.Builder builder = SollanorProto.CSArticleShare.newBuilder();
		builder.setArticleId(articleId).setArtype(artType).setStatus(successStatus);
		return builder.build().toByteArray();
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		// Command 22, with user id, token and GUID from Profile.
		builder.setCmdId(22).setUserId(Profile.getUserId(SollaNorApplication.App)).setToken(Profile.getToken())
				.setGuid(Profile.getGUID(SollaNorApplication.App));
	}
}
