/*
 * Binds one strip cell: an image whose clicks go to the listener passed in, and a border view
 * marking the selected cell. Both setters store the cell's adapter position under R.id.image_tag,
 * and PhotoTabAdapter.onClick parses it from there.
 */
package com.callarix.app.post.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.callarix.R;
import com.callarix.util.FrescoUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoTabHolder extends RecyclerView.ViewHolder {

    private SimpleDraweeView image;
    private View selectedBorder;

    public PhotoTabHolder(View view, View.OnClickListener listener) {
        super(view);
        image = (SimpleDraweeView) view.findViewById(R.id.image);
        selectedBorder = view.findViewById(R.id.selectedBorder);
        image.setOnClickListener(listener);
    }

    public void setPhoto(String path, int selectedPosition) {
        if (!TextUtils.isEmpty(path)) {
            image.setImageURI(Uri.parse(FrescoUtil.convertToLocalFile(path)));
            // The tag is updated only when the path is non-empty; otherwise the cell keeps its
            // earlier tag and image.
            image.setTag(R.id.image_tag, getAdapterPosition());
        }
        // The border shows only when the selected position matches this holder's current adapter
        // position.
        if(selectedPosition == getAdapterPosition())
            selectedBorder.setVisibility(View.VISIBLE);
        else
            selectedBorder.setVisibility(View.GONE);
    }

    public void setAddIcon() {
        image.setImageResource(R.drawable.pic_add_edit);
        // The add cell never shows the selection border.
        selectedBorder.setVisibility(View.GONE);
        image.setTag(R.id.image_tag, getAdapterPosition());
    }

}
