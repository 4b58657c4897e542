/*
 * Binds a list of image path strings to grid cells, each holding one square image view. Recycled
 * cells keep a ViewHolder in their tag, and each path goes through FrescoUtil before being parsed
 * into the URI the view loads. getCount and getTrueCount both return the number of paths currently
 * in the adapter.
 */
package com.callarix.app.post.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.callarix.R;
import com.callarix.app.widget.imageview.SquareImageView;
import com.callarix.util.FrescoUtil;

public class PostLastGridAdapter extends ArrayAdapter<String> {
    public Context context;

    public int mResource;

    public LayoutInflater inflater;

    public PostLastGridAdapter(Context context, int LayoutId) {
        super(context, LayoutId);
        this.context = context;
        this.mResource = LayoutId;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    public int getTrueCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // A null root means the layout's own root layout params are not applied against the
            // grid during inflation.
            convertView = inflater.inflate(mResource, null, false);
            holder.iPost_iv_pic = (SquareImageView) convertView.findViewById(R.id.iPost_iv_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.iPost_iv_pic = (SquareImageView) convertView.findViewById(R.id.iPost_iv_pic);

        String imgPath = getItem(position);
        // The raw path is converted by FrescoUtil first, and the resulting string is then parsed
        // into the URI given to the view.
        holder.iPost_iv_pic.setImageURI(Uri.parse(FrescoUtil.convertToLocalFile(imgPath)));

        return convertView;
    }

    private class ViewHolder {
        SquareImageView iPost_iv_pic;
    }
}
