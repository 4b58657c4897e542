/*
 * Binds rows of an article cursor to list items showing the author, rating, text, first picture
 * with its tags, counts, a location or product title, and one action button. newView inflates a
 * row and caches its child views in a ViewHolder, and bindView reads an Article from the current
 * cursor row to fill them. The showDeleteBtn flag decides whether the button deletes the article
 * after confirmation or toggles a like; signed-out users are sent to the login screen instead.
 * Some successful responses ask the fragment tagged tag_article_list to call sendRequest(0) again.
 */
package com.callarix.app.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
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
import com.callarix.app.main.fragment.BaseArticleListFragment;
import com.callarix.app.widget.dialog.DialogUtil;
import com.callarix.app.widget.imageview.ForArticleSquareImageView;
import com.callarix.app.widget.portaitview.PortraitView;
import com.callarix.app.widget.tags.TagContainerView;
import com.callarix.config.Profile;
import com.callarix.model.Article;
import com.callarix.model.ArticleUtils;
import com.callarix.model.PBConvertUtils;
import com.callarix.net.request.article.DelArticleRequest;
import com.callarix.net.request.article.SetLikeFlagRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.net.shortconn.SollaNorError;
import com.callarix.pb.SollanorProto;
import com.callarix.util.FrescoUtil;
import com.callarix.util.PublicUtil;

import java.util.List;

public class ArticleCursorAdapter extends BaseArticleCursorAdapter {
    /**
     * Both flags are read only in bindView, so a change affects only rows bound afterwards.
     */
    private boolean showDeleteBtn = false;
    private boolean showArticleType = false;
    protected FragmentActivity mContext;
    private Resources mResources;
    /**
     * Ten dp converted to pixels once, for row padding.
     */
    private final int dp_10;

    public ArticleCursorAdapter(FragmentActivity context) {
        super(context, null, 0);
        mContext = context;
        mResources = mContext.getResources();
        dp_10 = PublicUtil.dip2px(mContext, 10.0F);
    }

    /**
     * 删除文章的入口
     */
    @Override
    public void showDeleteBtn(boolean show) {
        this.showDeleteBtn = show;
    }

