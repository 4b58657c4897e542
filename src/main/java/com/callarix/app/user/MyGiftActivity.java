/*
 * Shows the signed-in user's gift coupons in a pull-up list and lets the user redeem an exchange
 * code or use an in-store coupon. The list is always built from the local UserGift rows that a
 * CursorLoader returns for the current user. The network calls fetch pages, activate codes or use
 * coupons; activation and use report their status by toast. The first loader result triggers one
 * GetUserGiftRequest, and each pull-up at the end sends the next page using the anchor from the
 * previous response. When the screen is opened from an order, the exchange box and unused in-store
 * coupons are hidden, and the preselected gift id is passed to each unused type-1 card.
 */
package com.callarix.app.user;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.activeandroid.content.ContentProvider;
import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.WebActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.user.card.ExpiredGiftCard;
import com.callarix.app.user.card.ExpiredPhysicalstoreGiftCard;
import com.callarix.app.user.card.PhysicalstoreGiftCard;
import com.callarix.app.user.card.UnExpiredGiftCard;
import com.callarix.app.user.fragment.UserCenterFragment;
import com.callarix.app.widget.dialog.DialogUtil;
import com.callarix.app.widget.listview.PullToRefreshCardListView;
import com.callarix.config.Profile;
import com.callarix.model.UserGift;
import com.callarix.net.request.coupon.ActivateCoupouRequest;
import com.callarix.net.request.coupon.UseCouponRequest;
import com.callarix.net.request.user.GetUserGiftRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.net.shortconn.SollaNorError;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户礼品卷界面
 * 
 */
