/*
 * Shows the editor's filters in a horizontal RecyclerView strip and reports the tapped filter to
 * an OnFilterSelectedListener. The filter array is built once in the constructor. The adapter's
 * selected index is shared state: the adapter's click handling and the card's focus and scroll
 * methods both write it. Each write is followed by notifyDataSetChanged so every row rebinds its
 * highlight. Each row stores its adapter position as a view tag, and the shared click listener
 * reads that tag to find the filter.
 */
package com.callarix.app.post.card;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.filter.FilterHolder;
import com.callarix.filter.FilterHolderFactory;
import com.callarix.util.PublicUtil;

import it.gmariotti.cardslib.library.internal.Card;

public class FilterFunctionCard extends Card{
	private RecyclerView filter_list;
	private FilterAdapter adapter;
	private OnFilterSelectedListener onFilterListener;
	private FilterHolder[] filters;
	private LayoutInflater mInflater;
	
	public interface OnFilterSelectedListener{
		public void onFilterSelected(FilterHolder holder);
	}

	public FilterFunctionCard(Context context) {
		super(context, R.layout.editphoto_filter_funcbar);
		filters = FilterHolderFactory.createAllFilters();
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
		filter_list = (RecyclerView) view.findViewById(R.id.filter_list);
		// The view can be set up again on a rebind, so an existing layout manager is kept rather
		// than replaced.
		if (filter_list.getLayoutManager() == null) {
			LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
			filter_list.setLayoutManager(lm);
		}
		// The adapter is created once, so its selected index survives when the card's view is
		// rebuilt.
		if (adapter == null) {
			adapter = new FilterAdapter();
		}
		filter_list.setAdapter(adapter);
	}
	
	public void setOnFilterSelectedListener(OnFilterSelectedListener listener){
		onFilterListener = listener;
	}
	
	/**
	 * Matches by identity, not by name, so a holder that is not in the array leaves the selection
	 * unchanged. Needs setupInnerViewElements to have run, because adapter and filter_list are
	 * created there.
	 */
	public void focusFilterHolder(FilterHolder holder){
		if (holder != null) {
			int count = filters.length;
			for (int i = 0; i < count; i++) {
				FilterHolder tmp = filters[i];
				if (tmp == holder) {
					adapter.selected = i;
					adapter.notifyDataSetChanged();
					filter_list.scrollToPosition(i);
				}
			}
		}
	}
	
	public void scrollToFirst(){
		adapter.selected = 0;
		adapter.notifyDataSetChanged();
		filter_list.scrollToPosition(0);
	}
	
	public void cancelAllSelected(){
		// -1 matches no adapter position, so every row is drawn unhighlighted.
		adapter.selected = -1;
		adapter.notifyDataSetChanged();
		filter_list.scrollToPosition(0);
	}
	
	public void scrollToCurrent(){
		filter_list.scrollToPosition(adapter.selected);
	}
	
	/**
	 * An empty or null name falls back to "原图". If no name matches, the method returns null while
	 * position stays 0, so with scroll set the first row is highlighted.
	 */
	private FilterHolder getFilterHolderbyName(String name, boolean scroll){
		name = TextUtils.isEmpty(name) ? "原图" : name;
		FilterHolder holder = null;
		int position = 0;
		if (filters != null) {
			int count = filters.length;
			for (int i = 0; i < count; i++) {
				FilterHolder tmp = filters[i];
				if (tmp.filterName.equals(name)) {
					holder = tmp;
					position = i;
					break;
				}
			}
		}
		if (scroll) {
			adapter.selected = position;
			adapter.notifyDataSetChanged();
			filter_list.scrollToPosition(position);
		}
		return holder;
	}
	
	class FilterViewHolder extends RecyclerView.ViewHolder{
		private View itemLayout;
		private ImageView image;
		private TextView label;
		
		public FilterViewHolder(View itemView) {
			super(itemView);
			itemLayout = itemView.findViewById(R.id.itemLayout);
			image = (ImageView) itemView.findViewById(R.id.image);
			label = (TextView) itemView.findViewById(R.id.label);
		}
		
		public void setFilterInfo(FilterHolder filterHolder, int pos){
			// The current position is stored on the clickable layout so FilterAdapter.onClick can
			// map a tap back to filters[position].
			itemLayout.setTag(R.id.image_tag, getAdapterPosition());
			image.setImageResource(filterHolder.logoResId);
			label.setText(filterHolder.filterName);
			// The selected row gets 2dp of padding on every side, shrinking its image inside the
			// frame; other rows are reset to 0 because recycled views keep old padding.
			if (getAdapterPosition() == pos) {
				image.setSelected(true);
				int padding = PublicUtil.dip2px(getContext(), 2.0f);
				image.setPadding(padding, padding, padding, padding);
				label.setSelected(true);
			} else {
				image.setSelected(false);
				image.setPadding(0, 0, 0, 0);
				label.setSelected(false);
			}
		}
	}
	
	class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> implements View.OnClickListener{
		/**
		 * Starts at 0, so the first filter is highlighted before any tap.
		 */
		private int selected;

		@Override
		public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemLayout = mInflater.inflate(R.layout.editphoto_filter_item, parent, false);
			itemLayout.setOnClickListener(this);
			return new FilterViewHolder(itemLayout);
		}

		@Override
		public void onBindViewHolder(FilterViewHolder holder,int position) {
			holder.setFilterInfo(filters[position], selected);			
		}

		@Override
		public int getItemCount() {
			return filters == null ? 0 : filters.length;
		}

		@Override
		public void onClick(View v) {
			// The tag is an Integer boxed by setFilterInfo, hence the toString and parse; an item
			// not yet bound has no tag and is ignored.
			Object tag = v.getTag(R.id.image_tag);
			if (tag != null) {
				int position = Integer.parseInt(tag.toString());
				selected = position;
				if (onFilterListener != null) {
					onFilterListener.onFilterSelected(filters[selected]);
				}
				notifyDataSetChanged();
			}
		}	
	}
}
