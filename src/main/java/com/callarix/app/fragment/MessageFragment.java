/*
 * Lists the current user's messages from the local ActiveAndroid table, newest recever_time first,
 * ten per page, loading a further page whenever the list is scrolled to its end. Tapping a row
 * marks it read and opens ArticleDetailActivity with its article id and type.
 */
package com.callarix.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.callarix.R;
import com.callarix.app.activity.ArticleDetailActivity;
import com.callarix.app.adapter.MessageAdapter;
import com.callarix.config.AppConfig2;
import com.callarix.model.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends ListFragment{
	View rootView;
	LinearLayout emptyLayout;
	Context context;
	MessageAdapter messageAdapter;

	/**
	 * Number of pages already queried; the next query skips pageIndex*10 rows.
	 */
	int pageIndex = 0;
	/**
	 * Becomes false once a page comes back empty, which stops scroll-triggered loading.
	 */
	boolean hasMore = true;
	List<Message> messages = new ArrayList<Message>();
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_message, null);
		emptyLayout = (LinearLayout)rootView.findViewById(R.id.message_llyt_empty);
		return rootView;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// When the last loaded row is on screen and more may exist, another page is
				// fetched.
				if (firstVisibleItem + visibleItemCount >= totalItemCount && hasMore) {
					// Loads when the last loaded row is on screen and more rows may exist.
					loadNextPage();
				}
			}
    	});

        // The first page is loaded before the adapter exists, so the adapter is built only when
        // that page has rows; otherwise the empty view shows message_empty.
        loadNextPage();

        // 如果列表项list不为空，则将数据传给用于绑定listview的adapter中
        if(messages.size() > 0) {
        	messageAdapter = new MessageAdapter(getActivity(), messages);
			this.setListAdapter(messageAdapter);
        }
        else {
        	((TextView)getListView().getEmptyView()).setText(getString(R.string.message_empty));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

        // The tapped message is marked read in the list and the rows are redrawn.
        messages.get(position).isRead = true;
        messageAdapter.notifyDataSetChanged();
		Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
		intent.putExtra("article_id", messages.get(position).articleId);
		intent.putExtra("article_type", messages.get(position).arType);
		startActivity(intent);
	}

    /**
     * 加载下一页的内容
     */
	final void loadNextPage() {
		From from = new Select().from(Message.class);
		// For the third call, pageIndex 2 gives "limit 20,10", rows 21 to 30 for this user.
		List<Message> msgs = from.where("dst_user_id=? order by recever_time desc limit ?,?", AppConfig2.getUserId(context) + "",
				pageIndex*10+"", "10")
			.execute();
		// An empty page turns off further loading; pageIndex is still advanced.
		if(msgs.size() == 0) {
			hasMore = false;
		}

		for(Message message : msgs){
			messages.add(message);
		}
		if (messageAdapter != null) {
			messageAdapter.notifyDataSetChanged();
		}

		pageIndex ++;
	}
}
