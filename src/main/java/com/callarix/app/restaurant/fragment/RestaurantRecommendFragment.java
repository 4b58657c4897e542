/*
 * Shows one restaurant as a list of cards: picture cards and a divider at the top, a collect card,
 * the appraisal and comment cards, and a BeenCard at the end. The appraisal cards are built from a
 * CursorLoader over the local RestaurantAppraise table, filtered by restaurant id, and the list is
 * rebuilt each time a cursor arrives. Network requests through GetResttAppraiseRequest only drive
 * paging: they store the anchor, clear the comment cards on a first page and set hasMore for
 * pull-up loading. A RestaurantAppraise posted on the EventBus inserts a card at once, reloads
 * from the first page and marks the position to scroll to after the next cursor delivery.
 */
package com.callarix.app.restaurant.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.activeandroid.content.ContentProvider;
import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.restaurant.card.BaseAppraiseCard;
import com.callarix.app.restaurant.card.BeenCard;
import com.callarix.app.restaurant.card.CollectCard;
import com.callarix.app.restaurant.card.DividerCard;
import com.callarix.app.restaurant.card.RestaurantAppraiseCard;
import com.callarix.app.restaurant.card.RestaurantCommentCard;
import com.callarix.app.restaurant.card.RestaurantRecommendImageCard;
import com.callarix.app.widget.listview.PullToRefreshCardListView;
import com.callarix.model.PBConvertUtils;
import com.callarix.model.restaurant.RestaurantAppraise;
import com.callarix.model.restaurant.RestaurantInfo;
import com.callarix.model.restaurant.ResttaurantAppraiseUtil;
import com.callarix.net.request.restaurant.GetResttAppraiseRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import de.greenrobot.event.EventBus;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 四種型別的 Cards
 * <p/>
 * Card1: RestaurantRecommendImageCard 餐廳圖片
 * Card2: CollectCard 地址 icon 收藏網友(中間的店舖詳細訊息)
 * Card3: RestaurantComment 評論
 * Card4: RestaurantAppraiseCard 評價文字 icon
 *
 */
