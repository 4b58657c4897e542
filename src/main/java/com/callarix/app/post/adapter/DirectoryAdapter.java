/*
 * Lists image directories. Each row shows a rounded cover image loaded from a local file path
 * through FrescoUtil, and a label made of the name and the image count. Rows are reused through a
 * holder stored as the view tag.
 */
package com.callarix.app.post.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.widget.imageview.RoundedImageView;
import com.callarix.util.FrescoUtil;

public class DirectoryAdapter extends ArrayAdapter<DirectoryAdapter.Directory> {

    public static final String TAG = DirectoryAdapter.class.getSimpleName();

    public DirectoryAdapter(Context context) {
        // Resource 0, because getView inflates its own layout.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DirectoryHolder holder;
        // A row is inflated and its views looked up only once; reused rows get their holder back
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_select_directory, null);
            holder = new DirectoryHolder();
            holder.coverView = (RoundedImageView)convertView.findViewById(R.id.cover);
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (DirectoryHolder)convertView.getTag();
        }

        Directory directory = getItem(position);
        holder.coverView.setImageURI(Uri.parse(FrescoUtil.convertToLocalFile(directory.cover)), holder.coverView);
        // Example: name "Camera" with count 12 shows "Camera(12)".
        holder.nameView.setText(directory.name + "(" + directory.count + ")");
        return convertView;
    }

    /**
     * Plain data for one row; dirId is not read by this adapter.
     */
    public static class Directory {
        public int dirId;
        public String cover;
        public String name;
        public int count;

    }

    public static class DirectoryHolder {

        RoundedImageView coverView;
        TextView nameView;
    }
}
