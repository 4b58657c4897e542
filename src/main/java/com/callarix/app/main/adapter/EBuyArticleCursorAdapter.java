/*
 * Binds article rows from a cursor into a list, showing each article's author portrait, first
 * picture, rating or view count, and a title and description that depend on whether the article
 * type is 1 or another value. newView inflates a row and caches its child views in a ViewHolder
 * stored as the row's tag. bindView reads that holder, turns the cursor row into an Article and
 * fills the row. getView wraps the base flow so only the first row shows a top divider. When
 * delete is enabled, a confirmed tap sends a delete request and reloads the hosting list fragment
 * once the adapter is empty.
 */
package com.callarix.app.main.adapter;

import android.content.Context;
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
import com.callarix.app.main.ArticleDetailActivity;
import com.callarix.app.main.fragment.BaseArticleListFragment;
import com.callarix.app.widget.dialog.DialogUtil;
import com.callarix.app.widget.imageview.ActiveImageView;
import com.callarix.app.widget.picker.util.TextUtil;
import com.callarix.app.widget.portaitview.PortraitView;
import com.callarix.model.Article;
import com.callarix.model.ArticleUtils;
import com.callarix.model.PBConvertUtils;
import com.callarix.net.request.article.DelArticleRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;

import java.util.List;

public class EBuyArticleCursorAdapter extends BaseArticleCursorAdapter {

    /**
     * Activity used to launch the detail screen, show dialogs, build the delete request and look
     * up the list fragment; it must be a FragmentActivity because refreshData reaches its support
     * fragment manager.
     */
    protected FragmentActivity mContext;

    /**
     * 10dp converted to pixels for this screen's density, computed once in the constructor.
     */
    private final int dp_10;

    public EBuyArticleCursorAdapter(FragmentActivity context) {
        // Starts with no cursor; rows appear only after a cursor is handed to the base adapter.
        super(context, null, 0);
        this.mContext = context;
        dp_10 = PublicUtil.dip2px(mContext, 10);
    }

