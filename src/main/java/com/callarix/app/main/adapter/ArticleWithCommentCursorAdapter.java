/*
 * Shows a cursor of articles as cards, each with the author, the first picture with its watermark
 * and tags, a title, liker avatars, a comment preview and topics. The list calls getView, which
 * adds spacing and hands rows to the base CursorAdapter; that base calls newView to inflate and
 * cache a ViewHolder, then bindView to fill it from the current cursor row. Tapping like sends a
 * like request; the button stays disabled until the request answers. Logged-out users get the
 * login screen instead. The "see all comments" label opens the article detail screen.
 */
package com.callarix.app.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.login.OtherLoginActivity;
import com.callarix.app.main.ArticleDetailActivity;
import com.callarix.app.main.fragment.BaseArticleListFragment;
import com.callarix.app.widget.ArticleListCommentsView;
import com.callarix.app.widget.ArticleTopicView;
import com.callarix.app.widget.imageview.ForArticleSquareImageView;
import com.callarix.app.widget.imageview.SquareImageView;
import com.callarix.app.widget.portaitview.LikedAvatarsView;
import com.callarix.app.widget.portaitview.PortraitView;
import com.callarix.app.widget.tags.TagContainerView;
import com.callarix.config.Profile;
import com.callarix.model.Article;
import com.callarix.model.ArticleUtils;
import com.callarix.model.PBConvertUtils;
import com.callarix.net.request.article.SetLikeFlagRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.net.shortconn.SollaNorError;
import com.callarix.pb.SollanorProto;
import com.callarix.util.FrescoUtil;
import com.callarix.util.PublicUtil;

import java.util.List;

public class ArticleWithCommentCursorAdapter extends BaseArticleCursorAdapter {

    /**
     * The adapter uses this as a FragmentActivity for starting activities and finding the list
     * fragment in refreshData.
     */
    protected FragmentActivity mContext;
    private Resources mResources;
    /**
     * Passed to the liked-avatars view on every bind. Setting it to true rebinds all rows at once;
     * setting it to false takes effect only at the next rebind.
     */
    private boolean isLikeLoad = true;

    /**
     * 10dp converted to pixels once, at construction, and reused for row padding.
     */
    private final int dp_10;

    public void setIsLikeLoad(boolean isLoad) {
        isLikeLoad = isLoad;
        if (isLoad)
            notifyDataSetChanged();
    }

