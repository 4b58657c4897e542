/*
 * Lists the signed-in user's messages from the local database, newest first, 20 at a time, and
 * routes a tapped message to the screen its opflag selects. Each page is appended to mMessages,
 * which the MessageListAdapter shares. A page loads whenever the fragment resumes or the list
 * stops scrolling at its last item. Tapping a message marks it read and saves it. Order messages
 * first fetch the child order over the network while the host activity's loading dialog shows,
 * then open a screen chosen by the order status.
 */
package com.callarix.app.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.callarix.R;
import com.callarix.app.QA.QADetialActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.main.ArticleDetailActivity;
import com.callarix.app.orders.AppraiseOrderActivity;
import com.callarix.app.orders.goods.OrderDetailForDistributionActivity;
import com.callarix.app.restaurant.RestaurantDetailActivity;
import com.callarix.app.user.GuestUserCenterActivity;
import com.callarix.app.user.InviteFriendsActivity;
import com.callarix.app.user.MessageActivity;
import com.callarix.app.user.MessageListAdapter;
import com.callarix.app.widget.dialog.LoadingDialog;
import com.callarix.config.Profile;
import com.callarix.model.Message;
import com.callarix.model.shop.ConsigneesAddress;
import com.callarix.model.shop.PaymentInfo;
import com.callarix.net.request.shop.GetChildOrderRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMall;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends ListFragment{
	
	public static final String TAG = MessageFragment.class.getSimpleName();
	public static final int pageCount = 20;

	private View fragmentView;
	private MessageListAdapter mAdapter ;
	private GetChildOrderRequest mGetChildOrderRequest;
	private int pageNo = 0;
	private boolean isHasData = true;
	/**
	 * This list is shared with mAdapter, and list positions index straight into it.
	 */
	private List<Message> mMessages = new ArrayList<Message>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_message, null);
		return fragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Another page loads only when the list comes to rest with the last loaded message
				// visible and the previous page was not empty.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE  && view.getLastVisiblePosition() == mMessages.size() - 1 && isHasData) {
					Log.w(TAG, "view.getLastVisiblePosition() == mMessages.size() - 1");
					getMessages();
					mAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// The adapter is created here, before onResume first calls getMessages, which needs it.
		mAdapter = new MessageListAdapter(getActivity(), mMessages);
		setListAdapter(mAdapter);
	}
	
	@Override
	public void onResume() {
		getMessages();
		super.onResume();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		//修改未读信息为已读
		Message item = mMessages.get(position);
		item.isRead = true;
		item.save();
		mAdapter.notifyDataSetChanged();
		
		Intent intent = new Intent();
		int opFlag = mMessages.get(position).opflag;
		Log.d("Test", "opFlag:" + opFlag);
		// Flag 7 opens the sender's user page, 12 an order, 14 and 17 a restaurant, 15 invite
		// friends and 18 a question. Any other flag opens an article only when articleId is
		// positive.
		if(opFlag == 7){
			intent.setClass(getActivity(), GuestUserCenterActivity.class);
			intent.putExtra("userId",
					mMessages.get(position).srcUserId);
			startActivity(intent);
		}else if(opFlag == 12) {
			handleOrderMsgClick(item.childOrderId);
		}else if(opFlag == 14
				|| opFlag == 17) {
			RestaurantDetailActivity.launch(getActivity(), mMessages.get(position).resttId, 0);
		}else if(opFlag == 15) {
			startActivity(new Intent(getActivity(), InviteFriendsActivity.class));
		}else if (opFlag == 18) {
			QADetialActivity.launch(getActivity(), mMessages.get(position).questionId);
		}
		else {
			if (mMessages.get(position).articleId > 0) {
				Message message = mMessages.get(position) ;
				ArticleDetailActivity.launch(getActivity(), message.articleId, message.arType, false);
			}
		}
	}

	private void getMessages() {
		List<Message> messages = new Select().from(Message.class)
				.where("dst_user_id=? order by recever_time desc limit ?,?", 
						Profile.getUserId(getActivity())+ "", 
						pageNo * pageCount + "" , 
						pageCount + "").execute();
		
		// An empty page stops scroll-triggered loading, but pageNo still advances below.
		if(messages.size() == 0){
			isHasData = false;
		}
		for (Message message : messages) {
			mMessages.add(message);
		}
		pageNo += 1;
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 处理订单消息点击
	 * @param childOrderId
	 */
	private void handleOrderMsgClick(String childOrderId){
		// The host must be a MessageActivity; its loading dialog stays up until
		// GetChildOrderListener cancels it.
		MessageActivity activity = (MessageActivity) getActivity();
		activity.getLoadingDialog().show();
		mGetChildOrderRequest = new GetChildOrderRequest(new GetChildOrderListener(activity.getLoadingDialog())) ;
		//分销消息 id为子订单 id
		mGetChildOrderRequest.setChildOrderId(childOrderId);
		SollaNorApplication.getRequestQueue().add(mGetChildOrderRequest) ;
	}
	
	//拉取子订单详情
	class GetChildOrderListener implements Response.Listener<SollanorMall.SCGetChildOrderRet> {
		LoadingDialog dialog;
		
		public GetChildOrderListener(LoadingDialog dialog){
			this.dialog = dialog;
		}
	
		@Override
		public void onResponse(int statusCode, SollanorMall.SCGetChildOrderRet response) {
			dialog.cancel();
			if (statusCode == 0) {
				SollanorMall.MerchantOrder childOrder = response.getChildOrder() ;
				if(childOrder.getStatus() == 4){
					ConsigneesAddress mAddress = new ConsigneesAddress(response.getSaddr(),response.getAddressee(),
							response.getAddresseeTelephone());
					PaymentInfo mPayment = new PaymentInfo(childOrder, response.getPayType(), childOrder.getOrderId(), childOrder.getVircoin());
					// Opened with request code 1002, together with the address and payment built
					// from the reply.
					OrderDetailForDistributionActivity.lauch(
							MessageFragment.this.getActivity(), childOrder, mAddress, mPayment, 1002);
				}else if(childOrder.getStatus() == 5){//待评价
					AppraiseOrderActivity.startAppraiseOrderActivity(
							MessageFragment.this.getActivity(), childOrder.getMOrderId());
				}
				
			}
		}
	} 
	
	@Override
	public void onStop() {
		super.onStop();
		// Cancels any pending child order request when the fragment stops.
		cancelRequest() ;
	}
	private void cancelRequest() {
		if (mGetChildOrderRequest != null) {
			mGetChildOrderRequest.cancel();
		}
	}
}
