/*
 * Shows one product's detail screen for the id given to launch. onCreate first fills goodsDetail
 * and merchatUser from locally stored data, then sendRequest fetches fresh detail, and loadFinish
 * fills the scrolling MultiView, the price bar and the cart or buy button. The scroll listener
 * switches the title bar between a transparent and an opaque style. Adding to the cart starts a
 * cart request and a thumbnail animation at the same time; mAddCartState lets whichever of the
 * animation end and the cart change callback comes second show the success toast. Collecting,
 * sharing and the cart screen each send a logged-out user to the login screen instead.
 */
package com.callarix.app.welfare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.login.OtherLoginActivity;
import com.callarix.app.orders.goods.CartActivity;
import com.callarix.app.widget.TitleBar;
import com.callarix.app.widget.popup.MapPopWindow;
import com.callarix.app.widget.shopmultis.MultiContentView;
import com.callarix.app.widget.shopmultis.MultiTopView;
import com.callarix.app.widget.shopmultis.MultiView;
import com.callarix.config.Constants;
import com.callarix.config.Profile;
import com.callarix.event.NetworkErrorEvent;
import com.callarix.model.GoodsDetail;
import com.callarix.model.PBConvertUtils;
import com.callarix.model.UserInfo;
import com.callarix.model.UserInfoUtil;
import com.callarix.model.shop.Cart;
import com.callarix.model.shop.SmpGoods;
import com.callarix.net.request.shop.GetProductDetailRequest;
import com.callarix.net.request.shop.SetGoodsCollectRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.net.shortconn.SollaNorError;
import com.callarix.pb.SollanorMall;
import com.callarix.pb.SollanorProto;
import com.callarix.report.ReportStatTool;
import com.callarix.share.ShareUtil;
import com.callarix.share.onekeyshare.BaseKeyShare;
import com.callarix.util.CartAnimationUtil;
import com.callarix.util.MapAppUtil;
import com.callarix.util.PriceUtil;
import com.callarix.util.PublicUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.protobuf.InvalidProtocolBufferException;
import com.sollanor.sharesdk.framework.Platform;

import java.util.List;

public class WelfareDetailActivity extends BaseActivity implements View.OnClickListener, Cart.OnCartChangeListener {
	private ImageView mCartView;
	private SimpleDraweeView productThumbail;
	private boolean alreadLoaded;
	private CheckBox mCollectBtn;
	private TextView mAgioPrice;
	private TextView mOriginPrice;
	private View mCartBtn;
	private View mToolBar;
	private View buyBtn;
	private MapPopWindow mapWindow;
	private String proShareUrl;
	private long proId;
	private GoodsDetail goodsDetail;
	private UserInfo merchatUser;
	
	private MultiView mMultiView;
	private MultiTopView  topView;
	private MultiContentView  contentView;
	
	private View  cartTitleview;
	
	/**
	 * States for the add-to-cart handshake: ADD_CART_STATE_ADDED means the animation ended first,
	 * and ADD_CART_STATE_REFLESH_VIEW means onCartChange came first. showAddCartSuccess returns
	 * the state to ADD_CANT_INIT. A cart change that arrives while the state is ADD_CANT_INIT also
	 * sets ADD_CART_STATE_REFLESH_VIEW, so the next animation end shows the toast at once.
	 */
	private static final int ADD_CANT_INIT = 0;
	private static final int ADD_CART_STATE_ADDED = 1;
	private static final int ADD_CART_STATE_REFLESH_VIEW = 2;
	private int mAddCartState;
	
	private MultiView.OnScrollListener scrollListener = new MultiView.OnScrollListener() {
        @Override
        public void onScrollChanged(int currentY) {
            // The style switches at half of Constants.ScreenWidth, e.g. at 540 when that is 1080,
            // and is reapplied on every scroll callback.
            if(currentY >= Constants.ScreenWidth / 2) {
                setNormalTitlebar();
            }
            else {
                setTransparentTtitlebar();
            }
        }
    };
	
