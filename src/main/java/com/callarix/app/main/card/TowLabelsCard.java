/*
 * Shows one or two labels side by side in a card, and tapping either label opens
 * ArticleListByLabelActivity with that label's name and type as extras. The card layout is
 * card_tow_labels, and setupInnerViewElements looks up its views and fills them from the two
 * ClassTagWrapper values stored by the constructor. The left label must be present. A null right
 * label hides the right half.
 */
package com.callarix.app.main.card;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.main.ArticleListByLabelActivity;
import com.callarix.app.widget.imageview.SquareRoundedImageView;
import com.callarix.pb.SollanorProto;
import com.callarix.util.FrescoUtil;
import com.callarix.util.PublicUtil;

import it.gmariotti.cardslib.library.internal.Card;

public class TowLabelsCard extends Card {

	/**
	 * mLeftLabel must be non-null because setupInnerViewElements reads mLeftLabel.tag without a
	 * check. mRightLabel may be null, and that case hides the right half.
	 */
	private ClassTagWrapper mLeftLabel, mRightLabel;

	private SquareRoundedImageView mLeftImgType;
	private TextView mLeftTypeName;

	private ImageView mLeftImgFilter;

	private RelativeLayout mRightRoot;
	private SquareRoundedImageView mRightImgType;
	private TextView mRightTypeName;

	private ImageView mRightImgFilter;

	public TowLabelsCard(Context context, ClassTagWrapper left,
			ClassTagWrapper right) {
		super(context, R.layout.card_tow_labels);
		mLeftLabel = left;
		mRightLabel = right;

	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
		mLeftImgType = (SquareRoundedImageView) view
				.findViewById(R.id.left_iReg_iv_type);
		mLeftTypeName = (TextView) view.findViewById(R.id.left_iReg_tv_typeName);
		mLeftImgFilter = (ImageView) view.findViewById(R.id.left_iReg_v_filter);

		mRightRoot = (RelativeLayout) view.findViewById(R.id.right_label_rl);
		mRightImgType = (SquareRoundedImageView) view
				.findViewById(R.id.right_iReg_iv_type);
		mRightTypeName = (TextView) view.findViewById(R.id.right_iReg_tv_typeName);
		mRightImgFilter = (ImageView) view.findViewById(R.id.right_iReg_v_filter);

		// The click listener reads mLeftLabel when the click happens, not when it is set, so the
		// extras carry whatever the field holds at that moment.
		mLeftImgFilter.setImageResource(R.drawable.selector_label);
		mLeftImgFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						ArticleListByLabelActivity.class);
				intent.putExtra("label_name", mLeftLabel.tag.getName());
				intent.putExtra("label_type", mLeftLabel.type);
				mContext.startActivity(intent);
			}
		});

		mLeftTypeName.setText(mLeftLabel.tag.getName());
		String left_url_pic = PublicUtil.convertUrl(mLeftLabel.tag.getPicUrl());
		// The default shape is set first as a placeholder, and then the converted picture URI is
		// applied to the same view.
		mLeftImgType.setImageResource(R.drawable.shape_default_label);
		mLeftImgType.setImageURI(Uri.parse(left_url_pic));

		// Only the right half is optional, and the branches below set its visibility both ways, so
		// binding again with a different pair leaves no stale state.
		if (mRightLabel != null) {
			mRightRoot.setVisibility(View.VISIBLE);
			mRightImgFilter.setImageResource(R.drawable.selector_label);
			mRightImgFilter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							ArticleListByLabelActivity.class);
					intent.putExtra("label_name", mRightLabel.tag.getName());
					intent.putExtra("label_type", mRightLabel.type);
					mContext.startActivity(intent);
				}
			});

			mRightTypeName.setText(mRightLabel.tag.getName());
			String right_url_pic = PublicUtil.convertUrl(mRightLabel.tag
					.getPicUrl());
			// The converted URL is stored as the view's tag before FrescoUtil loads the picture,
			// and no load listener is passed.
			mRightImgType.setTag(right_url_pic);
			mRightImgType.setImageResource(R.drawable.shape_default_label);
			FrescoUtil.loadImageIfNeedListener(mRightImgType, right_url_pic,
					null);
		} else {
			// INVISIBLE rather than GONE keeps the right half's layout space reserved while hiding
			// its content and its click target.
			mRightRoot.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Pairs a protobuf ClassTag with an int type, and the int is forwarded unchanged as the
	 * "label_type" extra when the label is tapped.
	 */
	public static class ClassTagWrapper {
		public SollanorProto.ClassTag tag;
		public int type;

		public ClassTagWrapper(SollanorProto.ClassTag tag, int type) {
			this.tag = tag;
			this.type = type;
		}
	}

}