    public ArticleWithCommentCursorAdapter(FragmentActivity context) {
        super(context, null, 0);
        this.mContext = context;
        this.mResources = mContext.getResources();
        dp_10 = PublicUtil.dip2px(mContext, 10);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View ret_view;
        if (isCursorValid()) {
            ret_view = super.getView(position, convertView, parent);
            if (position == 0) {
                ret_view.setPadding(0, dp_10, 0, dp_10);
            } else {
                ret_view.setPadding(0, 0, 0, dp_10);
            }
        } else {
            if (convertView == null) {
                ret_view = newView(mContext, getCursor(), parent);
            } else {
                ret_view = convertView;
            }
            if (position == 0) {
                ret_view.setPadding(0, dp_10, 0, dp_10);
            } else {
                ret_view.setPadding(0, 0, 0, dp_10);
            }
        }
        return ret_view;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating with a null parent drops the layout parameters declared on the layout's root
        // element.
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_article_with_comment_list, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.portraitView = (PortraitView) v.findViewById(R.id.head_rl);
        viewHolder.nameView = (TextView) v.findViewById(R.id.article_nickName);
        viewHolder.commentView = (TextView) v.findViewById(R.id.article_comment);
        viewHolder.mImageView = (ForArticleSquareImageView) v.findViewById(R.id.article_tv_photo);
        viewHolder.mTagContainerView = (TagContainerView) v.findViewById(R.id.tag_container);
        viewHolder.browseCountView = (TextView) v.findViewById(R.id.comment_count);
        viewHolder.locationView = (TextView) v.findViewById(R.id.article_location);
        viewHolder.titleView = (TextView) v.findViewById(R.id.article_title);
        viewHolder.typeView = (ImageView) v.findViewById(R.id.type);
        viewHolder.ratingbar = (RatingBar) v.findViewById(R.id.ratingbar);

        viewHolder.likedAvatarsView = (LikedAvatarsView) v.findViewById(R.id.liked_avatars_view);
        // The comment list is a helper object wrapping a sub-view, not a View itself, so it is
        // built here once per row and kept in the holder.
        viewHolder.commentsListView = new ArticleListCommentsView(mContext,
                v.findViewById(R.id.article_comment_list_view));
        viewHolder.line = v.findViewById(R.id.line);
        viewHolder.line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        viewHolder.watermark = (SquareImageView) v.findViewById(R.id.article_watermark);
        viewHolder.see_all_comment = (TextView) v.findViewById(R.id.see_all_comment);
        viewHolder.likeBtn = (TextView) v.findViewById(R.id.likeBtn);
        viewHolder.articleTopic = (ArticleTopicView) v.findViewById(R.id.article_topics);

        v.setTag(viewHolder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder was set in newView. This adapter builds every row through newView, so the
        // cast holds.
        ViewHolder holder = (ViewHolder) view.getTag();
        Article article = ArticleUtils.getArticleSimpleFromCursor(cursor);
        // The avatar URL goes through convertUrl with the flag true, the same way head pictures
        // are converted in BarrageDataAdapter.
        holder.portraitView.setPortrait(article.userId, PublicUtil.convertUrl(article.userPicUrl, true),
                article.userLevel, article.userIsVerify);
        holder.nameView.setText(article.authorName);

        holder.browseCountView.setText(holder.browseCountView.getResources().getString(
                R.string.article_watch_count_str, article.glanceCount));
        // Empty or null text hides the view, so no blank line is left. Otherwise the text is shown
        // trimmed.
        if (TextUtils.isEmpty(article.articleText)) {
            holder.commentView.setVisibility(View.GONE);
        } else {
            holder.commentView.setVisibility(View.VISIBLE);
            holder.commentView.setText(article.articleText.trim());
        }

        String foodLogo = getFoodLogo(article);
        // The first picture's URL and tags are attached to the image view before loading, and the
        // image view is also passed as the load listener. The tag container is emptied first, so a
        // recycled row does not keep the previous article's tags.
        holder.mImageView.setTag(foodLogo);
        holder.mImageView.setTag(holder.mTagContainerView, getFoodTags(article));
        holder.mTagContainerView.removeTagView();
        FrescoUtil.loadImageIfNeedListener(holder.mImageView, foodLogo, holder.mImageView);

        // When there are no pictures, getWaterMark returns "" and an empty Uri is set.
        holder.watermark.setImageURI(Uri.parse(getWaterMark(article)));

        setLikedAvatarsView(holder.likedAvatarsView, holder.likeBtn, article);

        // arType 1 takes the layout without location or type icon; every other value takes the
        // city-and-title layout.
        if (article.arType == 1) {
            showEBuyInfo(holder, article);
        } else {
            showRestaurantInfo(holder, article);
        }

        // The badge drawable is cleared explicitly in the else branch, because rows are recycled
        // and would otherwise keep the badge.
        if (showEssent && article.isEssent) {
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    mResources.getDrawable(R.drawable.pic_jing),
                    null);
        } else {
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        holder.commentsListView.setListComments(article);

        // The Article object is stored on both buttons, so the shared click listeners know which
        // article was tapped.
        holder.likeBtn.setTag(article);
        holder.likeBtn.setSelected(article.isCurUserLike);
        holder.likeBtn.setText(article.likeCount + " 赞");
        holder.see_all_comment.setText(article.commentCount + " 评论");
        holder.see_all_comment.setTag(article);
        holder.see_all_comment.setOnClickListener(moreCommentListener);

        // The divider is hidden only when there are no likers and no comments, with null arrays
        // counting as empty.
        if ((article.likeUsers == null || article.likeUsers.length == 0)
                && (article.comments == null || article.comments.length == 0)) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        // Topics are stored as serialized bytes and parsed on every bind.
        if (article.topics != null && article.topics.length > 0) {
            holder.articleTopic.setVisibility(View.VISIBLE);
            List<SollanorProto.TopicInfo> topics = PBConvertUtils.parseTopicsFromByte(article.topics);
            holder.articleTopic.setTopics(topics);
        } else {
            holder.articleTopic.setVisibility(View.GONE);
        }
    }

    private void showRestaurantInfo(ViewHolder holder, Article article) {
        // This only ever makes the type icon visible. When the flag is false, the icon keeps
        // whatever visibility it already had.
        if (showArticleType) {
            holder.typeView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(article.cityName)) {
            holder.locationView.setVisibility(View.VISIBLE);
            holder.locationView.setText(article.cityName);
        } else {
            holder.locationView.setVisibility(View.GONE);
        }

        String title = ArticleUtils.getNormalArticleDisplayTitle(article);
        if (!TextUtils.isEmpty(title)) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(title);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
    }

    private void showEBuyInfo(ViewHolder holder, Article article) {
        holder.typeView.setVisibility(View.GONE);
        holder.locationView.setVisibility(View.GONE);
        String foodName = ArticleUtils.getEBuyFoodName(article);
        if (TextUtils.isEmpty(foodName)) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(foodName);
        }
    }