public class RestaurantRecommendFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Id of the appraisal CursorLoader, restarted in onCreateView and answered by onCreateLoader.
     */
    private final static int LOADER_APPRAISE = 11;
    private View mRoot;

    private RestaurantInfo mInfo;

    private PullToRefreshCardListView mCardList;
    private CardArrayAdapter mAdapter;

    private long mRestId;

    /**
     * Paging position: 0 asks for the first page, and a successful response replaces it with the
     * anchor for the next page.
     */
    private int mAnchor;
    private boolean hasMore;
    /**
     * Tracks every appraisal and comment card now in the adapter, so they can be removed without
     * touching the picture, divider, collect and been cards.
     */
    private List<Card> appraiseCards;
    private List<Card> picCards;

    private BeenCard beenCard;

    /**
     * WHERE clause for the loader; onCreateView appends the restaurant id once, since the root
     * view and this setup are built only once per instance.
     */
    private String selection = "restt_id = ";

    //网络请求
    private GetResttAppraiseRequest mGetResttAppraiseRequest;

    /**
     * The id is stored under "restId", the key onCreateView reads back.
     */
    public static RestaurantRecommendFragment createInstance(long restId) {
        RestaurantRecommendFragment fr = new RestaurantRecommendFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("restId", restId);

        fr.setArguments(bundle);

        return fr;
    }

    /**
     * Adapter position to select after the next loader delivery; -1 means none, and onLoadFinished
     * resets it to -1 once used.
     */
    private int refreshDefaultPosition = -1;

    /**
     * Only pull-from-end is enabled, so pull-down does nothing; pull-up asks for the next page
     * with the current anchor.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            sendRequest(mAnchor);
        }
    };
    private CollectCard collectCard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view re-creation; a view can have only one parent, so it is
        // detached from the old one, and none of the setup below runs again.
        if (mRoot != null) {
            ViewGroup parent = (ViewGroup) mRoot.getParent();
            if (parent != null) {
                parent.removeView(mRoot);
            }
        } else {
            mRoot = inflater.inflate(R.layout.fragment_restaurant_recommend, container, false);

            mCardList = (PullToRefreshCardListView) mRoot.findViewById(R.id.card_list);
            mCardList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

            List<Card> cards = new ArrayList<>();
            mAdapter = new CardArrayAdapter(getActivity(), cards);
            mCardList.setAdapter(mAdapter);
            mCardList.setOnRefreshListener(refreshListener);

            appraiseCards = new ArrayList<Card>();
            picCards = new ArrayList<Card>();

            Bundle bundle = getArguments();
            if (bundle != null) {
                mRestId = bundle.getLong("restId");

                selection = selection + mRestId;

                // The stored restaurant row supplies the picture bytes, which are parsed into
                // picture cards before the collect card is appended, so the pictures stay above
                // it.
                mInfo = RestaurantInfo.loadByResttId(mRestId);
                setPicInfos(PBConvertUtils.parsePicBytesToPicInfoList(mInfo.picList));

                beenCard = new BeenCard(getActivity());

                addCollectCard(mInfo);

                // The first request uses anchor 0, which also makes its response clear the comment
                // cards.
                sendRequest(0);
            }

            // The guard prevents a second registration, which EventBus rejects.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            // restartLoader drops any earlier loader with this id, so the query uses the selection
            // just completed.
            getActivity().getSupportLoaderManager().restartLoader(LOADER_APPRAISE, null, this);
        }

        return mRoot;
    }

    public void setPicInfos(List<SollanorProto.PicInfo> infos) {
        // Fills the image cards at most once: it returns when the list is not created yet or
        // already holds cards. The cards are inserted at the top of the adapter, and the divider
        // is added only when there is at least one picture.
        if (picCards == null || picCards.size() != 0) {
            return;
        }
        if (infos != null && infos.size() > 0) {
            int count = infos.size();

            for (int index = 0; index < count; index++) {
                SollanorProto.PicInfo pic = infos.get(index);
                RestaurantRecommendImageCard card = new RestaurantRecommendImageCard(getActivity(), pic);
                card.setHasTitle();
                picCards.add(card);
                mAdapter.insert(card, index);
            }
            // 分割線
            DividerCard divider = new DividerCard(getActivity());
            mAdapter.insert(divider, count);

            // 刷新資料
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs collectCard, which exists only after onCreateView has run with arguments.
     */
    public void updateCollectUsers(RestaurantInfo info) {
        mInfo = info;
        collectCard.updateCollectInfo(mInfo);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The card is built from mInfo, which the caller has set, and is appended after any picture
     * cards and divider already present.
     */
    private void addCollectCard(RestaurantInfo info) {
        collectCard = new CollectCard(getActivity(), mInfo);
        if (picCards != null && info.picList != null && info.picList.length > 0) {
            int count = picCards.size();
            count = count + 1;
        }
        mAdapter.add(collectCard);
    }

    /**
     * New pictures appear only if none were shown before, because setPicInfos fills the picture
     * cards at most once.
     */
    public void updateRest(RestaurantInfo info) {
        mInfo = info;
        setPicInfos(PBConvertUtils.parsePicBytesToPicInfoList(mInfo.picList));
    }

    /**
     * True when the first visible row is adapter item 0 and its top is not above the list's top;
     * an empty list, with no child view, also counts as at the top.
     */
    public boolean isListAtTop() {
        int firstVisible = mCardList.getRefreshableView().getFirstVisiblePosition();
        if (firstVisible == 0) {
            View v = mCardList.getRefreshableView().getChildAt(firstVisible);
            if (v == null || v.getTop() >= 0) {
                return true;
            }
        }
        return false;
    }

    public void scrollToTop() {
        mCardList.getRefreshableView().setSelection(0);
    }

    /**
     * The anchor is stored before sending so the listener can tell a first-page response;
     * cancelling the previous request leaves only the newest one to update paging state.
     */
    private void sendRequest(int anchor) {
        this.mAnchor = anchor;
        if (mGetResttAppraiseRequest != null) {
            mGetResttAppraiseRequest.cancel();
        }
        mGetResttAppraiseRequest = new GetResttAppraiseRequest(new AppraisesListResponseListener());
        mGetResttAppraiseRequest.setAnchor(anchor).setResttId(mRestId);
        SollaNorApplication.getRequestQueue().add(mGetResttAppraiseRequest);
    }

    ///////////////////////////////////////////
    //                                      //
    //            事件處理方法               //
    //                                      //
    ///////////////////////////////////////////
    // 收到新的評價時插入卡片並重新請求
    public void onEventMainThread(RestaurantAppraise appraise) {
        BaseAppraiseCard card;
        if (appraise.contentType == RestaurantAppraise.CONTENT_TYPE_APPRAISE) {
            card = new RestaurantAppraiseCard(getActivity(), appraise);
        } else {
            card = new RestaurantCommentCard(getActivity(), appraise);
        }
        appraiseCards.add(0, card);
        // New cards go right after the collect card: with 3 pictures, items 0–2 are pictures, 3
        // the divider, 4 the collect card, so the position is 5; with no pictures, the collect
        // card is item 0 and the position is 1.
        int position = picCards.size() > 0 ? picCards.size() + 2 : 1;
        mAdapter.insert(card, position);
        // Remembered so that onLoadFinished, which rebuilds the list, can select the new card
        // afterwards.
        refreshDefaultPosition = position;

        sendRequest(0);
    }

    ///////////////////////////////////////////////////////
    //                                                  //
    //                內部類型，Listener區                 //
    //                                                  //
    ///////////////////////////////////////////////////////

    class AppraisesListResponseListener implements Response.Listener<SollanorProto.SCGetResttAppraiseRet> {
        /**
         * Status 0 is taken as success; every other status, or a null body, ends paging. Both
         * refresh-complete calls run on every path so the pull indicator always stops.
         */
        @Override
        public void onResponse(int statusCode, SollanorProto.SCGetResttAppraiseRet response) {
            if (statusCode == 0) {
                // mAnchor still holds the anchor that was sent, so a first-page response replaces
                // the comment cards that were shown.
                if (mAnchor == 0) {
                    clearCommentCards();
                }

                if (response == null) {
                    hasMore = false;
                } else {
                    // The next pull-up sends this anchor.
                    mAnchor = response.getAnchor();
                    // Paging goes on only when more than 20 items come back: 21 sets hasMore,
                    // while exactly 20 ends it.
                    if (response.getAppraisesList() != null && response.getAppraisesList().size() > 20) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                }
            } else {
                hasMore = false;
            }
            mCardList.onRefreshComplete();
            mCardList.onLoadMoreComplete(hasMore);
        }
    }

    /**
     * Queries the RestaurantAppraise table through the ActiveAndroid content provider, with no
     * projection or sort order, limited to this restaurant's rows.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), ContentProvider.createUri(RestaurantAppraise.class, null), null, selection, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The been card is removed first and added back after the loop so it always stays last;
        // the appraisal cards are then rebuilt from the whole cursor.
        mAdapter.remove(beenCard);
        clearCommentCards();
        // A delivered cursor may already have been read, so it is rewound before the loop.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            RestaurantAppraise appraise = ResttaurantAppraiseUtil.convertAppraiseFromCursor(cursor);
            BaseAppraiseCard card;
            if (appraise.contentType == RestaurantAppraise.CONTENT_TYPE_APPRAISE) {
                card = new RestaurantAppraiseCard(getActivity(), appraise);
            } else {
                card = new RestaurantCommentCard(getActivity(), appraise);
            }

            if (card != null) {
                card.setOnAutoScrollListener(new BaseAppraiseCard.OnAutoScrollListener() {
                    @Override
                    public void onAutoScroll(Card card) {
                        // Scrolls so the card's bottom meets the list's bottom when it sticks out
                        // below. Example: list top 100 and height 800 give a bottom of 900; a card
                        // 200 high gives a target of 700; a card top at 750 gives an offset of
                        // -50, so the list scrolls 50 px in 100 ms.
                        int[] location = new int[2];
                        card.getCardView().getLocationInWindow(location);

                        int[] listLocation = new int[2];
                        mCardList.getLocationInWindow(listLocation);
                        int listbottomLocation = listLocation[1] + mCardList.getMeasuredHeight();
                        int targetPosition = listbottomLocation - card.getCardView().getMeasuredHeight();

                        int offset = targetPosition - location[1];
                        if (offset < 0) {
                            mCardList.getRefreshableView().smoothScrollBy(-offset, 100);
                        }
                    }
                });

                appraiseCards.add(card);
                mAdapter.add(card);
            }
        }
        mAdapter.add(beenCard);
        mAdapter.notifyDataSetChanged();

        // Applied after notifyDataSetChanged so the selection refers to the rebuilt list.
        if (refreshDefaultPosition != -1) {
            mCardList.getRefreshableView().setSelection(refreshDefaultPosition);
            refreshDefaultPosition = -1;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; it is done here rather than when the view
        // is destroyed, because the root view outlives view re-creation.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Walks backwards, removing each card from the tracking list and the adapter together; an
     * empty list does nothing.
     */
    private void clearCommentCards() {
        int size = appraiseCards.size();
        for (int index = size - 1; index >= 0; index--) {
            mAdapter.remove(appraiseCards.remove(index));
        }
    }

}