    /**
     * 显示文章类型图标的入口
     */
    @Override
    public void showArticleType(boolean show) {
        this.showArticleType = show;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Padding is reapplied on every call because recycled views keep the padding of their
        // previous position. The first row gets 10 dp above and below, and every later row gets 10
        // dp below only, so the gap between rows stays 10 dp.
        View view = super.getView(position, convertView, parent);
        if (position == 0) {
            view.setPadding(0, dp_10, 0, dp_10);
        } else {
            view.setPadding(0, 0, 0, dp_10);
        }
        return view;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so layout params on the layout's root element are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_article_list, null);
        ViewHolder holder = new ViewHolder();
        holder.portraitView = (PortraitView) view.findViewById(R.id.head_rl);
        holder.nameView = (TextView) view.findViewById(R.id.article_nickName);
        holder.commentView = (TextView) view.findViewById(R.id.article_comment);
        holder.mImageView = (ForArticleSquareImageView) view.findViewById(R.id.article_tv_photo);
        holder.mTagContainerView = (TagContainerView) view.findViewById(R.id.tag_container);
        holder.likeCountView = (TextView) view.findViewById(R.id.like_count);
        holder.browseCountView = (TextView) view.findViewById(R.id.comment_count);
        holder.doLikeView = (ImageView) view.findViewById(R.id.dolike_btn);
        holder.locationView = (TextView) view.findViewById(R.id.article_location);
        holder.titleView = (TextView) view.findViewById(R.id.article_title);
        holder.typeView = (ImageView) view.findViewById(R.id.type);
        holder.ratingbar = (RatingBar) view.findViewById(R.id.ratingbar);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder was attached in newView, so this relies on every row coming from that method.
        ViewHolder holder = (ViewHolder) view.getTag();
        Article article = ArticleUtils.getArticleSimpleFromCursor(cursor);

        holder.portraitView.setPortrait(article.userId.longValue(), PublicUtil.convertUrl(article.userPicUrl,true), article.userLevel, article.userIsVerify);
        holder.nameView.setText(article.authorName);
        // A star level of zero or below hides the rating bar instead of showing empty stars.
        if (article.starLevel <= 0) {
            holder.ratingbar.setVisibility(View.GONE);
        } else {
            holder.ratingbar.setVisibility(View.VISIBLE);
            holder.ratingbar.setRating(article.starLevel);
        }

        if (TextUtils.isEmpty(article.articleText)) {
            holder.commentView.setVisibility(View.GONE);
        } else {
            holder.commentView.setVisibility(View.VISIBLE);
            holder.commentView.setText(article.articleText);
        }

        String url = getFoodLogo(article);
        // The image view keeps the URL as its tag and receives the first picture's tag list. The
        // container is emptied before loading so a recycled row shows no leftover tag views.
        holder.mImageView.setTag(url);
        holder.mImageView.setTag(holder.mTagContainerView, getFoodTags(article));
        holder.mTagContainerView.removeTagView();
        // The image view is also passed as the load listener argument.
        FrescoUtil.loadImageIfNeedListener(holder.mImageView, url, holder.mImageView);

        // Concatenating with an empty string turns the count into text; passing the int directly
        // would call setText(int), which looks up a string resource.
        holder.likeCountView.setText(article.likeCount + "");
        holder.browseCountView.setText(article.glanceCount + "");
        // Both branches replace the click listener, so a recycled button never keeps the previous
        // row's action.
        if (showDeleteBtn) {
            setDeleteClickListener(holder, article);
        } else {
            setLikeClickListener(holder, article);
        }

        // 电商文章显示商品名，其余显示餐厅信息
        if (article.arType == 1) {
            showEBuyInfo(holder, article);
        } else {
            showRestaurantInfo(holder, article);
        }

        // Drawables are cleared in the else branch so a recycled row does not keep the badge.
        if (article.isEssent) {
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, mResources.getDrawable(R.drawable.pic_jing), null);
        } else {
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    private void showRestaurantInfo(ViewHolder holder, Article article) {
        // With the flag set, the type icon is shown; with it unset, the icon's visibility is left
        // as it was.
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

    /**
     * E-buy articles hide the type icon and location and use the product name as the title, hiding
     * the title when the name is empty.
     */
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
     * Reuses the like button with a gray delete icon. The confirm action is registered on
     * DialogUtil before the dialog is shown, so pressing the right-hand button sends a
     * DelArticleRequest with the article's id and type.
     */
    public void setDeleteClickListener(ViewHolder holder, final Article article) {
        holder.doLikeView.setImageResource(R.drawable.ico_del_gray);
        holder.doLikeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtil.setRightButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {
                    @Override
                    public void onClick() {
                        DelArticleRequest delArticleRequest = new DelArticleRequest(mContext,
                                new Response.Listener<SollanorProto.SCDelArticleRet>() {
                                    @Override
                                    public void onResponse(int statusCode, SollanorProto.SCDelArticleRet response) {
                                        // Reloads only when a successful delete finds the adapter
                                        // with no rows at response time.
                                        if (statusCode == 0 && getCount() == 0) {
                                            refreshData();
                                        }
                                    }
                                });
                        delArticleRequest.setArticleId(article.articleId).setArticleType(article.arType);
                        SollaNorApplication.getRequestQueue().add(delArticleRequest);
                    }
                });
                DialogUtil.showAlertDialog(mContext, R.string.delete_confirm, R.string.cancel, R.string.delete);
            }

        });
    }

    /**
     * Looks up the list fragment by tag and does nothing if the activity has none. The cast
     * requires the tagged fragment to be a BaseArticleListFragment.
     */
    private void refreshData() {
        BaseArticleListFragment fragment = (BaseArticleListFragment) mContext.getSupportFragmentManager().findFragmentByTag("tag_article_list");
        if (fragment != null) {
            fragment.sendRequest(0);
        }
    }

    public void setLikeClickListener(final ViewHolder holder, final Article article) {
        // The selected state shows whether the current user has liked this article.
        holder.doLikeView.setSelected(article.isCurUserLike);

        if (Profile.isLogin(mContext)) {
            holder.doLikeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button stays disabled until either listener in sendLikeRequest answers,
                    // so repeated taps cannot send overlapping requests.
                    holder.doLikeView.setClickable(false);
                    sendLikeRequest(article, holder.doLikeView);
                }
            });
        } else {
            // Signed-out users always see the unliked state, and tapping opens the login screen.
            holder.doLikeView.setSelected(false);
            holder.doLikeView.setOnClickListener(loginListener);
        }
    }

    private View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mContext.startActivity(new Intent(mContext, OtherLoginActivity.class));
        }
    };

    /**
     * 获取列表显示图
     */
    public String getFoodLogo(Article article) {
        // Parses the article's serialized picture list and converts the first picture's URL. It
        // returns an empty string when the parsed list is null or empty.
        String foodLogo = "";
        List<SollanorProto.PicInfo> picList = PBConvertUtils.parsePicBytesToPicInfoList(article.picList);
        if (picList != null && picList.size() != 0) {
            foodLogo = PublicUtil.convertUrl(picList.get(0).getUrl());
        }
        return foodLogo;
    }

    /**
     * 获取列表显示的图片的标签
     */
    public List<SollanorProto.PicTag> getFoodTags(Article article) {
        // Returns the first picture's tags, or null when there is no picture.
        List<SollanorProto.PicTag> tags = null;
        List<SollanorProto.PicInfo> picList = PBConvertUtils.parsePicBytesToPicInfoList(article.picList);
        if (picList != null && picList.size() != 0) {
            tags = picList.get(0).getTagsList();
        }

        return tags;
    }

    private void sendLikeRequest(final Article article, final ImageView doLikeBtn) {
        // Both listeners re-enable the button, so it comes back after success or failure alike. A
        // successful response triggers a reload only when the adapter holds exactly one row.
        SetLikeFlagRequest likeRequest = new SetLikeFlagRequest(mContext, article,
                new Response.Listener<Object>() {
                    @Override
                    public void onResponse(int statusCode, Object response) {
                        doLikeBtn.setClickable(true);
                        if (statusCode == 0 && getCount() == 1) {
                            refreshData();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onError(SollaNorError error) {
                        doLikeBtn.setClickable(true);
                    }
                });
        SollaNorApplication.getRequestQueue().add(likeRequest);
    }

    /**
     * Caches the child views of one row so bindView avoids repeated findViewById calls.
     */
    static class ViewHolder {

        PortraitView portraitView;
        TextView nameView;
        TextView commentView;
        ForArticleSquareImageView mImageView;
        TagContainerView mTagContainerView;
        TextView likeCountView;
        TextView browseCountView;
        ImageView doLikeView;
        TextView locationView;
        TextView titleView;
        ImageView typeView;
        RatingBar ratingbar;
    }
}
