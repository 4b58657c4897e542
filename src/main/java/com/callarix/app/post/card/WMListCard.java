/*
 * Lists the watermarks of one WMTemplate in a horizontal strip and passes the tapped watermark to
 * an OnWMSelectedListener. setTemplate swaps the template and refreshes the adapter, which reads
 * the template on every bind, so the list is empty until a template is set. Every template except
 * the one with id 1 stays locked until Profile reports it unlocked. Locked rows show a lock icon,
 * and a tap opens a WMUnlockDialog instead of selecting. On unlock success the adapter is
 * refreshed, so the icons are rebuilt from the profile state.
 */
package com.callarix.app.post.card;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.callarix.R;
import com.callarix.app.widget.dialog.WMUnlockDialog;
import com.callarix.config.Profile;
import com.callarix.widget.watermark.WMTemplate;
import com.callarix.widget.watermark.WaterMark;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.internal.Card;

public class WMListCard extends Card implements WMUnlockDialog.OnWMUnlockSuccessListener{

	private RecyclerView wm_list;
	private WaterMarkAdapter adapter;
	private LayoutInflater mInflater;
	private OnWMSelectedListener onWMSelectedListener;
	private WMUnlockDialog unlockDialog;
	private WMTemplate template;
	
	public interface OnWMSelectedListener{
		public void onWMSelected(WaterMark wm);
	}
	
	public WMListCard(Context context) {
		super(context, R.layout.card_wm_list);
		mInflater = LayoutInflater.from(context);
		// The adapter is created here rather than in setup so setTemplate can notify it before the
		// list view exists.
		adapter = new WaterMarkAdapter();
	}
	
	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
		wm_list = (RecyclerView) view.findViewById(R.id.wm_list);
		if (wm_list.getLayoutManager() == null) {
			LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
			wm_list.setLayoutManager(lm);
		}
		wm_list.setAdapter(adapter);
	}
	
	public void setOnWMSelectedListener(OnWMSelectedListener listener){
		this.onWMSelectedListener = listener;
	}
	
	public void scrollToCurrent(){
		wm_list.scrollToPosition(adapter.selected);
	}
	
	public void setTemplate(WMTemplate holder){
		this.template = holder;
		adapter.notifyDataSetChanged();
	}
	
	private void showUnLockDialog(){
		// The dialog is built once and reused, so its success listener is registered only once.
		if (unlockDialog == null) {
			unlockDialog = new WMUnlockDialog(getContext());
			unlockDialog.setOnWMUnlockSuccessListener(this);
		}
		unlockDialog.show();
	}
	
	class WaterMarkAdapter extends RecyclerView.Adapter<WMViewHolder> implements View.OnClickListener{
		/**
		 * Starts at 0 and changes only when an unlocked row is tapped.
		 */
		int selected;

		@Override
		public WMViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemLayout = mInflater.inflate(R.layout.adapter_wm_list_item, parent, false);
			itemLayout.setOnClickListener(this);
			return new WMViewHolder(itemLayout);
		}

		@Override
		public void onBindViewHolder(WMViewHolder holder, int position) {
			holder.setWMInfo(template.getWms().get(position));
		}

		@Override
		public int getItemCount() {
			return template == null ? 0 : template.getWms().size();
		}

		@Override
		public void onClick(View v) {
			Object tag = v.getTag(R.id.image_tag);
			if (tag != null) {
				int position = Integer.parseInt(tag.toString());
				handleClick(position);
			}
		}
		
		private void handleSelected(int position){
			selected = position;
			if (onWMSelectedListener != null) {
				onWMSelectedListener.onWMSelected(template.getWms().get(selected));
			}
			notifyDataSetChanged();
		}
		
		/**
		 * A locked tap leaves selected untouched, so after unlocking the user must tap the
		 * watermark again to pick it.
		 */
		private void handleClick(int position) {
			if (!needUnlock()) {
				handleSelected(position);
			}else{
				showUnLockDialog();
			}
		}
	}
	
	class WMViewHolder extends RecyclerView.ViewHolder{
		private View itemLayout;
		private SimpleDraweeView image;
		private ImageView lockIcon;
		
		public WMViewHolder(View itemView) {
			super(itemView);
			itemLayout = itemView.findViewById(R.id.itemLayout);
			image = (SimpleDraweeView) itemView.findViewById(R.id.wm_image);
			// Forces each thumbnail to be square, as wide as it is tall.
			image.setAspectRatio(1.0f);
			lockIcon = (ImageView) itemView.findViewById(R.id.lock_icon);
		}
		
		public void setWMInfo(WaterMark holder){
			if (needUnlock()) {
				lockIcon.setVisibility(View.VISIBLE);
			}else{
				lockIcon.setVisibility(View.GONE);
			}
			// The position is stored as a tag so WaterMarkAdapter.onClick can find the watermark
			// in template.getWms().
			itemLayout.setTag(R.id.image_tag, getAdapterPosition());
			image.setImageURI(Uri.parse(holder.getIconPath()));
		}
	}

	@Override
	public void unLockSuccess() {
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Locking depends on the template, not on the single watermark, so all rows of one template
	 * share one state. For example, id 1 always gives false; id 2 gives true until the profile is
	 * unlocked.
	 */
	private boolean needUnlock(){
		return template.getId() != 1 && !Profile.isUnLocked(getContext());
	}
}
