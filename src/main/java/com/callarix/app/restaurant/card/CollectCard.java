/*
 * Shows the users who collected a restaurant as a row of tappable portraits, plus a collect
 * toggle. The constructor converts fixed dp sizes to pixels. setupInnerViewElements looks up the
 * views and then calls bindValue, which decodes the user list from the restaurant's byte field and
 * fills the row. A tap on the toggle is posted as a DoLikeEvent on the default EventBus rather
 * than handled here, and a tap on a portrait opens that user's guest page.
 */
package com.callarix.app.restaurant.card;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.user.GuestUserCenterActivity;
import com.callarix.app.widget.imageview.SmallDraweeView;
import com.callarix.app.widget.portaitview.PortraitUtils;
import com.callarix.event.DoLikeEvent;
import com.callarix.model.PBConvertUtils;
import com.callarix.model.restaurant.RestaurantInfo;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;

import de.greenrobot.event.EventBus;

import it.gmariotti.cardslib.library.internal.Card;

import java.util.List;

public class CollectCard extends Card {

    /**
     * Includes the final summary slot: at most eight plain portraits are shown, and the ninth slot
     * carries the total.
     */
    private int mMaxCount = 9; //最多显示点赞的个数
    private int portraitWidth ;
    private int marginRight ;

    private ImageView mCollectView;
    private LinearLayout mPortraitLayout; //点赞用户的portrait
    private RestaurantInfo mRestaurant;
    private View root ;
    private Activity mActivity;
    /**
     * The Activity is kept apart from the card context because portrait taps start another
     * activity from it.
     */
    public CollectCard(Activity context, RestaurantInfo restaurantInfo) {
        super(context, R.layout.card_collect);
        mActivity = context ;
        mRestaurant = restaurantInfo;
        portraitWidth= PublicUtil.dip2px(context, 28);
        marginRight = PublicUtil.dip2px(getContext(), 6);
    }

    /**
     * Only replaces the stored restaurant; the row shows it the next time setupInnerViewElements
     * runs bindValue.
     */
    public void updateCollectInfo(RestaurantInfo restaurantInfo) {
        mRestaurant = restaurantInfo;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        // Kept so bindValue can hide the whole card; bindValue does nothing while this is still
        // null.
        root =  view;
        mPortraitLayout = (LinearLayout) view.findViewById(R.id.portrait_layout);
        mCollectView = (ImageView)view.findViewById(R.id.collect);
        mCollectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new DoLikeEvent());
            }
        });
        bindValue() ;
    }



    private void bindValue() {
        if (root != null) {
            List<SollanorProto.ResttAggInfo.SmpUser> collectUsers = PBConvertUtils.parseBytesToSmpUserList(mRestaurant.collectUsers);
            // With no collectors the whole card is hidden rather than showing an empty row.
            if (collectUsers == null || collectUsers.size() == 0){
                root.setVisibility(View.GONE);
                return;
            }
            root.setVisibility(View.VISIBLE);
            mCollectView.setSelected(mRestaurant.isCurUserCollect);
            // Cleared first so a repeated setup does not append a second set of portraits.
            mPortraitLayout.removeAllViews();
            if (collectUsers != null) {
                // Example with 12 collectors: indices 0 to 7 become plain portraits, index 8
                // becomes the summary slot, and indices 9 to 11 are never visited. With 5
                // collectors all five are plain and no summary appears.
                for (int i = 0; i < collectUsers.size() && i < mMaxCount; i++) {
                    final SollanorProto.ResttAggInfo.SmpUser user = collectUsers.get(i);

                    if (i < mMaxCount -1) {
                        SmallDraweeView imageView = PortraitUtils.getPortraitView(getContext());

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(portraitWidth, portraitWidth);
                        // Each portrait is a 28 dp square with 6 dp of right margin, both
                        // converted once in the constructor.
                        params.setMargins(0,0,marginRight,0);
                        imageView.setLayoutParams(params);

                        imageView.setImageURI(Uri.parse(PublicUtil.convertUrl(user.getHeaderPicUrl(), true)), imageView, portraitWidth);
                        mPortraitLayout.addView(imageView);
                        // The user is captured as a final variable in each pass, so every listener
                        // opens the guest page of its own portrait's user.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GuestUserCenterActivity.startGuestUserCenterActivity(mActivity, user.getUserId());
                            }
                        });
                    } else {
                        /***
                         * 如果点赞用户达到9个，那么最后一个位置显示总共赞几个
                         */
                        RelativeLayout portraitLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_like_portraits, null);
                        // The summary slot still shows this user's picture, together with the
                        // count, in the inflated layout.
                        SmallDraweeView portraitView = (SmallDraweeView) portraitLayout.findViewById(R.id.portrait);
                        portraitView.setImageURI(Uri.parse(PublicUtil.convertUrl(user.getHeaderPicUrl(), true)), portraitView, portraitWidth);

                        TextView likeCountTV = (TextView) portraitLayout.findViewById(R.id.like_count);
                        // The number comes from the restaurant's totalCollection, not from the
                        // list size, so it may differ from the count of decoded users.
                        likeCountTV.setText("" + mRestaurant.totalCollection);

                        mPortraitLayout.addView(portraitLayout);
                    }
                }

            }
        }
    }

}
