/*
 * Holds the steps shared by the login and bind requests after a successful response. refreshToken
 * writes the token, current user id and logged-in flag to Profile, then registers push and
 * tracking for the user. doExtra updates the score, initializes the picture-cloud signature and
 * queues a restaurant-tag fetch if none is stored. doRefreshdb runs refreshToken, a
 * follow-relation update and doExtra, in that order.
 */
package com.callarix.net.request.user;

import com.callarix.app.AppInitUtil;
import com.callarix.app.SollaNorApplication;
import com.callarix.config.GPSUtil;
import com.callarix.config.Profile;
import com.callarix.model.Follow;
import com.callarix.model.RelationUtil;
import com.callarix.model.TagsForRestt;
import com.callarix.model.UserInfo;
import com.callarix.net.request.restaurant.GetUserResttTag;
import com.callarix.pb.SollanorProto;
import com.callarix.xgpush.XGPushUtil;
import com.zxinsight.TrackAgent;

public final class LoginHandler {

    public static void doRefreshdb(long userId, String token, SollanorProto.ScoreLevel slevel) {
        // The token and user id are stored first, so the relation request that follows is built
        // for the new user.
        refreshToken(userId, token);
        RelationUtil.sendGetRelationUpdateRequest(SollaNorApplication.App,
                userId, Follow.TYPE);
        doExtra(userId, slevel);
    }

    public static void refreshToken(long userId, String token) {
        // Holding the Profile class lock keeps the Profile writes together, and LogOutRequest
        // takes the same lock.
        synchronized (Profile.class) {
            Profile.setToken(token);
            Profile.setCurUserId(SollaNorApplication.App, userId);
            Profile.toggleLoginStatus(SollaNorApplication.App, true);
            XGPushUtil.registerPushForUser();
            doMagicWindow(userId);
        }
    }

    public static void doExtra(long userId, SollanorProto.ScoreLevel slevel) {
        // slevel can be null, because BindMobileRequest passes null.
        UserInfo.updateUserScore(SollaNorApplication.App, slevel);
        AppInitUtil.initializeTencentPicCloundSign();

        // The tag request is queued only when no tags are stored for this user, so repeated logins
        // do not fetch them again.
        if (!TagsForRestt.hasTagsForUserId(userId)) {
            SollaNorApplication.getRequestQueue().add(new GetUserResttTag());
        }
    }

    public static void doMagicWindow(long userId){
        // The user id and city id are passed to the tracker as decimal strings.
        TrackAgent.currentEvent().setUserProfile(("" + userId));
        TrackAgent.currentEvent().setCityCode((""+GPSUtil.getSelectableCityId(SollaNorApplication.App)));
    }
}
