/*
 * Shows watermark template titles as a horizontal tab strip, marks the selected tab, and reports a
 * newly chosen template to an OnTemplateSelectedListener. setTemplates copies the given list into
 * the card's own list and ignores null or empty input, so the previous templates stay shown. The
 * adapter's selected index starts at 0, so the first tab is marked until another is tapped. A tap
 * on the tab already selected is ignored and fires no callback.
 */
package com.callarix.app.post.card;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.widget.watermark.WMTemplate;

import it.gmariotti.cardslib.library.internal.Card;

import java.util.ArrayList;

public class WMTemplateCard extends Card {

	private RecyclerView template_list;
	private TemplateAdapter adapter;
	/**
	 * Initialised here and only ever refilled, never replaced, so the adapter always reads the
	 * same list object.
	 */
	private ArrayList<WMTemplate> templates = new ArrayList<WMTemplate>();
	private LayoutInflater mInflater;
	private OnTemplateSelectedListener onTemplateListener;
	
	public interface OnTemplateSelectedListener{
		public void onTemplateSelected(WMTemplate holder);
	}
	
	public WMTemplateCard(Context context) {
		super(context, R.layout.card_wm_templates);
		mInflater = LayoutInflater.from(context);
		adapter = new TemplateAdapter();
	}
	
	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
		template_list = (RecyclerView) view.findViewById(R.id.wm_template_list);
		if (template_list.getLayoutManager() == null) {
			LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
			template_list.setLayoutManager(lm);
		}
		template_list.setAdapter(adapter);
	}
	
	public void setOnTemplateSelectedListener(OnTemplateSelectedListener listener){
		this.onTemplateListener = listener;
	}
	
	public void scrollToCurrent(){
		template_list.scrollToPosition(adapter.selected);
	}
	
	public void setTemplates(ArrayList<WMTemplate> templates){
		// Clearing before adding replaces rather than appends, so calling this twice with three
		// templates still leaves three rows.
		if (templates != null && templates.size() != 0) {
			this.templates.clear();
			this.templates.addAll(templates);
			adapter.notifyDataSetChanged();
		}
	}
	
	class TemplateViewHolder extends RecyclerView.ViewHolder{
		private View itemLayout;
		private View line;
		private TextView titleView;
		
		public TemplateViewHolder(View itemView) {
			super(itemView);
			itemLayout = itemView.findViewById(R.id.itemLayout);
			line = itemView.findViewById(R.id.selected_line);
			titleView = (TextView) itemView.findViewById(R.id.template_title);
		}
		
		public void setTemplateInfo(WMTemplate holder, int pos){
			itemLayout.setTag(R.id.image_tag, getAdapterPosition());
			titleView.setText(holder.getTitle());
			// Unselected rows use INVISIBLE rather than GONE, so the line keeps its space and tab
			// heights stay equal.
			if (getAdapterPosition() == pos) {
				line.setVisibility(View.VISIBLE);
				titleView.setSelected(true);
			}else{
				line.setVisibility(View.INVISIBLE);
				titleView.setSelected(false);
			}
		}
	}
	
	class TemplateAdapter extends RecyclerView.Adapter<TemplateViewHolder> implements View.OnClickListener{
		int selected;

		@Override
		public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemLayout = mInflater.inflate(R.layout.adapter_template_list_item, parent, false);
			itemLayout.setOnClickListener(this);
			return new TemplateViewHolder(itemLayout);
		}

		@Override
		public void onBindViewHolder(TemplateViewHolder holder, int position) {
			holder.setTemplateInfo(templates.get(position), selected);
		}

		@Override
		public int getItemCount() {
			return templates == null ? 0 : templates.size();
		}

		@Override
		public void onClick(View v) {
			Object tag = v.getTag(R.id.image_tag);
			if (tag != null) {
				int position = Integer.parseInt(tag.toString());
				// Skipping the current position keeps a repeat tap from reloading the watermark
				// list through the listener.
				if (position != selected) {
					handleSelected(position);
				}
			}
		}
		
		private void handleSelected(int position){
			// selected is set before the callback and refresh, so the listener and the rebind both
			// see the new tab.
			selected = position;
			if (onTemplateListener != null) {
				onTemplateListener.onTemplateSelected(templates.get(selected));
			}
			notifyDataSetChanged();
		}
	}
}
