package com.callarix.app.search.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.user.GuestUserCenterActivity;
import com.callarix.app.widget.portaitview.PortraitView;
import com.callarix.pb.SollanorProto.SmpUserInfo;

/**
 * Search-result rows for SmpUserInfo: portrait and nickname; a tap opens the user's page.
 */
public class UsersResultAdapter extends ArrayAdapter<SmpUserInfo> {
    private FragmentActivity mContext;

    public UsersResultAdapter(FragmentActivity context) {
        super(context, 0);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_search_user_item, null);
            holder = new ViewHolder();
            holder.head = (PortraitView) convertView.findViewById(R.id.head);
            holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SmpUserInfo user = getItem(position);
        holder.head.setPortrait(user.getUserid(), user.getHeadPicUrl(), 0, user.getIsv());
        holder.nickname.setText(user.getNickName());
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GuestUserCenterActivity.startGuestUserCenterActivity(mContext, user.getUserid());
            }
        });
        return convertView;
    }

    static class ViewHolder {
        PortraitView head;
        TextView nickname;
    }
}
