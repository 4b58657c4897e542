/*
 * Article list for one restaurant inside a RestaurantActivity, built from search type 7 with the
 * restaurant id, with local rows keyed by that id as text. The id, name, address, picture URL and
 * article count come from arguments and fill a header with picture, name, address and count.
 * Pulling down stretches the picture from its 200 dp default up to the screen width, then animates
 * it back on release. Scrolling past the header reports a 0 to 1 fraction to the activity.
 * RefreshRestInfoEvent updates the count when the ids match. The activity's loading dialog is
 * cancelled on view creation and again after each article refresh.
 */
package com.callarix.app.main.fragment;

import android.animation.ValueAnimator;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.main.RestaurantActivity;
import com.callarix.config.Constants;
import com.callarix.config.Profile;
import com.callarix.event.RefreshRestInfoEvent;
import com.callarix.model.ArticleUtils;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class ArticlesByRestaurantFragment extends BaseArticleListFragment {
    private static final String  ARTICLE_COUNT = "article_count";
    private static final String REST_ID = "rest_id";
    private static final String REST_NAME = "rest_name";
    private static final String REST_ADDRESS = "rest_address";
    private static final String REST_PIC_URL = "rest_pic_url";

    private long mRestId;
    private String mRestName;
    private String mRestAddress;
    private String mRestPicUrl;
    private int mArticleCount;

    private int headerDefaultHeight;

    private View mHeaderView;
    private SimpleDraweeView mRestPicView;
    private TextView mNameView;
    private TextView mAddressView;
    private TextView mCountView;


    public static ArticlesByRestaurantFragment newInstance(long restId, String restName, String restAddress, String restPicUrl, int articleCount) {
        ArticlesByRestaurantFragment f = new ArticlesByRestaurantFragment();
        Bundle args = new Bundle();
        args.putLong(REST_ID, restId);
        args.putString(REST_PIC_URL, restPicUrl);
        args.putInt(ARTICLE_COUNT, articleCount);
        args.putString(REST_NAME, restName);
        args.putString(REST_ADDRESS, restAddress);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = ArticlesByRestaurantFragment.class.getSimpleName();
        // The application context is stored before super.onCreate. getCursorLoader reads the user
        // id and context from it.
        mContext = getActivity().getApplicationContext();
        mRestId = getArguments().getLong(REST_ID);
        mRestPicUrl = getArguments().getString(REST_PIC_URL);
        // A missing count defaults to -1, which the header then shows as "-1".
        mArticleCount = getArguments().getInt(ARTICLE_COUNT, -1);
        mRestName = getArguments().getString(REST_NAME);
        mRestAddress = getArguments().getString(REST_ADDRESS);
        // Resting picture height that the pull-down stretch starts from and animates back to.
        headerDefaultHeight = PublicUtil.dip2px(getActivity(), 200);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((RestaurantActivity) getActivity()).getLoadingDialog().cancel();
        sendRequest(0);
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super.onCreateView, so mListView and mAdapter already exist.
        addRestaurantHeader();
        return root;
    }

    private void addRestaurantHeader() {
        mHeaderView = getHeaderView();
        // The header is added while no adapter is attached, because older ListView versions reject
        // addHeaderView after setAdapter. The adapter is attached again afterwards.
        mListView.setAdapter(null);
        mListView.getRefreshableView().removeHeaderView(mHeaderView);
        mListView.getRefreshableView().addHeaderView(mHeaderView);
        mListView.setAdapter(mAdapter);
    }

    private View getHeaderView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.header_view_restaurant, null);
        mRestPicView = (SimpleDraweeView) view.findViewById(R.id.image);
        mNameView = ((TextView) view.findViewById(R.id.name));
        mAddressView = (TextView) view.findViewById(R.id.address);
        mCountView = (TextView) view.findViewById(R.id.count);
        // The picture is set only for a non-empty URL. Otherwise the view keeps its layout
        // default.
        if (!TextUtils.isEmpty(mRestPicUrl)) {
            mRestPicView.setImageURI(Uri.parse(mRestPicUrl));
        }
        mNameView.setText(mRestName);
        mAddressView.setText(mRestAddress);
        mCountView.setText(""+mArticleCount);
        return view;
    }

    public void onEventMainThread(RefreshRestInfoEvent event) {
        // Events for other restaurants are ignored. mCountView must exist, so the view has to have
        // been created.
        if (mRestId == event.mRestId) {
            mCountView.setText("" + event.articleCount);
        }
    }

    @Override
    protected int getLoaderId() {
        return AritcleLoaderId.RESTAURANT;
    }

    @Override
    protected boolean needRefreshOnFirstResume() {
        return false;
    }

    @Override
    protected void setMode() {
        super.setMode();
        mListView.setPullDownToStretch(true, new PullToRefreshBase.onPullDownListener() {
            @Override
            public void onPullDown(int newScrollValue) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRestPicView.getLayoutParams();
                // Height grows by the absolute pull distance and is capped at the screen width.
                // For example, 400 px pulled 150 px gives 550, and on a 540 px wide screen that
                // becomes 540.
                params.height = headerDefaultHeight + Math.abs(newScrollValue);
                if (params.height > Constants.ScreenWidth) {
                    params.height = Constants.ScreenWidth;
                }
                mRestPicView.setLayoutParams(params);
            }

            @Override
            public void onPullDownRelease() {
                // Animates linearly over 300 ms from the drawn height back to the default, writing
                // each value into the layout params.
                int height = mRestPicView.getHeight();
                int deafultHeight = headerDefaultHeight;
                ValueAnimator animator = ValueAnimator.ofInt(height, deafultHeight);
                animator.setTarget(mRestPicView);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRestPicView.getLayoutParams();
                        params.height = (Integer) animation.getAnimatedValue();
                        mRestPicView.setLayoutParams(params);
                    }
                });
                animator.setDuration(300L).start();
            }
        });

    }

    @Override
    public void onScrolling(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Computed when the first visible position is 1, and 1 past it. At position 0 the activity
        // keeps the last fraction it was given.
        if (firstVisibleItem == 1) {
            ListView listView = mListView.getRefreshableView();
            int scrollTop = 0;
            // Fade distance is half of 200 dp. With total 200 px, a child top at -60 gives
            // fraction 0.3, and 200 px or more gives 1.
            int total = PublicUtil.dip2px(getActivity(), 200) / 2;
            // An empty list or a missing child leaves scrollTop at 0, so the fraction is 0.
            if (listView.getCount() > 0) {
                // Child 0 is the first visible row. How far its top sits above the list is the
                // scroll amount.
                View v = listView.getChildAt(0);
                if (v == null) {
                    scrollTop = 0;
                } else {
                    scrollTop = Math.abs(v.getTop());
                }
            }
            float fraction = 0;
            if (scrollTop < total) {
                fraction = (float) scrollTop / (float) total;
            } else {
                fraction = 1;
            }
            ((RestaurantActivity) getActivity()).onScrolling(fraction);
        } else if (firstVisibleItem > 1) {
            ((RestaurantActivity) getActivity()).onScrolling(1);
        }
    }

    @Override
    protected void onRefreshArticleFinish() {
        ((RestaurantActivity) getActivity()).getLoadingDialog().cancel();
    }

    @Override
    protected SollanorProto.SearchFilter buildFilter() {
        return super.getSearchBuilder()
                .setType(7L)
                .setRestaurantId(mRestId)
                .build();
    }

    @Override
    protected Loader<Cursor> getCursorLoader() {
        // Local rows are keyed by the restaurant id as decimal text, so 42 becomes "42".
        return ArticleUtils.getCursorLoaderOrderByCreatedTime(mContext, Profile.getUserId(mContext), ""+mRestId);
    }

}