    /**
     * With a usable cursor, the base adapter creates or recycles the row and binds it, then the
     * divider is set. Rows are recycled, so the divider must be set both ways: shown for row 0 and
     * hidden for every other row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        if (isCursorValid()) {
            v = super.getView(position, convertView, parent);
            ViewHolder holder = (ViewHolder) v.getTag();
            // 添加分割线
            if (position == 0) {
                holder.dividerTop.setVisibility(View.VISIBLE);
            } else {
                holder.dividerTop.setVisibility(View.GONE);
            }
        } else {
            // Without a valid cursor, a bare row that has not been bound is returned, reusing
            // convertView when one is given.
            if (convertView == null) {
                v = newView(mContext, getCursor(), parent);
            } else {
                v = convertView;
            }
        }
        return v;
    }

    /**
     * Fills a row made by newView; the row's tag must be a ViewHolder, so views created elsewhere
     * cannot be bound here.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // Article for the current cursor row; the click listener captures this final instance so
        // each row opens its own article.
        final Article article = ArticleUtils.getArticleSimpleFromCursor(cursor);

        // 头像
        holder.portraitView.setPortrait(article.userId, PublicUtil.convertUrl(article.userPicUrl),
                article.userLevel, article.userIsVerify);

        // 评分、观看数
        if (article.starLevel <= 0) {
            // A star level of zero or less hides the rating, the view count and the delete button
            // together, so unrated articles never offer deletion in this list.
            holder.ratingbar.setVisibility(View.GONE);
            holder.glanceCountView.setVisibility(View.GONE);
            holder.deleteBtn.setVisibility(View.GONE);
        } else {
            holder.ratingbar.setVisibility(View.VISIBLE);
            holder.ratingbar.setRating(article.starLevel);

            // showDeleteBtn comes from the base adapter; when set, the delete icon takes the place
            // of the view count, and setDeleteClickListener makes the button visible.
            if (showDeleteBtn) {
                setDeleteClickListener(holder, article);
                holder.glanceCountView.setVisibility(View.GONE);
            } else {
                holder.deleteBtn.setVisibility(View.GONE);
                holder.glanceCountView.setVisibility(View.VISIBLE);
                holder.glanceCountView.setText(article.glanceCount + "");
            }
        }

        // 食物Logo
        String foodLogo = getFoodLogo(article);

        // The keyed tag keeps the logo URL and the plain tag records the cursor position, e.g.
        // "position:3" for the fourth row; both are replaced on every bind as rows are recycled.
        holder.mImageView.setTag(R.id.image_tag, foodLogo);
        holder.mImageView.setTag("position:" + cursor.getPosition());
        holder.mImageView.setImageURI(Uri.parse(foodLogo));

        // Type 1 uses the e-buy title and description; every other type value goes to the
        // restaurant layout.
        if (article.arType == 1) {
            showEBuyInfo(holder, article);
        } else {
            showRestaurantInfo(holder, article);
        }

        // 绑定点击监听事件

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArticleDetailActivity.launch(mContext, article.articleId, article.arType,
                        false);
                // Called right after the launch so the slide-from-right animations apply to that
                // transition.
                mContext.overridePendingTransition(R.anim.activity_enter_push_fromright,
                        R.anim.activity_exit_push_fromright);
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so layout params on the layout root are not applied; the list
        // supplies its own.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.adapter_ebuy_article_list, null);
        ViewHolder holder = new ViewHolder();
        holder.dividerTop = view.findViewById(R.id.dividerTop);
        holder.mImageView = (ActiveImageView) view.findViewById(R.id.article_tv_photo);
        holder.portraitView = (PortraitView) view.findViewById(R.id.head_rl);
        holder.typeView = (ImageView) view.findViewById(R.id.type);
        holder.titleView = (TextView) view.findViewById(R.id.article_title);
        holder.descView = (TextView) view.findViewById(R.id.desc);
        holder.ratingbar = (RatingBar) view.findViewById(R.id.ratingbar);
        holder.glanceCountView = (TextView) view.findViewById(R.id.glanceCount);
        holder.deleteBtn = (ImageView) view.findViewById(R.id.doDelete_btn);
        // The holder becomes the row's tag, which bindView and getView cast back; a row without it
        // would fail there.
        view.setTag(holder);

        return view;
    }

    /**
     * Returns the converted URL of the article's first picture, or an empty string when the
     * picture list parses to null or to no entries.
     */
    public String getFoodLogo(Article article) {
        String foodLogo = "";
        List<SollanorProto.PicInfo> images = PBConvertUtils.parsePicBytesToPicInfoList(article.picList);
        if (null != images && images.size() != 0) {
            foodLogo = PublicUtil.convertUrl(images.get(0).getUrl());
        }
        return foodLogo;
    }

    /**
     * Tags of the first picture, or null when there are no pictures, so callers must check for
     * null.
     */
    public List<SollanorProto.PicTag> getFoodTags(Article article) {
        List<SollanorProto.PicInfo> images = PBConvertUtils.parsePicBytesToPicInfoList(article.picList);
        if (null != images && images.size() != 0) {
            return images.get(0).getTagsList();
        }
        return null;
    }

