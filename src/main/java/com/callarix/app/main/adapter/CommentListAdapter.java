/*
 * Shows a list of protobuf comments in a single layout: author name, raw timestamp, text and a
 * floor number based on list position.
 */
package com.callarix.app.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.pb.SollanorProto;

import java.util.List;

public class CommentListAdapter extends ArrayAdapter<SollanorProto.CommentInfo> {
    public CommentListAdapter(Context context, List<SollanorProto.CommentInfo> comments) {
        // Resource 0 is given because getView inflates item_comment_list itself and never uses the
        // default layout.
        super(context, 0, comments);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        SollanorProto.CommentInfo comment = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_comment_list, parent, false);
        }

        TextView comment_user_name = (TextView) convertView.findViewById(R.id.comment_user_name);
        comment_user_name.setText(comment.getUserName());
        TextView comment_time = (TextView) convertView.findViewById(R.id.comment_time);
        // The numeric timestamp is turned into a string by concatenation, with no date formatting.
        comment_time.setText("" + comment.getTimestamp());
        TextView comment_content = (TextView) convertView.findViewById(R.id.comment_content);
        comment_content.setText(comment.getCommentText());
        TextView comment_floor = (TextView) convertView.findViewById(R.id.comment_floor);
        // Floors start at 1, so position 0 is labelled as floor 1.
        comment_floor.setText((position + 1) + "楼");

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Each row uses the same layout, so any recycled view can be reused for any position.
        return 1;
    }
}
