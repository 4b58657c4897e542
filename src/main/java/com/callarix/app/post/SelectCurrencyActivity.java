/*
 * Shows the currency names from a string-array resource in a list and returns the tapped name to
 * the caller as the "currency" extra with RESULT_OK, then closes; backing out leaves the caller
 * with no data.
 */
package com.callarix.app.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.BaseActivity;

public class SelectCurrencyActivity extends BaseActivity {

	private ListView listView;
	private CurrencyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_currency);
		initTitleBar(TitleStyle.WHITE, R.drawable.ico_back_light, R.string.currency_title, 0, 0);

		listView = (ListView) findViewById(R.id.list);
		adapter = new CurrencyAdapter(this);
		listView.setAdapter(adapter);

		// load data
		String[] currencies = getResources().getStringArray(R.array.currency_list);

		// addAll refreshes the list because the adapter's notify-on-change setting is left at its
		// default of on.
		adapter.addAll(currencies);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
            public void onItemClick(AdapterView<?> aview, View view, int location, long itemID) {
	            Intent intent = new Intent();
	            // The name is read back from the adapter by the clicked position and returned
	            // unchanged.
	            String currency = adapter.getItem(location);
				intent.putExtra("currency", currency);
				setResult(RESULT_OK, intent);
	            finish();
            }
		});

	}

	class CurrencyViewHolder {
		TextView nameView;
	}

	class CurrencyAdapter extends ArrayAdapter<String>
	{
		
		public CurrencyAdapter(Context context)
		{
			// Resource 0 is passed because getView inflates its own row layout instead of letting
			// ArrayAdapter inflate one.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			CurrencyViewHolder holder = null;
			// Recycled row views keep their holder in the tag, so findViewById runs once per row
			// view and not once per bind.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_select_currency, null);
				holder = new CurrencyViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.currency);

				convertView.setTag(holder);
			}
			else
			{
				holder = (CurrencyViewHolder) convertView.getTag();
			}

			String value = getItem(position);
			holder.nameView.setText(value);
			return convertView;
		}
	}
}