    /**
     * Chooses the like button's listener on every bind from the login state at that moment. If
     * login changes, the choice is refreshed on the next rebind.
     */
    private void setLikedAvatarsView(LikedAvatarsView likedAvatarsView, View likeBtn, Article article) {
        likedAvatarsView.setUserAvatars(article, isLikeLoad);
        if (Profile.isLogin(mContext)) {
            likeBtn.setOnClickListener(likeListener);
        } else {
            likeBtn.setOnClickListener(loginListener);
        }
    }

    private View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mContext.startActivity(new Intent(mContext, OtherLoginActivity.class));
        }
    };

    private View.OnClickListener moreCommentListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A null tag is ignored. The view's context is cast to Activity, which holds because
            // the rows are inflated from the FragmentActivity context.
            Article article = (Article) v.getTag();
            if (article != null) {
                ArticleDetailActivity.launch((Activity) v.getContext(),
                        article.articleId, article.arType, true);
            }
        }
    };

    private View.OnClickListener likeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Article article = (Article) v.getTag();
            // The button is disabled before the request is sent, so repeated taps cannot queue
            // duplicate requests. Both request callbacks enable it again.
            v.setClickable(false);
            sendLikeRequest(article, v);
        }
    };

    /**
     * Looks up the fragment by the tag "tag_article_list" and, if it is attached, calls its
     * sendRequest with 0. A null result means nothing is reloaded.
     */
    private void refreshData() {
        BaseArticleListFragment fragment = (BaseArticleListFragment) mContext
                .getSupportFragmentManager().findFragmentByTag("tag_article_list");
        if (fragment != null) {
            fragment.sendRequest(0);
        }
    }

    /**
     * Each of these three helpers parses picList again and uses only the first picture. With no
     * pictures, this one returns "".
     */
    public String getFoodLogo(Article article) {
        List<SollanorProto.PicInfo> piclist = PBConvertUtils.parsePicBytesToPicInfoList(article.picList);
        if (piclist != null && piclist.size() != 0) {
            String url = piclist.get(0).getUrl();
            url = PublicUtil.convertUrl(url);
            return url;
        }
        return "";
    }

    public String getWaterMark(Article article) {
        List<SollanorProto.PicInfo> piclist = PBConvertUtils.parsePicBytesToPicInfoList(article.picList);
        if (piclist != null && piclist.size() != 0) {
            String url = piclist.get(0).getWaterMarkUrl();
            url = PublicUtil.convertUrl(url);
            return url;
        }
        return "";
    }

    /**
     * Returns null when there are no pictures, not an empty list.
     */
    public List<SollanorProto.PicTag> getFoodTags(Article article) {
        List<SollanorProto.PicInfo> piclist = PBConvertUtils.parsePicBytesToPicInfoList(article.picList);
        if (piclist != null && piclist.size() != 0) {
            return piclist.get(0).getTagsList();
        }
        return null;
    }

    /**
     * The request goes on the application-wide queue. On success (code 0), the list is reloaded
     * only when the adapter holds exactly one row. In every other case the rows are left as they
     * are here.
     */
    private void sendLikeRequest(final Article article, final View doLikeBtn) {
        SetLikeFlagRequest request = new SetLikeFlagRequest(mContext, article,
                new Response.Listener<Object>() {

                    @Override
                    public void onResponse(int code, Object response) {
                        doLikeBtn.setClickable(true);
                        if (code == 0 && getCount() == 1) {
                            refreshData();
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onError(SollaNorError error) {
                        doLikeBtn.setClickable(true);
                    }
                });
        SollaNorApplication.getRequestQueue().add(request);
    }

    /**
     * View holder for the views.
     */
    static class ViewHolder {
        PortraitView portraitView;
        TextView nameView;
        TextView commentView;
        TextView browseCountView;

        ForArticleSquareImageView mImageView;
        TagContainerView mTagContainerView;

        TextView locationView;
        TextView titleView;
        ImageView typeView;
        RatingBar ratingbar;

        // 点赞头像
        LikedAvatarsView likedAvatarsView;
        // 评论列表
        ArticleListCommentsView commentsListView;

        // 中间的线，可能会有，可能会没有
        View line;
        // 水印
        SquareImageView watermark;
        // 所有评论
        TextView see_all_comment;
        // 点赞按钮
        TextView likeBtn;
        ArticleTopicView articleTopic;
    }
}
