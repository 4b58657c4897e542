/*
 * Builds the fixed restaurant tag groups from string-array resources: one inflated row for each
 * name in restaurant_tag_names, each with a title and a clickable three-column tag container
 * filled from the matching contents array. Every container reports clicks to the single listener
 * passed in, and each row is appended to the given LinearLayout.
 */
package com.callarix.app.restaurant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.widget.RestaurantEditTagContainer;

public class RestaurantTagData {
	/**
	 * Content arrays by position: entry i holds the tags for name i. This array needs at least as
	 * many entries as restaurant_tag_names has names, or the loop indexes past its end.
	 */
	private static final int[] contentReses = { R.array.restaurant_tag_contents_restcate,
			R.array.restaurant_tag_contents_cookstyle, R.array.restaurant_tag_contents_time,
			R.array.restaurant_tag_contents_taste, R.array.restaurant_tag_contents_variety,
			R.array.restaurant_tag_contents_function };

	public static void initDataLayouts(Context context, LinearLayout container,
			RestaurantEditTagContainer.OnItemClickListener listener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		String[] nameArray = context.getResources().getStringArray(R.array.restaurant_tag_names);
		int length = nameArray.length;
		for (int i = 0; i < length; i++) {
			// Inflated with the container as parent for layout params but not attached; addView at
			// the end of the loop attaches it.
			View view = inflater.inflate(R.layout.restaurant_tag_item, container, false);
			TextView name = (TextView) view.findViewById(R.id.tag_item_name);

			RestaurantEditTagContainer tagContainer = (RestaurantEditTagContainer) view
					.findViewById(R.id.tag_item_container);
			tagContainer.setItemClickable(true);
			tagContainer.setMaxColumn(3);
			name.setText(nameArray[i]);
			String[] contentArray = context.getResources().getStringArray(contentReses[i]);
			int contentLength = contentArray.length;
			for (int j = 0; j < contentLength; j++) {
				tagContainer.addTag(contentArray[j], true);
			}
			tagContainer.setOnItemClickListener(listener);
			container.addView(view);
		}
	}
}
