/*
 * Shows a picture with its description, watermark and tags. The image is loaded through FrescoUtil
 * with a listener, and the tag container is filled only once the final image has been set. Tags
 * from an earlier setup are cleared before the new load starts.
 */
package com.callarix.app.main.card;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.widget.imageview.SquareImageView;
import com.callarix.app.widget.tags.TagContainerView;
import com.callarix.pb.SollanorProto;
import com.callarix.util.FrescoUtil;
import com.callarix.util.PublicUtil;
import com.facebook.drawee.controller.BaseControllerListener;

import it.gmariotti.cardslib.library.internal.Card;

public class PicInfoCard extends Card {

    private String TAG = PicInfoCard.class.getSimpleName() ;
    private SollanorProto.PicInfo mPicInfo;
    public PicInfoCard(Context context, SollanorProto.PicInfo picInfo) {
        super(context, R.layout.card_pic_info);
        mPicInfo = picInfo;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        TextView picDescView = (TextView) view.findViewById(R.id.pic_desc);
        // Visibility is set in both directions, so a description view hidden by an earlier bind
        // shows again when text is present.
        if (TextUtils.isEmpty(mPicInfo.getCommentText())) {
            picDescView.setVisibility(View.GONE);
        } else {
            picDescView.setVisibility(View.VISIBLE);
            picDescView.setText(mPicInfo.getCommentText());
        }

        SquareImageView imageView = (SquareImageView) view.findViewById(R.id.image);
        ImageView watermark = (ImageView) view.findViewById(R.id.watermark);
        final TagContainerView tagView = (TagContainerView) view.findViewById(R.id.image_tag);
        // Clearing first stops tags from a previous setup staying next to the ones added after
        // this load.
        tagView.removeTagView();

        if (mPicInfo != null) {
            FrescoUtil.loadImageIfNeedListener(imageView, PublicUtil.convertUrl(mPicInfo.getUrl()),
                new BaseControllerListener() {
                    // The controller id given to this callback is passed to the tag view together
                    // with this picture's tag list.
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        // Tags are placed once the image has been loaded
                        tagView.setTag(id,
                                mPicInfo.getTagsList(),true);
                    }
                }
            );

            // The watermark URL goes through the same convertUrl step as the main image before it
            // is parsed into a Uri.
            watermark.setImageURI(Uri.parse(PublicUtil.convertUrl(mPicInfo.getWaterMarkUrl())));
        }

    }

}