    /**
     * Restaurant rows: the type icon is made visible only when showArticleType is set, then the
     * description and title are filled.
     */
    private void showRestaurantInfo(ViewHolder holder, Article article) {
        if (showArticleType) {
            holder.typeView.setVisibility(View.VISIBLE);
        }

        // 描述信息
        setResttInfoDesc(holder.descView, article);

        // 标题
        if (!TextUtils.isEmpty(article.articleName)) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(article.articleName);
        } else if (!TextUtils.isEmpty(article.resttTitle)) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(article.resttTitle);
        } else if (!TextUtils.isEmpty(article.restaurantName)) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(article.restaurantName);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
        // The chain above picks articleName, then resttTitle, then restaurantName; this call then
        // sets text and visibility again, so the row ends up showing what
        // getNormalArticleDisplayTitle returns, or no title when that is empty.
        String title = ArticleUtils.getNormalArticleDisplayTitle(article);
        if (!TextUtil.isEmpty(title)) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(title);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }

    }

    /**
     * E-buy rows never show the type icon; the article text becomes a one-line description cut
     * with an ellipsis at the end, and the food name from ArticleUtils is the title, each hidden
     * when empty.
     */
    private void showEBuyInfo(ViewHolder holder, Article article) {

        holder.typeView.setVisibility(View.GONE);

        // title 描述
        if (TextUtils.isEmpty(article.articleText)) {
            holder.descView.setVisibility(View.GONE);
        } else {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setSingleLine(true);
            holder.descView.setEllipsize(TextUtils.TruncateAt.END);
            holder.descView.setText(article.articleText);
        }

        // 食物名
        String foodName = ArticleUtils.getEBuyFoodName(article);
        if (TextUtils.isEmpty(foodName)) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(foodName);
        }

    }

    /**
     * Restaurant description from PublicUtil.getResttDesc; an empty result hides the view,
     * otherwise it is limited to one line.
     */
    private void setResttInfoDesc(TextView desc, Article article) {
        String descStr = PublicUtil.getResttDesc(mContext, article);
        if (TextUtils.isEmpty(descStr)) {
            desc.setVisibility(View.GONE);
        } else {
            desc.setVisibility(View.VISIBLE);
            desc.setSingleLine();
            desc.setText(descStr);
        }
    }

    /**
     * Shows the gray delete icon in place of the view count and wires its tap to a confirmation
     * dialog with cancel and delete buttons.
     */
    public void setDeleteClickListener(ViewHolder holder, final Article article) {
        holder.deleteBtn.setVisibility(View.VISIBLE);
        holder.glanceCountView.setVisibility(View.GONE);
        holder.deleteBtn.setImageResource(R.drawable.ico_del_gray);
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm listener is registered before the dialog is shown, so it is in place
                // when the user presses the button.
                DialogUtil.setRightButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {
                    @Override
                    public void onClick() {
                        DelArticleRequest request = new DelArticleRequest(mContext,
                                new Response.Listener<SollanorProto.SCDelArticleRet>() {

                                    @Override
                                    public void onResponse(int resultCode, SollanorProto.SCDelArticleRet response) {
                                        // Only result code 0 leads anywhere, and the list is
                                        // reloaded only when the adapter then reports no rows;
                                        // every other code is ignored.
                                        if (resultCode == 0) {
                                            if (getCount() == 0) {
                                                EBuyArticleCursorAdapter.this.refreshData();
                                            }
                                        }
                                    }
                                });

                        request.setArticleId(article.articleId).setArticleType(article.arType);

                        // Sent through the application-wide request queue; the outcome arrives in
                        // the listener above.
                        SollaNorApplication.getRequestQueue().add(request);

                    }
                });
                DialogUtil.showAlertDialog(mContext, R.string.delete_confirm, R.string.cancel,
                        R.string.delete);
            }
        });
    }

    /**
     * Asks the list fragment registered under "tag_article_list" to send its request again; if no
     * fragment has that tag, nothing happens.
     */
    private void refreshData() {
        BaseArticleListFragment fragment = (BaseArticleListFragment) mContext
                .getSupportFragmentManager().findFragmentByTag("tag_article_list");

        if (fragment != null) {
            fragment.sendRequest(0);
        }

    }

    /**
     * Child views of one row, looked up once in newView so binding does not repeat findViewById
     * calls.
     */
    static class ViewHolder {

        View dividerTop;

        TextView titleView;

        TextView descView;

        PortraitView portraitView;

        RatingBar ratingbar;

        TextView glanceCountView;

        ImageView typeView;

        ImageView deleteBtn;

        ActiveImageView mImageView;// 缩略图

    }

}
