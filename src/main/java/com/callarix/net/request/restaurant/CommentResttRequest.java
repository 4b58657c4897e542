/*
 * Posts a star rating and a text review for a restaurant, and splits the reply handling across
 * three overrides. During parsing, status 0 builds a local appraise from the stored user record
 * and posts it on the EventBus. The database step writes the reply's score level to the user. On
 * delivery, status 0 shows a success toast, which includes the score when a body is present, and
 * status 108 shows a forbidden-user toast.
 */
package com.callarix.net.request.restaurant;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.model.UserInfo;
import com.callarix.model.restaurant.RestaurantAppraise;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.NetworkResponse;
import com.callarix.net.shortconn.ParseError;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;

import de.greenrobot.event.EventBus;

public class CommentResttRequest extends PBRequest<SollanorProto.SCCommentResttRet> {
    private long resttId;
    private long userId;
    private String text;
    /**
     * Kept as a float for the local appraise but truncated when sent. For example, 4.5 is sent as
     * 4, while the posted appraise keeps 4.5.
     */
    private float rating;

    public CommentResttRequest(long resttId, long userId, float rating, String text,
        Response.Listener<SollanorProto.SCCommentResttRet> listener) {
        super(SollanorProto.SCCommentResttRet.getDefaultInstance(), listener);
        this.resttId = resttId;
        this.userId = userId;
        this.rating = rating;
        this.text = text;
    }

    @Override
    protected void refreshdb(int resultCode, SollanorMessage.MsgHeader header, SollanorProto.SCCommentResttRet body) {
        super.refreshdb(resultCode, header, body);
        // No result code is checked here, so the level from whatever body arrives is written to
        // the user.
        UserInfo.updateUserScore(SollaNorApplication.App, body.getSlevel());
    }

    @Override
    protected Response<SollanorProto.SCCommentResttRet> parseNetworkResponse(NetworkResponse response) throws ParseError {
        Response<SollanorProto.SCCommentResttRet> rsp = super.parseNetworkResponse(response);
        if (response.statusCode == 0) {
            // Only a successful status produces the local appraise; on failure nothing is posted.
            saveTempAppraise();
        }
        return rsp;
    }

    @Override
    protected void deliverResponse(int resonponseCode, SollanorProto.SCCommentResttRet response) {
        super.deliverResponse(resonponseCode, response);
        if (resonponseCode == 0) {
            // With a body, the toast also shows the returned score level; without one, it shows
            // the plain success text.
            if (response != null) {
                PublicUtil.showScoreToast(SollaNorApplication.App, R.string.comment_success, response.getSlevel());
            } else {
                PublicUtil.showToast(SollaNorApplication.App, R.string.comment_success);
            }
        } else if (resonponseCode == 108) {
            PublicUtil.showToast(SollaNorApplication.App, R.string.user_forbidden);
        }
    }

    private void saveTempAppraise() {
        // Loads the user by the id the caller passed, then copies that user's name, photo,
        // verification, level and total score into the appraise.
        UserInfo loginUser = UserInfo.loadByUserId(userId);
        RestaurantAppraise appraise = new RestaurantAppraise();
        appraise.resttId = resttId;
        appraise.userId = userId;
        appraise.nickName = loginUser.nickname;

        appraise.headerPicUrl = loginUser.photopath;
        appraise.starLevel = rating;
        appraise.text = text;
        // Submit time in whole seconds, taken from the device clock.
        appraise.submitTime = System.currentTimeMillis() / 1000;

        appraise.userIsv = loginUser.isVerify;
        appraise.userLevel = loginUser.level;
        appraise.userScore = loginUser.scoreTotal;
        appraise.contentType = RestaurantAppraise.CONTENT_TYPE_COMMENT;
        // The appraise is only posted as an event; nothing here saves it.
        EventBus.getDefault().post(appraise);
    }

    @Override
    protected byte[] getRequestBody() {
        SollanorProto.CSCommentRestt.Builder request = SollanorProto.CSCommentRestt.newBuilder();
        request.setResttId(resttId);
        request.setUserId(userId);
        request.setText(text);
        // The cast drops the fraction, so any rating below 1 is sent as 0.
        request.setStarLevel((int) rating);
        return request.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(29).setUserId(Profile.getUserId(SollaNorApplication.App))
                .setToken(Profile.getToken()).setGuid(Profile.getGUID(SollaNorApplication.App));
    }

}
