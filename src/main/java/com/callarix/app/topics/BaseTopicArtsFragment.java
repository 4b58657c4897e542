/*
 * Base for fragments that show a topic's articles in a pull-to-refresh card grid, loaded page by
 * page. Each request carries an anchor: 0 asks for the first page and makes the response clear the
 * grid, and each successful response supplies the anchor that the next pull-up sends. Subclasses
 * only choose the search type sent with the request. Every card in the adapter is a
 * TopicArticleCard subscribed to EventBus, so cards are unregistered whenever they are cleared or
 * the view is torn down.
 */
package com.callarix.app.topics;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.GridView;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.widget.listview.PullToRefreshCardGirdView;
import com.callarix.net.request.topics.GetTopicArticleList;
import com.callarix.net.shortconn.Response;
import com.callarix.net.shortconn.SollaNorError;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;

public abstract class BaseTopicArtsFragment extends Fragment {
    static protected final String TOPIC_ID = "topic_id";

    private View mRootView;
    private PullToRefreshCardGirdView mGirdView;
    private CardArrayAdapter mAdapter;

    /**
     * Paging cursor: 0 means start over; otherwise it holds the anchor from the last successful
     * response.
     */
    private int mAnchor = 0;
    protected long topicId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The topic id is read from the arguments that the subclasses' newInstance sets, so the
        // fragment must be created with arguments.
        topicId = getArguments().getLong(TOPIC_ID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation and the first load is sent only on first
        // inflation; on reuse the view is detached from its old parent, since a view that still
        // has a parent cannot be added to another container.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_base_topic_arts, container, false);
            mGirdView = (PullToRefreshCardGirdView) mRootView.findViewById(R.id.gird);
            // Only pulling from the end is enabled: pull-up loads the next page, while
            // onPullDownToRefresh is left empty.
            mGirdView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

            mAdapter = new CardArrayAdapter(getActivity(), new ArrayList<Card>());
            mGirdView.setAdapter(mAdapter);
            mGirdView.setOnRefreshListener(refreshListener);
            sendRequest(mAnchor);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    /**
     * True when position 0 is the first visible one and its child either is not laid out yet or
     * starts at or below the grid's top edge; a top of -12, for example, means the first row is
     * scrolled partly out of view and gives false.
     */
    public boolean isListAtTop() {
        int firstVisible = mGirdView.getRefreshableView().getFirstVisiblePosition();
        if (firstVisible == 0) {
            View v = mGirdView.getRefreshableView().getChildAt(firstVisible);
            if (v == null) {
                return true;
            }

            if (v != null && v.getTop() >= 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sending anchor 0 makes the response clear the current cards before adding the new first
     * page.
     */
    public void refresh() {
        sendRequest(0);
    }

    private PullToRefreshBase.OnRefreshListener2<GridView> refreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            sendRequest(mAnchor);
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        }
    };

    private GetTopicArticleList mRequest;
    /**
     * Any request still pending is cancelled first, so an older page cannot arrive after a newer
     * one.
     */
    private void sendRequest(int anchor) {
        mAnchor = anchor;
        if (mRequest != null) {
            mRequest.cancel();
        }

        mRequest = new GetTopicArticleList(new ResponseListener(), new ErrorListener());
        mRequest.setAnchor(mAnchor);
        mRequest.setType(getSearchType());
        mRequest.setTopicId(topicId);
        SollaNorApplication.getRequestQueue().add(mRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each TopicArticleCard registers itself with EventBus; unregister them here
        for (int i = 0; i < mAdapter.getCount(); i++) {
            TopicArticleCard card = (TopicArticleCard) mAdapter.getItem(i);
            card.unRegisterEvent();
        }
    }

    protected abstract SollanorProto.SEARCHTYPE getSearchType();

    class ResponseListener implements Response.Listener<SollanorProto.SCGetTopicArticleList> {

        @Override
        public void onResponse(int result, SollanorProto.SCGetTopicArticleList response) {
            // Both loading indicators are ended before the result is checked, so a failed page
            // does not leave a spinner showing.
            mGirdView.onRefreshComplete();
            mGirdView.onLoadMoreComplete(true);
            if (result == 0) {
                // A response to an anchor-0 request replaces the list: old cards are unregistered
                // from EventBus and removed, and pull-up is re-enabled in case an earlier empty
                // page disabled it.
                if (mAnchor == 0) {
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        ((TopicArticleCard) mAdapter.getItem(i)).unRegisterEvent();
                    }
                    mAdapter.clear();
                    mAdapter.notifyDataSetChanged();
                    mGirdView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }

                // The anchor is updated before the cards are built, so the next pull-up continues
                // from where this page ended.
                mAnchor = response.getAnchor();
                int len = response.getArticleListList().size();
                ArrayList<Card> cards = new ArrayList<>(len);
                for (int i = 0; i < len; i++) {
                    Card card = new TopicArticleCard(getActivity(), mAdapter, response.getArticleList(i));
                    cards.add(card);
                }

                if (len > 0) {
                    mAdapter.addAll(cards);
                } else {
                    // An empty page is treated as the end of the list and disables pulling until a
                    // response to an anchor-0 request turns it back on.
                    mGirdView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            } else {
                Log.e("Logic", "error = " + SollanorMessage.RESULT.valueOf(result).name());
            }
        }
    }

    /**
     * An error only ends the indicators; mAnchor keeps the value the failed request used, so the
     * next pull-up asks for the same page again.
     */
    class ErrorListener implements Response.ErrorListener {

        @Override
        public void onError(SollaNorError error) {
            mGirdView.onRefreshComplete();
            mGirdView.onLoadMoreComplete(true);
        }
    }
}
