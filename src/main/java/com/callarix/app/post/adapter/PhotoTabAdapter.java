/*
 * Shows the photos held in the PhotoRecordGroup singleton in a RecyclerView strip of at most 9.
 * While fewer than 9 are held, one trailing add cell appears. Tapping it opens SelectPhotoActivity
 * and asks only for the remaining number. Tapping a photo stores its position as selected, rebinds
 * every cell so exactly that one shows a border, and forwards the position to the listener.
 */
package com.callarix.app.post.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.callarix.R;
import com.callarix.app.post.SelectPhotoActivity;
import com.callarix.app.post.managers.PhotoRecordGroup;

public class PhotoTabAdapter extends RecyclerView.Adapter<PhotoTabHolder> implements View.OnClickListener {

    private LayoutInflater mInflater;
    private final Context mContext;

    /**
     * Starts at 0, so the first photo is bordered until another is tapped.
     */
    private int selectPosition;
    private AdapterView.OnItemClickListener listener;

    public PhotoTabAdapter(Context context, AdapterView.OnItemClickListener listener) {
        mInflater = LayoutInflater.from(context);
        this.listener = listener;
        mContext = context;
    }


    @Override
    public PhotoTabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.phototab_item, parent, false);

        // The adapter itself handles clicks on every cell's image.
        PhotoTabHolder holder = new PhotoTabHolder(view, this);
        return holder;
    }

    @Override
    public void onBindViewHolder(PhotoTabHolder holder, int position) {
        int count = PhotoRecordGroup.getInstance().getRecordsCount();
        // Example: 4 photos give 5 items, so position 4 is the add cell. With 9 photos there is no
        // add cell.
        if(position == count && count < 9)
            holder.setAddIcon();
        else
            holder.setPhoto(PhotoRecordGroup.getInstance().getItem(position).getSrcPath(), selectPosition);
    }

    @Override
    public int getItemCount() {
        int count = PhotoRecordGroup.getInstance().getRecordsCount();
        if(count < 9)
            count += 1;
        return count;
    }

    @Override
    public void onClick(View v) {
        if(v instanceof ImageView){
            // The position comes from the tag that PhotoTabHolder stored when binding.
            int position = Integer.parseInt(v.getTag(R.id.image_tag).toString());
            int count =  PhotoRecordGroup.getInstance().getRecordsCount();
            if(count == position && count < 9){
                Intent intent = new Intent(mContext, SelectPhotoActivity.class);
                // Example: 6 photos give max_count 3. The cast requires the adapter to be built
                // with an Activity context.
                intent.putExtra("max_count", 9 - count);
                ((Activity)mContext).startActivity(intent);
            }else {
                selectPosition = position;
                notifyDataSetChanged();
                if (listener != null)
                    listener.onItemClick(null, v, selectPosition, 0);
            }
        }
    }
}
