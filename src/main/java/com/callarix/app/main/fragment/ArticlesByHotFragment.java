/*
 * Hot article list built from search type 3 and local rows under "hot_article", with two card
 * headers above the articles. The first header holds a MagicWindowCard whose auto-scroll pager
 * runs only while the list rests at its top. The second holds a DarenCard that stays hidden until
 * darenListener receives a successful response, which then shows it through setupHeaderCard. Each
 * refresh reloads the articles and asks both cards to request their data again.
 */
package com.callarix.app.main.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.callarix.R;
import com.callarix.app.main.card.DarenCard;
import com.callarix.app.main.card.MagicWindowCard;
import com.callarix.config.Profile;
import com.callarix.model.ArticleUtils;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;
import com.callarix.report.ReportStatTool;

import it.gmariotti.cardslib.library.view.CardView;

public class ArticlesByHotFragment extends BaseArticleListFragment {

    private CardView mDarenHeaderiew;
    private DarenCard mDarenCard;

    private CardView mMagicWindowHeardView;
    private MagicWindowCard mMagicWindowCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = ArticlesByHotFragment.class.getSimpleName();
        super.onCreate(savedInstanceState);
        ReportStatTool.getInstance(getActivity()).addReportStat(5);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The pager scrolls only when the list is idle with first visible position 0. Touch
        // scrolling, flinging, or any scrolled-down position stops it. This needs addHeader to
        // have created mMagicWindowCard.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0) {
            mMagicWindowCard.startAutoScrollPager();
        } else {
            mMagicWindowCard.stopAutoScrollPager();
        }
    }

    @Override
    protected int getLoaderId() {
        return AritcleLoaderId.HOT;
    }

    @Override
    protected SollanorProto.SearchFilter buildFilter() {
        return super.getSearchBuilder()
                .setType(3L)
                .build();
    }

    @Override
    protected Loader<Cursor> getCursorLoader() {
        return ArticleUtils.getCursorLoaderOrderByCreatedTime(mContext, Profile.getUserId(mContext), "hot_article");
    }

    @Override
    protected void addHeader(ListView listview) {
        super.addHeader(listview);
        // Both headers inflate the same hot_daren_cardview layout, but each gets its own instance.
        mMagicWindowHeardView = (CardView)View.inflate(getContext(), R.layout.hot_daren_cardview, null);
        mMagicWindowCard = new MagicWindowCard(getActivity(), getChildFragmentManager());
        mMagicWindowHeardView.setVisibility(View.VISIBLE);
        listview.addHeaderView(mMagicWindowHeardView);
        mMagicWindowHeardView.setCard(mMagicWindowCard);

        mDarenHeaderiew = (CardView)View.inflate(getContext(), R.layout.hot_daren_cardview, null);
        // Added as a non-selectable header and hidden until setupHeaderCard makes it visible.
        listview.addHeaderView(mDarenHeaderiew, null, false);
        mDarenHeaderiew.setVisibility(View.GONE);
        // darenListener is a field initialiser, so it already holds its listener by the time
        // addHeader runs.
        mDarenCard = new DarenCard(getContext(), darenListener);
    }

    private void setupHeaderCard(){
        // Runs after each successful daren response, so the card is set on the view again each
        // time new users arrive.
        mDarenHeaderiew.setVisibility(View.VISIBLE);
        mDarenHeaderiew.setRecycle(false);
        mDarenHeaderiew.setForceReplaceInnerLayout(true);
        mDarenHeaderiew.setCard(mDarenCard);
        mDarenHeaderiew.requestLayout();
    }


    private Response.Listener<SollanorProto.SCGetRecAttUsersRet> darenListener = new Response.Listener<SollanorProto.SCGetRecAttUsersRet>() {
        @Override
        public void onResponse(int statusCode, SollanorProto.SCGetRecAttUsersRet response) {
            // Responses that arrive after the activity is gone or finishing are dropped, so no
            // view is touched.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            // Only status 0 with a non-null response updates the card. Any other result leaves the
            // header as it was, which is hidden if no success came before.
            if (statusCode == 0) {
                if (mDarenCard != null && response != null) {
                    mDarenCard.setRecUsers(response.getUserlistList());
                    setupHeaderCard();
                }
            }
        }
    };

    @Override
    protected void refreshData() {
        super.refreshData();
        // Uses mDarenCard and mMagicWindowCard, so addHeader must run before the first refresh.
        mDarenCard.requestDaren(darenListener);
        mMagicWindowCard.requestMagicWindows();
    }

}
