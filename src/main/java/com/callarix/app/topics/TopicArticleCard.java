/*
 * Card for one topic article showing its first picture, its like count and state, and the
 * creator's nickname and portrait. Tapping the card opens the article, tapping the portrait opens
 * the creator's guest page, and the like icon sends a like-flag request when logged in or opens
 * login otherwise. The on-screen like state changes only through SetLikeFlagEvent from EventBus;
 * the request callbacks only re-enable the icon. The card subscribes in its constructor, so
 * whoever discards it must call unRegisterEvent.
 */
package com.callarix.app.topics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.login.OtherLoginActivity;
import com.callarix.app.main.ArticleDetailActivity;
import com.callarix.app.user.GuestUserCenterActivity;
import com.callarix.app.widget.imageview.CircleImageView;
import com.callarix.app.widget.imageview.SquareImageView;
import com.callarix.config.Profile;
import com.callarix.event.SetLikeFlagEvent;
import com.callarix.model.Article;
import com.callarix.model.ArticleUtils;
import com.callarix.net.request.article.SetLikeFlagRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.net.shortconn.SollaNorError;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;
import com.facebook.common.util.UriUtil;

import de.greenrobot.event.EventBus;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

public class TopicArticleCard extends Card implements Card.OnCardClickListener,
        View.OnClickListener, Response.Listener<Object>, Response.ErrorListener {

    private SollanorProto.TopicArticleInfo mInfo;
    private ImageView likeView;
    private TextView likeCount;
    private TextView nickNameView;
    private CircleImageView portraitView;
    /**
     * Adapter that holds this card; it is notified after a like change so the grid redraws.
     */
    private CardArrayAdapter mAdatper;

    public TopicArticleCard(Context context, CardArrayAdapter adapter, SollanorProto.TopicArticleInfo info) {
        super(context, R.layout.card_topic_article);
        // Registration happens once per card instance; unRegisterEvent is its counterpart.
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.mInfo = info;
        setOnClickListener(this);
        mAdatper = adapter;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        view.setBackgroundResource(R.color.transparent);
        this.getCardView().setBackgroundResource(R.color.transparent);
        SquareImageView imageView = (SquareImageView) view.findViewById(R.id.image);
        // Only the first picture is shown, so the article must have at least one picture or get(0)
        // throws.
        imageView.setImageURI(Uri.parse(PublicUtil.convertUrl(mInfo.getPicListList().get(0).getUrl())));

        likeCount = (TextView) view.findViewById(R.id.like_count);
        likeCount.setText(mInfo.getLikeCount() + "");

        likeView = (ImageView) view.findViewById(R.id.isLiked);
        likeView.setSelected(mInfo.getIsCurUserLike());
        likeView.setOnClickListener(this);
        likeView.setClickable(true);

        nickNameView = (TextView) view.findViewById(R.id.nickname);
        nickNameView.setText(mInfo.getCreator().getNickName());

        portraitView = (CircleImageView) view.findViewById(R.id.portrait);
        // The size argument is 25 dp converted to pixels, e.g. 75 pixels on a screen with density
        // 3.
        portraitView.setImageURI(
                UriUtil.parseUriOrNull(PublicUtil.convertUrl(mInfo.getCreator().getHeadPicUrl(), true)),
                portraitView,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getContext().getResources().getDisplayMetrics())
        );
        portraitView.setOnClickListener(this);
    }

    @Override
    public void onClick(Card card, View view) {
        // The cast requires the card's context to be an Activity; the portrait tap and
        // isNotFinished rely on the same.
        ArticleDetailActivity.launch((Activity) mContext, mInfo.getArticleId(), 0, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == likeView.getId()) {
            if (Profile.isLogin(mContext)) {
                // The icon is made unclickable until the request answers, so a second like request
                // cannot be sent while one is pending.
                likeView.setClickable(false);
                SetLikeFlagRequest request = new SetLikeFlagRequest(
                        mContext.getApplicationContext(), ArticleUtils.topicArticle2Article(mInfo), this, this);

                SollaNorApplication.getRequestQueue().add(request);
            } else {
                mContext.startActivity(new Intent(mContext, OtherLoginActivity.class));
            }
        } else if (v.getId() == R.id.portrait) {
            GuestUserCenterActivity.startGuestUserCenterActivity((Activity) mContext,
                    mInfo.getCreator().getUserid());
        }
    }

    @Override
    public void onResponse(int result, Object response) {
        if (isNotFinished()) {
            likeView.setClickable(true);
        }
    }

    @Override
    public void onError(SollaNorError error) {
        if (isNotFinished()) {
            likeView.setClickable(true);
        }
    }

    private boolean isNotFinished() {
        return !((Activity) mContext).isFinishing();
    }
    
    public void unRegisterEvent() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * The method name follows EventBus's convention for delivery on the main thread. Events for
     * other articles, or events whose like flag already matches this card, are ignored.
     */
    public void onEventMainThread(SetLikeFlagEvent event) {
        if (event.mArticle.articleId == mInfo.getArticleId() &&
                event.mArticle.isCurUserLike != mInfo.getIsCurUserLike()) {
            setLikeViewStatus(event.mArticle);
        }
    }

    private void setLikeViewStatus(Article article) {
        // likeView and likeCount are set only once setupInnerViewElements has run, so an event
        // that arrives before binding changes nothing, not even mInfo.
        if (isNotFinished() && likeView != null && likeCount != null) {
            likeView.setSelected(article.isCurUserLike);
            // mInfo is rebuilt with the new count and flag so that a rebind shows the new state
            // and the next like request is built from it.
            mInfo = SollanorProto.TopicArticleInfo.newBuilder(mInfo)
                            .setLikeCount(article.likeCount)
                            .setIsCurUserLike(article.isCurUserLike).build();

            likeCount.setText(mInfo.getLikeCount() + "");
            mAdatper.notifyDataSetChanged();
        }
    }
}