	public static void launch(Activity act, long proId){
		Intent intent = new Intent(act, WelfareDetailActivity.class);
		// onCreate reads this extra back with a default of 0.
		intent.putExtra("proId", proId);
		act.startActivity(intent);
		act.overridePendingTransition(R.anim.activity_enter_push_fromright, R.anim.activity_exit_push_fromright);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ReportStatTool.getInstance(this).addReportStat(28);
		setContentView(R.layout.activity_welfare_detail);
		
		// cartTitleview and mCartView have to exist before initTransparentTitlebar, because the
		// builder attaches cartTitleview through addRightView and the style setters later change
		// mCartView's icon.
		cartTitleview =  getLayoutInflater().inflate(R.layout.welfare_detail_title_cart_view, null);
		mCartView = (ImageView) cartTitleview.findViewById(R.id.cart_view);
                 // 不要随意修改，在顺序上会存在先后顺序，该方法中有先赋值
		initTransparentTitlebar();
		cartTitleview.setOnClickListener(this);
		proId = getIntent().getLongExtra("proId", 0l);
		// The stored detail can be null, e.g. on a first visit. A protobuf parse failure is only
		// printed and leaves merchatUser null until loadFinish sets it.
		goodsDetail = GoodsDetail.loadByProductId(proId);
		if(goodsDetail != null){
			try {
				if(goodsDetail.user != null){
					this.merchatUser = UserInfoUtil.userInfoPBToDB(SollanorProto.BaseUserInfo.parseFrom(goodsDetail.user));
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}
		
		mMultiView = (MultiView) findViewById(R.id.multiView);
		mMultiView.setOnScrollListener(scrollListener);
		
		mAgioPrice = (TextView) findViewById(R.id.agio_price);
		mOriginPrice = (TextView) findViewById(R.id.origin_price);
		mOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		mOriginPrice.getPaint().setAntiAlias(true);
		mCollectBtn = (CheckBox) findViewById(R.id.collectBtn);
		mCollectBtn.setOnClickListener(this);
		
		mCartBtn = findViewById(R.id.cartBtn);
		mCartBtn.setOnClickListener(this);
		mToolBar = findViewById(R.id.tool_bar);
		// Stays hidden until loadFinish has data to show in it.
		mToolBar.setVisibility(View.GONE);
		mCouponBtn = findViewById(R.id.coupon_btn);
		mCouponBtn.setOnClickListener(this);
		buyBtn = findViewById(R.id.buyBtn);
		buyBtn.setOnClickListener(this);
		
		// Registered for the activity's whole life; onDestroy unregisters it. Callbacks arrive in
		// onCartChange.
		Cart.getInstance().register(this);
		mapWindow = new MapPopWindow(this);
		
		initProductThumbailView();
		sendRequest();
	}
	
	private void initTransparentTitlebar(){
		mTitleBar = new TitleBar.Builder(this, ActionBarStyle.TRANSPARENT)
				.leftIcon(R.drawable.ico_back_white)
				.title(R.string.welfare_detail_title_label)
				.showDivider(true)
				.overlay(true)
				.rightIcon(R.drawable.ico_share_white)
				.addRightView(cartTitleview)
				.build();
		mTitleBar.setDividerColor(getResources().getColor(R.color.transparent));
	    mTitleBar.setTitleColor(0xffffffff);
	}
	
	private void setTransparentTtitlebar(){
		mTitleBar.setLeftIcon(R.drawable.ico_back_white);
		mTitleBar.setRightIcon(R.drawable.ico_share_white);
		mCartView.setImageResource(R.drawable.ico_cart_list_white);
		mTitleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
		mTitleBar.setDividerColor(getResources().getColor(R.color.transparent));
	    mTitleBar.setTitleColor(getResources().getColor(R.color.white_actionbar));
	}
	
	private void setNormalTitlebar(){
		mTitleBar.setLeftIcon(R.drawable.ico_back_light);
		mTitleBar.setRightIcon(R.drawable.ico_share_black);
		mCartView.setImageResource(R.drawable.ico_cart_list);
		mTitleBar.setBackgroundColor(getResources().getColor(R.color.white_actionbar));
		mTitleBar.setDividerColor(getResources().getColor(R.color.tabstrip_under_line_color));
	    mTitleBar.setTitleColor(getResources().getColor(R.color.black_actionbar));
	}
	
	private void initProductThumbailView(){
		// The thumbnail is added to the window's decor FrameLayout so the animation can move it
		// over any content. It is 30dp square and half transparent, and it stays hidden except
		// while addToCart runs.
		productThumbail = new SimpleDraweeView(getApplicationContext());
		productThumbail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		productThumbail.setAlpha(.5f);
		int size = PublicUtil.dip2px(this, 30);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(size, size);
		productThumbail.setLayoutParams(flp);
		FrameLayout content = (FrameLayout) getWindow().getDecorView();
		content.addView(productThumbail);
		layoutThumbailFirst();//一次后，不需要再设置
		productThumbail.setVisibility(View.GONE);
	}
	
	private void sendRequest(){
		// The loading dialog is shown only until the first response sets alreadLoaded.
		if(!alreadLoaded){
			getLoadingDialog().setMsg(R.string.load_str);
			getLoadingDialog().show();
		}
		GetProductDetailRequest request = new GetProductDetailRequest(this,new ProductInfoResponseListener(), proId);
		SollaNorApplication.getRequestQueue().add(request);
	}
	
	private void loadFinish(SollanorMall.ProductInfo pinfo) {
		// The server copy replaces any detail loaded from local storage in onCreate.
		goodsDetail = GoodsDetail.convertToDetail(pinfo);
		merchatUser = UserInfo.loadByUserId(pinfo.getUser().getUserId());
		// 1. set toolbar cut cart
		mToolBar.setVisibility(View.VISIBLE);

		//2. set tophead
		if(topView == null || contentView == null ){
			// The top and content views are created and attached to mMultiView once. Later calls
			// only rebind data through topView.setData, and contentView keeps the goodsDetail it
			// was created with.
			topView = (MultiTopView) getLayoutInflater().inflate(R.layout.warefare_detail_topview, null);
			contentView = new MultiContentView(this, getSupportFragmentManager(), goodsDetail);
			mMultiView.setViews(topView, contentView);
		}
		topView.setData( goodsDetail, merchatUser);

		//3. set priceview
		mAgioPrice.setText(PriceUtil.convertPrice(goodsDetail.agioPrice));
		mOriginPrice.setText(PriceUtil.convertPrice(goodsDetail.originalPrice));
		mCollectBtn.setChecked(goodsDetail.isCurUserCollected);
		// For proType 2 the buy button replaces the cart button. Otherwise the cart button is
		// enabled only when there is inventory left, so an inventory of 0 disables it.
		if(goodsDetail.proType == 2){
			mCartBtn.setVisibility(View.GONE);
			buyBtn.setVisibility(View.VISIBLE);
		}else{
			mCartBtn.setVisibility(View.VISIBLE);
			buyBtn.setVisibility(View.GONE);
			mCartBtn.setEnabled(goodsDetail.inventory > 0);
		}

		// The first picture becomes the image of the thumbnail used in the add-to-cart animation.
		// With no pictures, the thumbnail keeps no image.
		List<SollanorProto.PicInfo> pics = PBConvertUtils.parsePicBytesToPicInfoList(goodsDetail.pics);
		if(pics != null && pics.size() > 0){
			String url = PublicUtil.convertUrl(pics.get(0).getUrl());
			productThumbail.setImageURI(Uri.parse(url));
		}

	}
	
	private void changeCartCountView(){
		View notifyIcon = cartTitleview.findViewById(R.id.notifyIcon);
		// Only a dot is shown, not the number. It is visible when the cart holds at least one kind
		// of goods.
		int count = Cart.getInstance().getTotalGoodsKindCount();
		if(count > 0){
			notifyIcon.setVisibility(View.VISIBLE);
		}else{
			notifyIcon.setVisibility(View.GONE);
		}
	}
	
	private void addCart(){
		// Dereferences goodsDetail and merchatUser, so both must be set, normally by loadFinish.
		Cart.getInstance().addCartRequest(goodsDetail.goodsId, merchatUser.userId);
	}
	
	private void sendCollectRequest(boolean isCollect){
		SetGoodsCollectRequest request = new SetGoodsCollectRequest(new CollectResponseListener(), new CollectErrorResponseListener());
		request.setProId(proId);
		request.setIsCollect(isCollect);
		SollaNorApplication.getRequestQueue().add(request);
	}
	
	/**
	 * Assigned in onCreate, where its click listener is set.
	 */
	private View  mCouponBtn;
	@Override
	public void onClick(View v) {
		// Each branch compares the clicked view by identity. Every branch opens the login screen
		// when the user is not logged in.
		if(v == cartTitleview){
			ReportStatTool.getInstance(this).addReportStat(31);
			if(Profile.isLogin(this)){
				Intent intent = new Intent(this, CartActivity.class);
			    startActivity(intent);
			}else{
				startActivity(new Intent(this, OtherLoginActivity.class));
			}
		}else if(v == mCartBtn){
			ReportStatTool.getInstance(this).addReportStat(32);
			if(Profile.isLogin(this)){
				addToCart();
			}else{
				startActivity(new Intent(this, OtherLoginActivity.class));
			}
		}else if(v == mCollectBtn){
			if(Profile.isLogin(this)){
				// The click has already toggled the checkbox, so isChecked is the requested new
				// state. The checkbox stays disabled until a collect listener or a
				// NetworkErrorEvent with cmdId 503 enables it again.
				mCollectBtn.setEnabled(false);
				sendCollectRequest(mCollectBtn.isChecked());
			}else{
				startActivity(new Intent(this, OtherLoginActivity.class));
			}
		}else if(v == mCouponBtn){
		    if(Profile.isLogin(this)){
                // proShareUrl stays null until a detail response carries a share URL.
                ShareUtil.showShare(this, getString(R.string.invite_friend_share_title),
                        getString(R.string.invite_friend_share_content), proShareUrl,
                        new BaseKeyShare.ShareSuccessCallback() {
                            @Override
                            public void shareSuccess(Platform platform) {}
                        });
            }else{
                startActivity(new Intent(this, OtherLoginActivity.class));
            }
		}
	}
	
	class CollectResponseListener implements Response.Listener<Object>{

		@Override
		public void onResponse(int statusCode, Object response) {
			mCollectBtn.setEnabled(true);
			// A nonzero status undoes the change made by the click, e.g. checked true goes back to
			// false.
			if(statusCode != 0){
				mCollectBtn.toggle();
			}
		}
		
	}
	
	class CollectErrorResponseListener implements Response.ErrorListener{

		@Override
		public void onError(SollaNorError error) {
			mCollectBtn.setEnabled(true);
			// A transport error also undoes the click's change.
			mCollectBtn.toggle();
		}
	}
	
	/**
	 * 加入购物车动画所用缩略图的初始位置
	 */
	private void layoutThumbailFirst(){
		// Places the thumbnail over mCartBtn using the button's position on screen and its
		// measured size. The call in initProductThumbailView is the only one.
		int[] locations = new int[2];
		mCartBtn.getLocationOnScreen(locations);
		int l = locations[0];
		int t = locations[1];
		productThumbail.layout(l, t, l + mCartBtn.getMeasuredWidth(), t + mCartBtn.getMeasuredHeight());
	}
	
	private void showAddCartSuccess(){
		PublicUtil.showToast(getApplicationContext(), R.string.add_cart_success);
		mAddCartState = ADD_CANT_INIT;
		changeCartCountView();
	}
	
	private void addToCart(){
		// Clicks stay blocked until the animation ends or a NetworkErrorEvent with cmdId 504
		// arrives, so repeated taps cannot queue extra cart requests.
		mCartBtn.setClickable(false);
		addCart();
		
		int[] locations = new int[2];
		mCartBtn.getLocationOnScreen(locations);

		int[] minLocations = new int[2];
		cartTitleview.getLocationOnScreen(minLocations);
		
		// maxPoint is the cart button's top-left corner on screen. minPoint lies a quarter across
		// and halfway down the title bar cart view: for a view at (900, 40) measuring 80x80, that
		// is (920, 80).
		Point maxPoint = new Point(locations[0] , locations[1]);
		Point minPoint = new Point(minLocations[0] + cartTitleview.getMeasuredWidth() / 4, minLocations[1] + cartTitleview.getMeasuredHeight() / 2);

		/*
		 * 购物车的 动画效果，
		 */
		productThumbail.setVisibility(View.VISIBLE);
		CartAnimationUtil.runCartMoveAnim(productThumbail, minPoint, maxPoint , new CartAnimationUtil.OnAnimationListener() {
			@Override
			public void onAnimationEnd() {
				mCartBtn.setClickable(true);
				startAddedCartAnim();
				productThumbail.setVisibility(View.GONE);

				// The cart change already arrived, so this is the second event and the toast shows
				// now.
				if(mAddCartState == ADD_CART_STATE_REFLESH_VIEW){//已加进购物车
					showAddCartSuccess();
				}else{
					// onCartChange is still to come; it shows the toast when it sees this state.
					mAddCartState = ADD_CART_STATE_ADDED;
				}
			}
			
			/*
			 * 加入到购物车角标tanaanime 动画
			 */
			private void startAddedCartAnim(){
				// Because the repeat count is 0, the reverse mode has no effect. The cart view
				// moves up 10 pixels over 100 ms once, then returns, since the animation does not
				// keep its end position.
				TranslateAnimation transe = new TranslateAnimation(
						0, 0,
						0,
						-10);

				transe.setDuration(100);
				transe.setInterpolator(new AccelerateDecelerateInterpolator());
				transe.setRepeatMode(Animation.REVERSE);
				transe.setRepeatCount(0);
				cartTitleview.startAnimation(transe);
			}
		});

	}
	
	public void startMap(){
		// Does nothing without a loaded detail that has resttCombo data. A parse failure is only
		// printed and opens nothing.
		if(goodsDetail != null && goodsDetail.resttCombo != null){
			try {
				SollanorMall.ResttCombo combo = SollanorMall.ResttCombo.parseFrom(goodsDetail.resttCombo);
				SollanorMall.ResttInfo resttinfo = combo.getRestti();
				SollanorProto.GeoPosition geo = resttinfo.getPos();
				int count = MapAppUtil.getInstalledMapCount(this);
				// With exactly one map app installed, navigation opens directly. With several, the
				// popup lets the user choose. With none, a web map opens.
				if( count == 1){
					MapAppUtil.goToNavigation(this, geo.getLat(), geo.getLon(), resttinfo.getResttName(), resttinfo.getResttAddr());
				}else if(count > 1){
					mapWindow.setPosition(geo.getLat(), geo.getLon(), resttinfo.getResttName(), resttinfo.getResttAddr());
					mapWindow.show();
				}else{
					MapAppUtil.openMapByWeb(this, geo.getLat(), geo.getLon(), resttinfo.getResttName(), resttinfo.getResttAddr());
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onCartChange() {
		// Second of the two add-to-cart events: show the toast now. Otherwise record that the cart
		// change came first.
		if(mAddCartState == ADD_CART_STATE_ADDED){
			showAddCartSuccess();
		}else{
			mAddCartState = ADD_CART_STATE_REFLESH_VIEW;
		}
		
		
	}
	
	@Override
	public void onEventMainThread(NetworkErrorEvent event) {
		super.onEventMainThread(event);
		// Re-enables whichever control a failed request left disabled: 504 for the cart button,
		// 503 for the collect checkbox.
		if(event.cmdId == 504){
			mCartBtn.setClickable(true);
		}else if(event.cmdId == 503){
			mCollectBtn.setEnabled(true);
		}
	};
	
	class ProductInfoResponseListener implements Response.Listener<SollanorMall.SCGetProductDetailRet>{
		@Override
		public void onResponse(int statusCode, SollanorMall.SCGetProductDetailRet response) {
			// The first response of any status dismisses the dialog and refreshes the cart dot.
			// Only status 0 fills the screen, so after an error the toolbar stays hidden.
			if(!alreadLoaded){
				changeCartCountView();
				getLoadingDialog().cancel();
				alreadLoaded = true;
			}
			if(statusCode == 0){
				loadFinish(response.getProduct());
				if(response.hasShareUrl()){
					proShareUrl = response.getShareUrl();
				}else {
					// Without a share URL, the title bar's share action is hidden.
					mTitleBar.showRightAction(false);
				}
			}
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		Cart.getInstance().unRegister(this);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_enter_push_fromleft, R.anim.activity_exit_push_fromleft);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Before the first load, the response listener does this refresh itself.
		if(alreadLoaded){
			changeCartCountView();
		}
	}
	
	private void refleshInventoryCount(){
		// Remaining stock is the detail's inventory minus the quantity of this product already in
		// the cart. For example, 5 in stock with 3 in the cart shows 2 and keeps the button
		// enabled; with 5 in the cart it shows 0 and disables the button.
		SmpGoods goods = Cart.getInstance().getGoodsByIdInCache(proId);
		int inventory = goodsDetail.inventory;
		if(goods != null){
			inventory -= goods.count;
		}
		if(topView != null){
			topView.setInventory(inventory);
		}
		mCartBtn.setEnabled(inventory > 0);
	}

	@Override
	public void onRightActionClick() {
		if(Profile.isLogin(this)){
			// Sharing needs loaded detail; before that the tap does nothing.
			if(goodsDetail == null){
				return;
			}
			ShareUtil.showShare(this, getString(R.string.share_to), proShareUrl, goodsDetail, new BaseKeyShare.ShareSuccessCallback() {
				@Override
				public void shareSuccess(Platform platform) {}
			});
		}else{
			startActivity(new Intent(this, OtherLoginActivity.class));
		}
	}
	
}
