/*
 * Fetches a page of articles for a SearchFilter under command 11 and mirrors the result into the
 * local article cache. setSearchFilter picks the target user and derives the cache key held in
 * type from the filter's type code. setAnchor sets the page position, and both must be set before
 * the body is built. On the first page (anchor 0), refreshdb collects the cached articles under
 * that key for deletion and updates stored counts or posts an event. It then saves the new list
 * and deletes the old entries last.
 */
package com.callarix.net.request.article;

import android.content.Context;

import com.callarix.config.Profile;
import com.callarix.event.RefreshRestInfoEvent;
import com.callarix.model.Article;
import com.callarix.model.ArticleUtils;
import com.callarix.model.UserInfo;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;
import com.callarix.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class GetArticleListRequest extends PBRequest<SollanorProto.SCGetArticleListRet> {
    private final Context mContext;
    private SollanorProto.SearchFilter mSearchFilter;
    /**
     * -1 means unset, and getRequestBody throws until setAnchor supplies a non-negative value.
     */
    private int anchor = -1;
    private long userId;  // 未指定用户时取登陆用户的userId；对某人的收藏和post, 取某人的userId
    private String type;  // 获取的是post, feed 还是收藏
    private static final String TAG = GetArticleListRequest.class.getSimpleName();

    /**
     * Captured at construction. It is the fallback target user and the owner recorded when
     * articles are saved.
     */
    private long loginUserId;
    public GetArticleListRequest(Context context, Response.Listener<SollanorProto.SCGetArticleListRet> listener) {
        super(SollanorProto.SCGetArticleListRet.getDefaultInstance(), listener);

        this.mContext = context.getApplicationContext();
        loginUserId = Profile.getUserId(mContext);
    }

    public GetArticleListRequest setAnchor(int anchor) {
        this.anchor = anchor;
        return this;
    }

    public GetArticleListRequest setSearchFilter(SollanorProto.SearchFilter filter) {
        this.mSearchFilter = filter;
        // A filter user id of 0 or below falls back to the logged-in user. For example, 0 becomes
        // loginUserId while 42 stays 42.
        userId = filter.getUserId() <= 0 ? loginUserId : filter.getUserId();

        // Maps the type code to a cache key, and codes 5 and 12 append the user id. For example,
        // code 12 for user 42 gives "collection_article_42". Any other code leaves type as it was,
        // which is null if it was never set.
        if (filter.getType() == 11L) {
            type = "recom_article";
        } else if (filter.getType() == 3L) {
            type = "hot_article";
        } else if (filter.getType() == 2L) {
            type = "newest_article";
        } else if (filter.getType() == 7L) {
            // Restaurant lists are keyed by the restaurant id alone, and keyword searches by the
            // keyword itself.
            type = "" + filter.getRestaurantId();
        } else if (filter.getType() == 8L) {
            type = filter.getKeyword();
        } else if (filter.getType() == 5L) {
            type = "post_article_" + userId;
        } else if (filter.getType() == 9L) {
            type = "recom_ebuy_article";

        } else if (filter.getType() == 10L){
            type = "follow_article";
        } else if (filter.getType() == 12L) {
            type = "collection_article_" + userId;
        }
        return this;
    }

    @Override
    protected void refreshdb(int cmdid, SollanorMessage.MsgHeader head, SollanorProto.SCGetArticleListRet body) {
        List<Article> deleteList = null;
        // Only the first page replaces cached entries. Later pages only add to them.
        if (anchor == 0) {
            List<SollanorProto.ArticleInfo> info = body.getArticleListList();
            if (info != null && info.size() != 0) {
                if ("recom_article".equals(type)) {
                    for (SollanorProto.ArticleInfo aticle : info)
                        LogUtil.w(TAG, " type = " + type + " articleId = " +
                                       aticle.getArticleId() + " artType:" +
                                       aticle.getArtype());

                }
            } else {
                LogUtil.w(TAG, "type = " +type + ", userId =" + userId + ", info == null || info.size() == 0");
            }
            if ((info != null && info.size() >= 0)
                || type.startsWith("collection_article")
                || type.startsWith("post_article")
                || type.equals("follow_article")) {
                // The old entries are only collected here. They are deleted at the end of this
                // method, after the new list is saved.
                deleteList = ArticleUtils.deleteArticleType(mContext, userId, type, null, null);
            }
            // The server's total count refreshes the stored user count for collection and post
            // lists. Restaurant lists report it through RefreshRestInfoEvent.
            int count = body.getAllArticleCount();
            if (mSearchFilter.getType() == 12L) {
                UserInfo.updateFieldByUserId(userId, "collection_count", count + "");
            } else if (mSearchFilter.getType() == 5L) {
                UserInfo.updateFieldByUserId(userId, "post_count", count + "");
            } else if (mSearchFilter.getType() == 7L) {
                EventBus.getDefault().post(new RefreshRestInfoEvent(mSearchFilter.getRestaurantId(), count));
            }
        }

        // Saving runs for every page. deleteArticleIfNeed receives null on any page past the
        // first.
        ArticleUtils.saveArticleInfoList(mContext, body.getArticleListList(), loginUserId, type);
        ArticleUtils.deleteArticleIfNeed(deleteList);
    }

    @Override
    protected byte[] getRequestBody() {
        // Both parameters are required, so building before setSearchFilter or setAnchor throws.
        if (mSearchFilter == null || anchor < 0) {
            throw new RuntimeException("please set params!");
        }

        SollanorProto.CSGetArticleList.Builder builder = SollanorProto.CSGetArticleList.newBuilder()
                .setAnchor(anchor)
                .setFilter(mSearchFilter);

        return builder.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder head) {
        head.setCmdId(11)
            .setUserId(Profile.getUserId(mContext))
            .setToken(Profile.getToken())
            .setGuid(Profile.getGUID(mContext));
        // Logs the cache key, target user, anchor and filter position, so mSearchFilter must
        // already be set when the header is built.
        LogUtil.d("GetArticleList", "[type=" + type + ",userId=" + userId + ",anchor=" + anchor + ",cityId=" + mSearchFilter.getPos().getCityId() +
                    ",lng=" + mSearchFilter.getPos().getLon() +
                    ",lat=" + mSearchFilter.getPos().getLat() + "]");
    }
}
