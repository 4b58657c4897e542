/*
 * Shows one picture with an optional title and caption and an optional bottom marker. The caller
 * sets the hasTitle and atBottom flags before the view is built, and setupInnerViewElements reads
 * them together with the PicInfo.
 */
package com.callarix.app.welfare.card;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.widget.imageview.SquareImageView;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;

import it.gmariotti.cardslib.library.internal.Card;

public class WelfareImageMultiCard extends Card {
	private SollanorProto.PicInfo pic;
	private boolean atBottom;
	private boolean hasTitle;

	public WelfareImageMultiCard(Context context, SollanorProto.PicInfo pic) {
		super(context, R.layout.card_welfare_image_card);
		this.pic = pic;
	}

	public void atBottom() {
		this.atBottom = true;
	}

	public void setHasTitle() {
		this.hasTitle = true;
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
		SquareImageView imageView = (SquareImageView) view.findViewById(R.id.image);
		TextView label = (TextView) view.findViewById(R.id.label);
		TextView title = (TextView) view.findViewById(R.id.title);
		View atBottomView = view.findViewById(R.id.atBottom);
		// When pic is null, only the bottom marker is updated.
		if (pic != null) {
			String url = PublicUtil.convertUrl(pic.getUrl());
			imageView.setImageURI(Uri.parse(url));
			// The title appears only when the caller enabled titles and the picture has a
			// non-empty name, which is formatted through a string resource.
			if (hasTitle && pic.hasName() && !TextUtils.isEmpty(pic.getName())) {
				title.setVisibility(View.VISIBLE);
				title.setText(getContext().getString(R.string.shop_detail_multi_image_title, pic.getName()));
			} else {
				title.setVisibility(View.GONE);
			}
			// Shown whenever comment text is present, trimmed of surrounding spaces; text that is
			// empty after trimming still leaves the label visible.
			if (pic.hasCommentText()) {
				label.setVisibility(View.VISIBLE);
				label.setText(pic.getCommentText().trim());
			} else {
				label.setVisibility(View.GONE);
			}
		}
		// Both branches set visibility, so a reused view does not keep a stale marker.
		if (atBottom) {
			atBottomView.setVisibility(View.VISIBLE);
		} else {
			atBottomView.setVisibility(View.GONE);
		}
	}
}
