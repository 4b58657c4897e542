/*
 * Shows one recommended-dish picture with an optional title, an optional caption and an optional
 * bottom marker. Callers set the two flags through atBottom and setHasTitle before the views are
 * set up, since setupInnerViewElements reads them at that point. Each flag can only be switched
 * on, never off.
 */
package com.callarix.app.restaurant.card;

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

/**
 * 推荐菜图片卡片
 */
public class RestaurantRecommendImageCard  extends Card {

   private SollanorProto.PicInfo pic ;
    private boolean atBottom ;
    private boolean hasTitle ;
    public RestaurantRecommendImageCard(Context context, SollanorProto.PicInfo pic) {
        super(context, R.layout.card_restaurant_image_card);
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
        // With no picture only the bottom marker is updated; the image, title and label stay as
        // the layout defines them.
        if (pic != null) {
            String url = PublicUtil.convertUrl(pic.getUrl());
            // The image is left untouched when the converted URL is empty.
            if (!TextUtils.isEmpty(url)) {
                imageView.setImageURI(Uri.parse(url));
            }

            // The title needs both the flag and a non-empty name; the name is inserted into a
            // format string resource.
            if (hasTitle && pic.hasName() && !TextUtils.isEmpty(pic.getName())) {
                title.setVisibility(View.VISIBLE);
                title.setText(getContext().getString(R.string.shop_detail_multi_image_title, pic.getName()));
            } else {
                title.setVisibility(View.GONE);
            }
            // The caption is trimmed before display; a missing or empty one hides the label.
            if (pic.hasCommentText() && !TextUtils.isEmpty(pic.getCommentText())) {
                label.setVisibility(View.VISIBLE);
                label.setText(pic.getCommentText().trim());
            } else {
                label.setVisibility(View.GONE);
            }
        }
        // Visibility is set in both branches, so the result depends only on the flag and not on
        // the layout's default.
        if (atBottom) {
            atBottomView.setVisibility(View.VISIBLE);
        } else {
            atBottomView.setVisibility(View.GONE);
        }
    }
}