public class MyGiftActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

	public static final String TAG = UserCenterFragment.class.getSimpleName();
	/**
	 * Serves as both the loader id and the only request code for which launch puts the selected
	 * gift id into the intent.
	 */
	public static final int LOADER_MYGIFT = 10002;
	public static final String GIFT = "selected_gift"; // 选中的卡券
	public static final String ORDER_KEY = "order_key"; // 订单页面显示控制
	private long userId;

	private PullToRefreshCardListView mListView;
	private EditText exchangeInput;
	private View exchangeBtn;
	private View exchangeLayout;

	private CardArrayAdapter mGiftAdapter;

	/**
	 * True until the first loader result arrives; that result starts the first network page
	 * request from anchor 0.
	 */
	private boolean isFirstEnter = true;
	private GetUserGiftRequest mRequest;
	/**
	 * Paging position sent with each GetUserGiftRequest and replaced by the anchor of each
	 * successful response.
	 */
	private int mAnchor;
	/**
	 * Whether a pull-up should fetch another page; it is cleared while a request is in flight and
	 * set again from the response's gift count.
	 */
	private boolean hasMore;
	private boolean isFromOrder = false;
	/**
	 * Gift id read from the GIFT extra, 0 when absent, and handed to each unused type-1 card.
	 */
	private long mSelectedGiftId = 0L;

	public static void launch(Activity act, int requestCode, long selectGift, boolean isFromOrder) {
		Intent intent = new Intent(act, MyGiftActivity.class);
		// For any other request code no gift id is stored, so onCreate reads the default 0.
		if (requestCode == LOADER_MYGIFT)
			intent.putExtra(GIFT, selectGift);
		intent.putExtra(ORDER_KEY, isFromOrder);
		act.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_gift);
		userId = Profile.getUserId(this);

		initActionBar(ActionBarStyle.WHITE, R.drawable.ico_back_light, R.string.my_gift, 0, R.string.gift_use_rule);
		mTitleBar.setRightTextColor(getResources().getColor(R.color.text_light));
		mListView = (PullToRefreshCardListView) findViewById(R.id.list);
		// Only pulling up from the end is enabled, which drives paging in RefleshListener;
		// pull-down does nothing.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnRefreshListener(new RefleshListener());
		mGiftAdapter = new CardArrayAdapter(this, new ArrayList<Card>());
		mListView.setAdapter(mGiftAdapter);

		exchangeInput = (EditText) findViewById(R.id.exchangeInput);
		exchangeBtn = findViewById(R.id.exchangeBtn);
		exchangeBtn.setOnClickListener(this);
		exchangeLayout = findViewById(R.id.exchangeLayout);

		mSelectedGiftId = getIntent().getLongExtra(GIFT, 0);
		isFromOrder = getIntent().getBooleanExtra(ORDER_KEY, false);
		if (isFromOrder)
			exchangeLayout.setVisibility(View.GONE);

		// restartLoader discards any loader already kept for this id, so a fresh query for the
		// current userId runs on each creation.
		getSupportLoaderManager().restartLoader(LOADER_MYGIFT, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if (id == LOADER_MYGIFT)
			return new CursorLoader(this, ContentProvider.createUri(UserGift.class, null), null, "user_id = ?", new String[] { String.valueOf(userId) }, null);
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == LOADER_MYGIFT && cursor != null) {
			refreshListCard(cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * Rebuilds the whole adapter from the cursor. For example, rows (status 1, type 1), (status 1,
	 * type 2) and (status 2, type 2) outside an order give a top spacer, an UnExpiredGiftCard, a
	 * clickable PhysicalstoreGiftCard and an ExpiredPhysicalstoreGiftCard. From an order the
	 * unused type-2 row is dropped. Rows with any other status or type add nothing.
	 */
	private void refreshListCard(Cursor cursor) {
		mGiftAdapter.clear();
		if (cursor.getCount() > 0) {
			mGiftAdapter.setNotifyOnChange(false);
			// The capacity counts the spacer card that is added before the rows.
			List<Card> items = new ArrayList<Card>(cursor.getCount() + 1);
			items.add(new Card(this, R.layout.card_top_20_padding));

			while (cursor.moveToNext()) {
				UserGift gift = new UserGift();
				gift.loadFromCursor(cursor);
				Log.d("Test", "gift:" + gift.parValue + "," + gift.type + "," + gift.status);
				if (gift.status == 1) { // 未使用
					if (gift.type == 1) {
						items.add(new UnExpiredGiftCard(this, gift, mSelectedGiftId));
					} else {
						if (!isFromOrder && gift.type == 2) {
							PhysicalstoreGiftCard card = new PhysicalstoreGiftCard(this, gift);
							card.setOnClickListener(new Card.OnCardClickListener() {
								@Override
								public void onClick(Card card, View view) {
									// 使用卡券
									PhysicalstoreGiftCard giftCard = (PhysicalstoreGiftCard) card;
									showAskUseCouponDialog(giftCard.getGift().giftId);
								}
							});
							items.add(card);
						}
					}
				} else if (gift.status == 2) {
					if (gift.type == 1) {
						items.add(new ExpiredGiftCard(this, gift));
					} else if (gift.type == 2) {
						items.add(new ExpiredPhysicalstoreGiftCard(this, gift));
					}
				}
			}
			// Notification is turned back on so that addAll refreshes the list once with all the
			// cards.
			mGiftAdapter.setNotifyOnChange(true);
			mGiftAdapter.addAll(items);
		}

		// Only the first cursor starts paging; later cursors only redraw the list.
		if (isFirstEnter) {
			isFirstEnter = false;
			mAnchor = 0;
			hasMore = true;
			sendMyGiftRequest();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == exchangeBtn) {
			String exchangeCode = exchangeInput.getText().toString();
			// An empty code shows a prompt toast instead of sending a request.
			if (!TextUtils.isEmpty(exchangeCode))
				activeCoupou(exchangeCode);
			else
				PublicUtil.showToast(this, "请输入现金券编号");
		}
	}

	private void activeCoupou(String exchangeCode) {
		getLoadingDialog().show();
		ActivateCoupouRequest request = new ActivateCoupouRequest(exchangeCode, new ActiveCouponListener());
		SollaNorApplication.getRequestQueue().add(request);
	}

	/**
	 * The confirm callback is set on DialogUtil before the dialog is shown, so the right button
	 * sends the use request for this coupon id.
	 */
	private void showAskUseCouponDialog(final long couponId) {
		DialogUtil.setRightButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {
			@Override
			public void onClick() {
				useCouponRequest(couponId);
			}
		});
		DialogUtil.showAlertDialog(this, R.string.use_coupon_notice_dialog, R.string.cancel, R.string.use_dialog_label);
	}

	private void useCouponRequest(final long couponId) {
		getLoadingDialog().show();
		UseCouponRequest request = new UseCouponRequest(couponId, new UseCouponListener());
		SollaNorApplication.getRequestQueue().add(request);
	}

	/**
	 * Types 1 and 2 show the success text with nothing appended; any other type appends a note
	 * asking the user to upgrade.
	 */
	private void toastSuccAdd(int type) {
		switch (type) {
		case 1:
			PublicUtil.showToast(getApplicationContext(), getResources().getString(R.string.coupon_add_succ, ""));
			break;
		case 2:
			PublicUtil.showToast(getApplicationContext(), getResources().getString(R.string.coupon_add_succ, ""));
			break;
		default:
			PublicUtil.showToast(getApplicationContext(), getResources().getString(R.string.coupon_add_succ, "\n请升级到新版本使用"));
		}
	}

	@Override
	public void onRightActionClick() {
		super.onRightActionClick();
		WebActivity.launch(this, "http://php.shop.example/article/couponRule", null);
	}

	/**
	 * Maps server status codes to error toasts; codes not listed here, such as 314, show nothing.
	 * For 310 the coupon's tStart is treated as seconds and multiplied by 1000 before formatting,
	 * so 1500 becomes 1500000 ms. With no coupon, the date is left empty.
	 */
	private void couponUsedWarning(int statusCode, UserGift coupon) {
		switch (statusCode) {
		case 307:
			PublicUtil.showToast(getApplicationContext(), R.string.coupon_err_not_exists);
			break;
		case 308:
			PublicUtil.showToast(getApplicationContext(), R.string.coupon_err_used);
			break;
		case 309:
			PublicUtil.showToast(getApplicationContext(), R.string.coupon_err_expired);
			break;
		case 310:
			String tintime = "";
			if (coupon != null)
				tintime = PublicUtil.getYMDDate(coupon.tStart * 1000L);
			PublicUtil.showToast(getApplicationContext(), getString(R.string.coupon_err_notintime, tintime));
			break;
		case 311:
			PublicUtil.showToast(getApplicationContext(), R.string.coupon_err_typeerr);
			break;
		case 312:
			PublicUtil.showToast(getApplicationContext(), R.string.coupon_err_codeerr);
			break;
		case 313:
			PublicUtil.showToast(getApplicationContext(), R.string.coupon_err_hasgot);
			break;
		case 315:
			PublicUtil.showToast(getApplicationContext(), R.string.coupon_err_nomore);
			break;
		}
	}

	private void sendMyGiftRequest() {
		// Any earlier page request still pending is cancelled, so only one reply updates the
		// anchor.
		cancelRequest();
		// The blocking loading dialog appears only when no cards are shown yet; once cards are
		// listed, the pull-up indicator shows progress instead.
		if (mGiftAdapter.getCount() == 0) {
			getLoadingDialog().setMsg(R.string.load_str);
			getLoadingDialog().show();
		}

		mRequest = new GetUserGiftRequest(new MyGiftListener(), new MyGiftErrorListener());
		mRequest.setAnchor(mAnchor);
		SollaNorApplication.getRequestQueue().add(mRequest);
	}

	private void cancelRequest() {
		if (mRequest != null)
			mRequest.cancel();
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending page request before the activity is torn down.
		cancelRequest();
		super.onDestroy();
	}

	class ActiveCouponListener implements com.callarix.net.shortconn.Response.Listener<SollanorProto.SCActivationGiftRet> {

		@Override
		public void onResponse(final int statusCode, SollanorProto.SCActivationGiftRet response) {
			MyGiftActivity.this.getLoadingDialog().cancel();
			// The input is cleared whatever the outcome.
			exchangeInput.setText("");
			Log.d("Test", "statuscode=" + statusCode);
			if (statusCode == 0) {
				toastSuccAdd(response.getUgift().getType());
			} else {
				UserGift gift = null;
				// On failure the response may still carry the gift. It is converted so that
				// couponUsedWarning can show the gift's start time for code 310.
				if (response != null)
					gift = UserGift.convertFromPb(Profile.getUserId(getApplicationContext()), response.getUgift());

				couponUsedWarning(statusCode, gift);
			}
		}
	}

	class MyGiftErrorListener implements Response.ErrorListener {
		@Override
		public void onError(SollaNorError error) {
			// Only stops the pull-up indicator.
			mListView.onRefreshComplete();
		}
	}

	class MyGiftListener implements Response.Listener<SollanorProto.SCGetUserGiftRet> {
		@Override
		public void onResponse(final int statusCode, SollanorProto.SCGetUserGiftRet response) {
			getLoadingDialog().cancel();
			mListView.onRefreshComplete();
			// The gifts in the response are not added to the adapter here, because the list
			// changes only through the loader's cursor. A page with zero gifts marks the end of
			// paging.
			if (statusCode == 0 && response != null) {
				mAnchor = response.getAnchor();

				if (response.getUGiftsCount() == 0)
					hasMore = false;
				else
					hasMore = true;
			}
		}
	}

	class UseCouponListener implements com.callarix.net.shortconn.Response.Listener<Object> {
		@Override
		public void onResponse(final int statusCode, Object response) {
			MyGiftActivity.this.getLoadingDialog().cancel();
			Log.d("Test", "use statuscode=" + statusCode);
			if (statusCode == 0) {
				PublicUtil.showToast(getApplicationContext(), R.string.coupon_use_succ);
			} else {
				UserGift gift = null;
				// The listener is typed Object, so a gift is used only if the response is a
				// UserGift; otherwise code 310 shows no date.
				if (response != null && response instanceof UserGift)
					gift = (UserGift) response;
				couponUsedWarning(statusCode, gift);
			}
		}
	}

	class RefleshListener implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// hasMore is cleared before sending, so repeated pulls send no further requests until
			// MyGiftListener sets it again.
			if (hasMore) {
				hasMore = false;
				sendMyGiftRequest();
			} else {
				// With nothing more to load, the indicator is closed after 300 ms rather than
				// inside this callback.
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mListView.onRefreshComplete();
					}
				}, 300);
			}
		}
	}
}
