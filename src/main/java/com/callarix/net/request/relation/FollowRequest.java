/*
 * Follows or unfollows a user on the server with command 401 and, on status 0, adjusts the local
 * database before the listener is called with the status and a null payload. A follow raises both
 * attention counters and asks RelationUtil to refresh the follow list. An unfollow lowers the
 * counters, deletes the follow row and that user's follow-article rows in one transaction, then
 * posts a FollowStatusChangeEvent. This database work runs in parseNetworkResponse under a lock on
 * the class.
 */
package com.callarix.net.request.relation;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Update;
import com.callarix.app.SollaNorApplication;
import com.callarix.config.GPSUtil;
import com.callarix.config.Profile;
import com.callarix.event.FollowStatusChangeEvent;
import com.callarix.model.ArticleType;
import com.callarix.model.ArticleUtils;
import com.callarix.model.Follow;
import com.callarix.model.RelationUtil;
import com.callarix.model.UserInfo;
import com.callarix.net.request.article.GetArticleListRequest;
import com.callarix.net.shortconn.NetworkResponse;
import com.callarix.net.shortconn.Request;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

import de.greenrobot.event.EventBus;

public class FollowRequest extends Request<Object> {
    private static final String TAG = FollowRequest.class.getSimpleName() ;
    /**
     * Sent as the op field; locally, any type other than TYPE_FOLLOW is treated as an unfollow.
     */
    public static final int TYPE_FOLLOW = 1;
    public static final int TYPE_UNFOLLOW = 2;
    private Context mContext;
    private long userId;
    private int type;
    private Response.Listener<Object> listener;
    /**
     * Read once at construction, so counters change for whoever was logged in when the request was
     * built, while the header reads the profile again at send time.
     */
    private long loginUserid;

    /**
     * @param userId
     *            要被关注或取消关注的用户
     */
    public FollowRequest(Context context, long userId, int type,
            Response.Listener<Object> listener) {
        super(null);
        mContext = context.getApplicationContext();
        this.userId = userId;
        this.type = type;
        this.listener = listener;
        loginUserid = Profile.getUserId(context);
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        if (response.statusCode == 0) {
            // The class-wide lock keeps counter updates and deletes from different FollowRequest
            // instances from running at the same time.
            synchronized (FollowRequest.class) {
                if (type == TYPE_FOLLOW) {// 关注
                    updateFollowCount();
                    UserInfo.notifyChange();
                    RelationUtil.sendGetRelationUpdateRequest(mContext,loginUserid,Follow.TYPE);
                } else {// 取消关注
                    delFollowRecord(mContext, userId);
                    EventBus.getDefault()
                            .post(new FollowStatusChangeEvent());
                }
            }
        }
        // Returns success with a null result for every status, so callers must check the status
        // code.
        return Response.success(response.statusCode, null, null);
    }

    /**
     * Queues an article list request from anchor 0 with filter type 10, placed at the device's
     * current coordinates and selected city.
     */
    private void sendFollowArticleRequest() {
        GetArticleListRequest mGetArticleListRequest = new GetArticleListRequest(
                mContext, null);
        SollanorProto.SearchFilter.Builder filterBuilder = SollanorProto.SearchFilter.newBuilder();
        SollanorProto.GeoPosition.Builder geoBuilder = SollanorProto.GeoPosition.newBuilder();
        geoBuilder.setLon(GPSUtil.getLng(mContext));
        geoBuilder.setLat(GPSUtil.getLat(mContext));
        geoBuilder.setCityId(GPSUtil.getSelectableCityId(mContext));
        filterBuilder.setPos(geoBuilder);
        filterBuilder.setType(10L);
        mGetArticleListRequest.setAnchor(0).setSearchFilter(
                filterBuilder.build());
        SollaNorApplication.getRequestQueue().add(mGetArticleListRequest);
    }

    @Override
    protected void deliverResponse(int statusCode, Object response) {
        if (listener != null) {
            listener.onResponse(statusCode, response);
        }
    }

    @Override
    protected byte[] getRequestBody() {
        return SollanorProto.CSAttentionOP.newBuilder().setUserid(userId).setOp(type)
                .build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(401).setGuid(Profile.getGUID(mContext))
                .setToken(Profile.getToken())
                .setUserId(Profile.getUserId(mContext));
    }

    /**
     * The counter change and both deletes share one transaction; if any step throws,
     * endTransaction in finally runs without setTransactionSuccessful and the changes are rolled
     * back.
     */
    public void delFollowRecord(Context context, long userId) {
        ActiveAndroid.beginTransaction();
        try {
            updateFollowCount();
            // 把uid为userId从follow表中删除，也就是取消关注的意思
            new Delete().from(Follow.class)
                    .where("master_user_id=" + Profile.getUserId(context)
                            + " and " + 
                            "user_id=" + userId).execute();
            // 删除属于文章流中uid为userId用户发的“关注文章文章”
            new Delete().from(ArticleType.class)
                    .where("publisher_id = " +
                            userId + 
                            " and " + 
                            "type = 'follow_article'").execute();
            ActiveAndroid.setTransactionSuccessful();
            // These notifications fire before endTransaction commits.
            ArticleUtils.notifyChanged();
            UserInfo.notifyChange();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Changes the login user's attention_count and the target's beattention_count by +1 for a
     * follow and -1 otherwise; e.g. counts 3 and 7 become 4 and 8 on a follow.
     */
    public void updateFollowCount() {
        String set;
        if (type == FollowRequest.TYPE_FOLLOW) {
            set = "attention_count=attention_count+1";
        } else {
            set = "attention_count=attention_count-1";
        }
        // The arithmetic runs inside the SQL update, so no stored value is read into Java first.
        new Update(UserInfo.class)
                .set(set)
                .where("user_id="
                        + loginUserid)
                .execute();
        if (type == FollowRequest.TYPE_FOLLOW) {
            set = "beattention_count=beattention_count+1";
        } else {
            set = "beattention_count=beattention_count-1";
        }
        new Update(UserInfo.class).set(set).where("user_id=" + userId).execute();
    }
}
