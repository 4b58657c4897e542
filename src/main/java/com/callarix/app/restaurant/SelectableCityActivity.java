/*
 * Shows a full-screen list of cities to choose from as cards: a location card, a municipality card
 * from a string array, then one card per province from AreaUtils in the map's iteration order. The
 * screen opens with a bottom-to-top animation in launch and closes with the reverse animation in
 * finish.
 */
package com.callarix.app.restaurant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.restaurant.card.LocationCityCard;
import com.callarix.app.restaurant.card.SelectableCityCard;
import com.callarix.app.widget.listview.CardListView;
import com.callarix.util.AreaUtils;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectableCityActivity extends BaseActivity {
	private CardListView mListView;
	private CardArrayAdapter mAdapter;

	public static void launch(Activity activity) {
		Intent i = new Intent(activity, SelectableCityActivity.class);
		activity.startActivity(i);
		// Called right after startActivity so that the enter animation applies to this transition.
		activity.overridePendingTransition(R.anim.activity_open_from_bottom_top, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectable_city);
		initActionBar(ActionBarStyle.WHITE, R.drawable.ico_closed_black, R.string.select_city, 0,
				0);
		mListView = (CardListView) findViewById(R.id.list);
		mAdapter = new CardArrayAdapter(this, new ArrayList<Card>());
		mListView.setAdapter(mAdapter);
		buildCard();

	}

	/**
	 * Change notification is turned off while cards are added, so the list refreshes once, at
	 * notifyDataSetChanged. The order of the add calls is the order shown on screen.
	 */
	private void buildCard() {
		mAdapter.setNotifyOnChange(false);
		mAdapter.add(new LocationCityCard(this));
		SelectableCityCard municipalityCard = new SelectableCityCard(this, getString(R.string.municipality),Arrays.asList(getResources().getStringArray(R.array.municipality)));
		mAdapter.add(municipalityCard);
		// A LinkedHashMap keeps insertion order, so provinces appear in the order AreaUtils put
		// them in.
		LinkedHashMap<String, List<String>> otherCities = AreaUtils.getSelectableProvinceNames();
		Iterator<Map.Entry<String, List<String>>> iter = otherCities.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, List<String>> entry = iter.next();
			mAdapter.add(new SelectableCityCard(this, entry.getKey(), entry.getValue()));
		}
		mAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.activity_close_from_top_to_bottom);
	}

}
