/*
 * Hosts the welfare tab: a search entry, a cart button with a dot, a network error banner and a
 * child GoodsListFragment. onCreate queues a shopping cart fetch. onCreateView builds the root
 * once and hands the same view back on later calls. The dot follows cart changes through
 * mCartChangeListener, and the banner follows NetworkStateEvents delivered by EventBus. On each
 * resume, a one-time coupon dialog appears when the host HomeActivity holds a positive gift value.
 */
package com.callarix.app.welfare;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.login.OtherLoginActivity;
import com.callarix.app.main.HomeActivity;
import com.callarix.app.orders.goods.CartActivity;
import com.callarix.app.search.SearchResultActivity;
import com.callarix.config.Profile;
import com.callarix.event.NetworkStateEvent;
import com.callarix.model.shop.Cart;
import com.callarix.net.request.shop.GetShoppingCartRequest;
import com.callarix.report.ReportStatTool;
import com.callarix.util.PublicUtil;
import com.tencent.stat.StatService;

import de.greenrobot.event.EventBus;

/**
 * welfare
 * 
 */
public class WelfareFragment extends Fragment implements View.OnClickListener{
	private View toSearch;
    private RelativeLayout mCartView;
    private View mCountView ;
    private View mRoot;
    private Dialog coupouGainDialog;
    private View network_err_notice;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request is queued without a listener of its own.
		GetShoppingCartRequest request = new GetShoppingCartRequest(getActivity(), null);
        SollaNorApplication.getRequestQueue().add(request);
        ReportStatTool.getInstance(getActivity()).addReportStat(27);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached root is reused. It must first be detached from its old parent, because adding
		// a view that still has a parent throws IllegalStateException.
		if(mRoot != null){
			ViewGroup parent = (ViewGroup) mRoot.getParent();
			if(parent != null){
				parent.removeView(mRoot);
			}
		}else{
			mRoot = inflater.inflate(R.layout.fragment_welfare, null);
			// The child list fragment is added only once, together with the first inflation of the
			// root; a restored one is kept.
			if (savedInstanceState == null) {
				FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
				fragmentTransaction.add(R.id.welfare_content, new GoodsListFragment());
				fragmentTransaction.commit();
			}
			mCartView = (RelativeLayout) mRoot.findViewById(R.id.cart);
			mCountView = mRoot.findViewById(R.id.count);
			network_err_notice = mRoot.findViewById(R.id.network_err_notice);
			// This sets only the banner's first state; onEventMainThread updates it afterwards.
			if(!PublicUtil.isNetworkConnected(getActivity())){
				network_err_notice.setVisibility(View.VISIBLE);
			}
			toSearch = mRoot.findViewById(R.id.toSearch);
			toSearch.setOnClickListener(this);
			showCartCount();
			initListener();
		}
		// onCreateView can run several times for one fragment, and EventBus throws if the same
		// subscriber registers twice.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		return mRoot;
	}
	
	@Override
	public void onDestroy() {
		// Unregisters both the cart listener and EventBus, and dismisses any coupon dialog still
		// showing so it does not outlive the fragment.
		Cart.getInstance().unRegister(mCartChangeListener);
		EventBus.getDefault().unregister(this);
		if(coupouGainDialog != null && coupouGainDialog.isShowing()){
			coupouGainDialog.dismiss();
		}
		super.onDestroy();
	}

	private void showCartCount(){
		int count = Cart.getInstance().getTotalGoodsKindCount();
		if(count > 0 ){
			mCountView.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the dot's layout space, so the cart button's layout does not shift.
			mCountView.setVisibility(View.INVISIBLE);
		}
	}

	private void initListener(){
		Cart.getInstance().register(mCartChangeListener);
		mCartView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReportStatTool.getInstance(getActivity()).addReportStat(29);
				if(Profile.isLogin(getActivity())){
					Intent intent = new Intent(getActivity(), CartActivity.class);
					startActivity(intent);
				}else {
					startActivity(new Intent(getActivity(), OtherLoginActivity.class));
				}
			}
		});
	}
	
	/**
	 * Registered in initListener and unregistered in onDestroy.
	 */
	Cart.OnCartChangeListener mCartChangeListener = new Cart.OnCartChangeListener() {
		@Override
		public void onCartChange() {
			showCartCount();
		}
	};
	/**
	 * 网络状态改变事件监听
	 *
	 * @param event
	 */
	public void onEventMainThread(NetworkStateEvent event) {
		if (event.networkAvailable) {
			network_err_notice.setVisibility(View.GONE);
		} else {
			network_err_notice.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The dialog is kept in a field so that the OK button and onDestroy can dismiss it. giftVal
	 * fills both the title and the notice text.
	 */
	public void showRegistCoupouDialog(int giftVal){
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		coupouGainDialog = new Dialog(getActivity(),R.style.dialog1);
		View contentView = mInflater.inflate(R.layout.dialog_regist_coupou, null);
	    TextView title = (TextView) contentView.findViewById(R.id.title);
	    title.setText(getString(R.string.giftval_dialog_title,giftVal));
	    TextView notice = (TextView) contentView.findViewById(R.id.notice);
	    notice.setText(getString(R.string.giftval_dialog_content,giftVal));
	    View okBtn = contentView.findViewById(R.id.okBtn);
	    okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				coupouGainDialog.dismiss();
			}
		});
	    coupouGainDialog.setContentView(contentView);
	    coupouGainDialog.show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.trackBeginPage(getContext(), WelfareFragment.class.getCanonicalName());
		showRegistCoupou();
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.trackEndPage(getContext(), WelfareFragment.class.getCanonicalName());
	}
	
	private void showRegistCoupou(){
		// Assumes the host is a HomeActivity; any other host throws ClassCastException. Setting
		// giftVal to 0 makes the dialog appear once per gift value, not on every resume.
		HomeActivity ha=(HomeActivity) getActivity();
		if(ha.giftVal > 0){
			showRegistCoupouDialog(ha.giftVal);
			ha.giftVal = 0;
		}
	}

	@Override
	public void onClick(View v) {
		if(v == toSearch){
			Intent intent = new Intent(getActivity(), SearchResultActivity.class);
			// Opens search results with searchType 2.
			intent.putExtra("searchType", 2);
			startActivity(intent);
		}
	}
}
