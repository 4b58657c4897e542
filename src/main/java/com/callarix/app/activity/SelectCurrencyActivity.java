/*
 * Lists the currencies from the currency_list string array in a ListView, one TextView row per
 * entry, and hands taps to CurrencyItemClickListener.
 */
package com.callarix.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callarix.R;

public class SelectCurrencyActivity extends BaseActivity {

	private ListView listView;
	private CurrencyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_currency);
		setActionBar(ActionBarStyle.WHITE, R.drawable.back_sel_icon, R.string.currency_title, 0, 0);

		this.listView = (ListView) this.findViewById(R.id.list);
		this.adapter = new CurrencyAdapter(this);
		this.listView.setAdapter(adapter);

		String[] currency = getResources().getStringArray(R.array.currency_list);
		// The items are added after the adapter is attached, so the adapter notifies the list and
		// the rows are drawn.
		this.adapter.addAll(currency);

		this.listView.setOnItemClickListener(new CurrencyItemClickListener(this));

	}

	class CurrencyAdapter extends ArrayAdapter<String> {

		public CurrencyAdapter(Context context) {
			// The resource id is 0 because getView inflates adapter_select_currency itself and
			// does not use the base class layout.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CurrencyViewHolder holder = null;

			// A recycled row already holds its holder in its tag, so the inflate and the lookup
			// run only once per row view.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_select_currency, null);
				holder = new CurrencyViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.currency);
				convertView.setTag(holder);
			} else {
				holder = (CurrencyViewHolder) convertView.getTag();
			}

			holder.text.setText(getItem(position));
			return convertView;
		}
	}

	class CurrencyViewHolder {
		TextView text;
	}
}
