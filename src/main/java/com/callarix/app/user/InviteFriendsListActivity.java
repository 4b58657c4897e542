/*
 * Paged list of invited users, where each request carries an anchor and the server replies with
 * the anchor for the next page. A pull-down resets the anchor to 0, so the next successful
 * response clears the adapter before appending. A pull-up sends the current anchor and appends to
 * what is shown. Each user becomes an InviteFriendItemCard holding the nickname and the
 * registration time.
 */
package com.callarix.app.user;

import android.os.Bundle;
import android.widget.ListView;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.user.card.InviteFriendItemCard;
import com.callarix.app.widget.TitleBar;
import com.callarix.app.widget.listview.PullToRefreshCardListView;
import com.callarix.net.request.user.GetInviteUsersRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendsListActivity extends BaseActivity {
	private PullToRefreshCardListView mCardList;
	private CardArrayAdapter mAdapter;
	/** 用户列表的截取开始位置 */
	private int mAnchor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friend_list);
		mTitleBar = new TitleBar.Builder(this, ActionBarStyle.WHITE)
				.leftIcon(R.drawable.ico_back_light)
				.title(R.string.invite_friend_title)
				.build();

		mCardList = (PullToRefreshCardListView) findViewById(R.id.card_list);
		// BOTH enables pull-down for a fresh first page and pull-up for the next page, handled by
		// refreshListener below.
		mCardList.setMode(PullToRefreshBase.Mode.BOTH);
		mCardList.setOnRefreshListener(refreshListener);

		List<Card> cards = new ArrayList<Card>();
		mAdapter = new CardArrayAdapter(this, cards);
		mCardList.setAdapter(mAdapter);
		// mAnchor starts at 0, so the first page takes the same clear-then-append path as a
		// pull-down.
		sendRequest(mAnchor);
	}
	
	private void sendRequest(int anchor) {
		GetInviteUsersRequest request = new GetInviteUsersRequest(anchor, new ResponseListener());
		SollaNorApplication.getRequestQueue().add(request);
	}
	
	private void loadFinish(List<com.callarix.pb.SollanorProto.SCGetInviteRegUsersRet.InviteUser> users) {
		// A null or empty list adds nothing and leaves existing cards in place.
		if (users == null || users.size() <= 0) {
			return;
		}

		InviteFriendItemCard item;
		int count = users.size();
		SollanorProto.SCGetInviteRegUsersRet.InviteUser user;
		for (int i = 0; i < count; i++) {
			user = users.get(i);
			// Cards are appended in server order, and the long registration time is cast to int
			// for the card.
			item = new InviteFriendItemCard(this, user.getNickName(), (int)user.getRegTime());
			mAdapter.add(item);
		}
	}
	
	private class ResponseListener implements Response.Listener<SollanorProto.SCGetInviteRegUsersRet> {

		@Override
		public void onResponse(int responseCode, SollanorProto.SCGetInviteRegUsersRet response) {
			// The refresh indicator is stopped for every result. onLoadMoreComplete then gets true
			// only when a successful page had users, and false for an empty page or a non-zero
			// code.
			mCardList.onRefreshComplete();
			if (responseCode == 0) {
				// An anchor of 0 here means a first page or a pull-down, so old cards are dropped
				// before new ones are added. Example: a pull-down sends 0 and the list is cleared;
				// if the server returns 20, the next pull-up sends 20 and appends.
				if (mAnchor == 0) {
					mAdapter.clear();
				}
				// The anchor is stored even for an empty page, so the next pull-up uses the
				// server's latest value.
				mAnchor = response.getAnchor();
				if (response.getIUsersCount() > 0) {
					loadFinish(response.getIUsersList());
					mCardList.onLoadMoreComplete(true);
				} else {
					mCardList.onLoadMoreComplete(false);
				}
			} else {
				mCardList.onLoadMoreComplete(false);
			}
		}

	}
	
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resetting to 0 before sending is what makes the response clear the list.
			mAnchor = 0;
			sendRequest(mAnchor);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			sendRequest(mAnchor);
		}
		
	};
}
