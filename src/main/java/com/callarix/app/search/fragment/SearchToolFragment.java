/*
 * Search helper page showing a header card with tags, one card per saved history key and a
 * trailing clear-history card. Tapping a tag or a history entry passes its text to the search
 * callback with true. Clearing deletes stored history and rebuilds the cards. The callback comes
 * from createInstance; if it is null, taps do nothing. historyUtil is only created in
 * onCreateView, so getHistoryUtil returns null before the view exists.
 */
package com.callarix.app.search.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.search.SearchBarCard;
import com.callarix.app.search.SearchClearHistoryCard;
import com.callarix.app.search.SearchHeaderCard;
import com.callarix.app.search.SearchHistoryCard;
import com.callarix.app.search.SearchHistoryUtil;
import com.callarix.app.widget.RestaurantEditTagContainer;
import com.callarix.app.widget.listview.CardListView;

import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;

public class SearchToolFragment extends Fragment {

	private CardListView list;
	private CardArrayAdapter mAdapter;
	private SearchHeaderCard headerCard;
	private SearchBarCard.OnSearchCallback searchCallback;
	private SearchHistoryUtil historyUtil;

	public static SearchToolFragment createInstance(SearchBarCard.OnSearchCallback callback) {
		SearchToolFragment fr = new SearchToolFragment();
		fr.setSearchCallback(callback);
		return fr;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_search_tool, container, false);

		list = (CardListView) view.findViewById(R.id.list);
		// Starts empty; setAllCards fills it right after historyUtil is created, and it needs that
		// object.
		mAdapter = new CardArrayAdapter(getActivity(), new ArrayList<>());
		list.setAdapter(mAdapter);

		historyUtil = new SearchHistoryUtil();
		
		setAllCards();

		return view;
	}

	public void setSearchCallback(SearchBarCard.OnSearchCallback callback) {
		this.searchCallback = callback;
	}

	RestaurantEditTagContainer.OnItemClickListener itemListener = new RestaurantEditTagContainer.OnItemClickListener() {

		@Override
		public void onItemClicked(RestaurantEditTagContainer container, String tag, boolean isSelected) {
			if (searchCallback != null) {
				searchCallback.onSearch(tag, true);
			}
		}
	};

	private View.OnClickListener historyListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The cast expects the clicked view to be a TextView holding the history keyword.
			String key = ((TextView) v).getText().toString();
			if (searchCallback != null) {
				searchCallback.onSearch(key, true);
			}
		}
	};

	private View.OnClickListener clearhistoryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// History is cleared before the rebuild, so loadHistory finds no keys and only the
			// header remains, with its history title hidden.
			historyUtil.clear();
			mAdapter.clear();
			setAllCards();
		}
	};

	private void setAllCards() {
		// The header is built once and reused across rebuilds, so its tag listener is attached a
		// single time.
		if (headerCard == null) {
			headerCard = new SearchHeaderCard(getActivity());
			headerCard.setOnItemListener(itemListener);
		}
		// Added first, so the header always heads the list above any history cards.
		mAdapter.add(headerCard);
		// 插入搜索历史
		loadHistory();
	}

	private void loadHistory() {
	
		// A null or empty key list hides the history title and adds no clear card. Otherwise the
		// cards follow list order with the clear card last; for example, 3 keys give 5 cards
		// including the header.
		if(historyUtil.getKeys() != null && historyUtil.getKeys().size() > 0){
			headerCard.showHistoryTitle(true);
			
			int size = historyUtil.getKeys().size();
			for (int i = 0; i < size; i++) {
				SearchHistoryCard card = new SearchHistoryCard(getActivity(), historyUtil.getKeys().get(i));
				card.setOnClickListener(historyListener);
				mAdapter.add(card);
			}
			
			SearchClearHistoryCard clearCard = new SearchClearHistoryCard(getActivity());
			clearCard.setOnClickListener(clearhistoryListener);
			mAdapter.add(clearCard);
			
		}else{
			headerCard.showHistoryTitle(false);
		}

	}

	/**
	 * Rebuilds all cards from current history; mAdapter must already exist, so call it only after
	 * onCreateView.
	 */
	public void refresh() {
		mAdapter.clear();
		setAllCards();
	}
	
	public SearchHistoryUtil getHistoryUtil(){
		return historyUtil;
	}
}
