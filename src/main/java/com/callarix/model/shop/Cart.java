/*
 * Holds the single in-memory shopping cart, with goods grouped per merchant, and keeps it in step
 * with the server. Server replies, either the cart fetch or the settle-accounts result, replace
 * merchantGoods through the static convert methods. Local edits such as addToCart,
 * changeGoodsCount and deleteGoods change the lists in place. Both paths end in notifyChange,
 * which tells every registered OnCartChangeListener on the main thread. Other methods total counts
 * and prices, or queue change requests on the application's request queue.
 */
package com.callarix.model.shop;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.callarix.app.SollaNorApplication;
import com.callarix.net.request.shop.ChangeShoppingCartCountRequest;
import com.callarix.net.request.shop.ChangeShoppingCartRequest;
import com.callarix.pb.SollanorMall;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的购物车
 */
public final class Cart {
	/**
	 * volatile lets the double-checked getInstance hand every thread the same fully built Cart.
	 */
	private static volatile Cart INSTANCE = null;
	private final static String TAG = Cart.class.getSimpleName();
	/**
	 * 当前缓存的服务器端的时间戳
	 */
	public long timeStamp;
	/**
	 * Set only from the settle-accounts reply's vircoin value.
	 */
	public int weibi;
	public List<MerchantGoods> merchantGoods;
	private List<OnCartChangeListener> mListeners = new ArrayList<>();

	private Cart() {
		super();
	}

	public static Cart getInstance() {
		if (INSTANCE == null) {
			synchronized (Cart.class) {
				if (INSTANCE == null) {
					INSTANCE = new Cart();
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * 用网络返回的购物车数据更新当前购物车
	 */
	public static void convertFromPb(final SollanorMall.SCGetShoppingCartRet shoppingCart) {
		if (shoppingCart == null) {
			Log.d(TAG, "shoppingCart == null");
			return;
		}
		// A zero server timestamp is treated as having no cart data, and the current cart is left
		// unchanged.
		if (shoppingCart.getTimestamp() == 0) {
			Log.d(TAG, "getTimestamp:" + shoppingCart.getTimestamp());
			return;
		}
		final Cart cart = Cart.getInstance();
		cart.timeStamp = shoppingCart.getTimestamp();// 设置当前点餐的时间戳
		// The whole merchant list is replaced; MerchantGoods.convertFromPb returns null for an
		// empty items list, so an empty server cart leaves merchantGoods null and hasGoods false.
		cart.merchantGoods = MerchantGoods.convertFromPb(shoppingCart.getItemsList());
		cart.notifyChange();
		printLog(cart);
	}

	/**
	 * 结算时返回的结果更新当前的购物车状况
	 */
	public static void convertFromSettleAccounts(final SollanorMall.SCSettleAccountsRet settleAccounts) {
		if (settleAccounts == null) {
			return;
		}
		final Cart cart = Cart.getInstance();
		cart.merchantGoods = MerchantGoods.convertFromPb(settleAccounts.getProductsList());
		cart.weibi = settleAccounts.getVircoin();
		cart.notifyChange();
		printLog(cart);
	}

	private static void printLog(final Cart cart) {
	}

	/**
	 * 校验库存是否充足
	 */
	public static boolean isInventoryEnough(SollanorMall.SCSettleAccountsRet settleAccounts) {
		// A product passes only with inventory above 0, status equal to 4 and a count no higher
		// than its inventory; the first failing product returns false, e.g. count 3 against
		// inventory 2, while an empty product list returns true.
		if (settleAccounts == null) {
			Log.d(TAG, "settleAccounts == null");
			return false;
		}
		List<SollanorMall.MerchantProducts> settleAccountsList = settleAccounts.getProductsList();
		for (SollanorMall.MerchantProducts mProducts : settleAccountsList) {
			List<SollanorMall.SmpProduct> mSmpProductsList = mProducts.getProductsList();
			for (SollanorMall.SmpProduct smpProduct : mSmpProductsList) {
				if (smpProduct.getInventory() > 0 && smpProduct.getStatus() == 4) {
					if (smpProduct.getCount() > smpProduct.getInventory()) {
						return false;
					}
				} else {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 校验库存，修改购物车
	 */
	public static void changeCart(SollanorMall.SCSettleAccountsRet settleAccounts) {
		// Applies the same checks as isInventoryEnough but acts on every failing product instead
		// of stopping: a count above inventory is lowered to the inventory, e.g. count 5 with
		// inventory 3 sends 3, while no inventory or another status sends a cart change with
		// option 2.
		if (settleAccounts == null) {
			Log.d(TAG, "settleAccounts == null");
			return;
		}
		List<SollanorMall.MerchantProducts> settleAccountsList = settleAccounts.getProductsList();
		for (SollanorMall.MerchantProducts mProducts : settleAccountsList) {
			List<SollanorMall.SmpProduct> mSmpProductsList = mProducts.getProductsList();
			for (SollanorMall.SmpProduct smpProduct : mSmpProductsList) {
				if (smpProduct.getInventory() > 0 && smpProduct.getStatus() == 4) {
					if (smpProduct.getCount() > smpProduct.getInventory()) {
						getInstance().sendChangeCountRequest(smpProduct.getInventory(), smpProduct.getProId(), mProducts
								.getMerchant().getUserId());
					}
				} else {
					getInstance().sendChangeCartRequest(smpProduct.getProId(), mProducts.getMerchant().getUserId(), 2);
				}
			}
		}
	}

	private void notifyChange() {
		// Posting to the main looper makes listeners run on the UI thread after the current call
		// returns; the listener list is read when the Runnable runs, not when it is posted.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				for (OnCartChangeListener listener : mListeners) {
					listener.onCartChange();
				}
			}
		});
	}

	public void register(OnCartChangeListener listener) {
		// Null and already registered listeners are ignored, so each listener is called once per
		// change.
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegister(OnCartChangeListener listener) {
		if (listener != null) {
			mListeners.remove(listener);
		}
	}

	/**
	 * 是否有东西
	 */
	public boolean hasGoods() {
		// A null list and an empty list both count as having no goods.
		return merchantGoods == null || merchantGoods.size() == 0 ? false : true;
	}

	/**
	 * 获取总共商品的数量
	 */
	public int getTotalCount() {
		int totalCount = 0;
		if (!hasGoods()) {
			return totalCount;
		}
		for (MerchantGoods mGoods : merchantGoods) {
			for (SmpGoods goods : mGoods.mGoods) {
				// Counts units, e.g. goods with counts 2, 3 and 1 across two merchants give 6.
				totalCount += goods.count;
			}
		}
		return totalCount;
	}
	
	/**
	 * 获取总共商品的种类【为角标提供计算】
	 */
	public int getTotalGoodsKindCount(){
		int totalCount = 0;
		// Counts goods entries rather than units, so one goods with count 3 adds 1.
		if (!hasGoods() || merchantGoods == null) {
			return totalCount;
		}
		for (MerchantGoods mGoods : merchantGoods) {
			if(mGoods.mGoods != null){
				totalCount += mGoods.mGoods.size();
			}
		}
		return totalCount;
	}

	/**
	 * 计算总价格（加上运费）
	 */
	public int getTotalPrice() {
		int totalPrice = 0;
		if (!hasGoods()) {
			return totalPrice;
		}
		if (merchantGoods != null) {
			for (MerchantGoods mGoods : merchantGoods) {
				if (mGoods.mGoods != null) {
					for (SmpGoods goods : mGoods.mGoods) {
						// Each line adds agioPrice times count, and each merchant then adds its
						// highest freight, e.g. 2 x 500 plus 1 x 300 with freights 100 and 200
						// gives 1300 + 200 = 1500.
						totalPrice += (goods.agioPrice) * goods.count;
					}
				}
				totalPrice += mGoods.getFreight();
			}
		}
		return totalPrice;
	}

	/**
	 * 快速把商品送到购物车
	 */
	public void addToCart(long merchantId, long goodsId) {
		// Builds a one-unit goods entry for a merchant known only by its id, then hands it to the
		// general addToCart.
		MerchantSmp merchant = new MerchantSmp();
		merchant.userId = merchantId;
		SmpGoods goods = new SmpGoods();
		goods.goodsId = goodsId;
		goods.count = 1;

		addToCart(merchant, goods);
	}

	/**
	 * 添加到购物车中。
	 */
	public void addToCart(MerchantSmp merchant, SmpGoods goods) {
		if (merchant == null || goods == null) {
			return;
		}
		MerchantGoods mg = null;
		if (merchantGoods == null) {
			merchantGoods = new ArrayList<MerchantGoods>();
		}
		boolean isExit = false;
		for (MerchantGoods mGoods : merchantGoods) {
			if (mGoods.merchant != null && mGoods.merchant.userId == merchant.userId) {
				mg = mGoods;
				for (SmpGoods smpGoods : mGoods.mGoods) {
					if (smpGoods.goodsId == goods.goodsId) {
						isExit = true;
						// Matching is by merchant userId and then goodsId, and a match grows by
						// exactly one, whatever count the passed goods carries.
						smpGoods.count++;
					}
				}
			}
		}
		// Listeners are notified only on this new-entry path; the in-place increment above does
		// not call notifyChange.
		if (!isExit) {
			if (mg == null) {
				mg = new MerchantGoods();
				mg.merchant = merchant;
				merchantGoods.add(mg);
			}
			if (mg.mGoods == null) {
				mg.mGoods = new ArrayList<SmpGoods>();
			}
			mg.mGoods.add(goods);
			// 数据改变，通知UI
			notifyChange();
		}
	}

	/**
	 * 修改本地购物车中某个商品的数量。
	 */
	public void changeGoodsCount(long merchantId, long goodsId, int newCount) {
		boolean dataChanged = false;
		// merchantGoods must be non-null here; listeners hear of the change only if some count
		// really differed, so setting 2 on an entry already at 2 sends nothing.
		for (MerchantGoods mGoods : merchantGoods) {
			if (mGoods.merchant != null && mGoods.merchant.userId == merchantId) {
				for (SmpGoods smpGoods : mGoods.mGoods) {
					if (smpGoods.goodsId == goodsId && smpGoods.count != newCount) {
						smpGoods.count = newCount;
						dataChanged = true;
					}
				}
			}
		}
		if (dataChanged) {
			notifyChange();
		}
	}

	/**
	 * 在本地移除某个产品。
	 */
	public void deleteGoods(long merchantId, long goodsId) {
		if (merchantGoods != null) {
			int index;
			// Walks backward so remove(index) does not shift items not yet visited; a merchant
			// left with no goods is dropped too, and listeners are notified even if nothing
			// matched.
			for (index = merchantGoods.size() - 1; index >= 0; index--) {
				MerchantGoods mGoods = merchantGoods.get(index);
				if (mGoods.merchant != null && mGoods.merchant.userId == merchantId) {
					for (int i = mGoods.mGoods.size() - 1; i >= 0; i--) {
						SmpGoods smpGoods = mGoods.mGoods.get(i);
						if (smpGoods.goodsId == goodsId) {
							mGoods.mGoods.remove(i);
						}
					}
					if (!mGoods.hasGoods()) {
						merchantGoods.remove(index);
					}
				}
			}
			notifyChange();
		}
	}

	/**
	 * 清空购物车
	 */
	public void clear() {
		// Resets the timestamp to 0, the same value convertFromPb treats as having no cart data.
		timeStamp = 0;
		merchantGoods = null;
		notifyChange();
	}

	public interface OnCartChangeListener {
		public void onCartChange();
	}

	/**
	 * Searches all merchants and returns the first goods with this id, whichever merchant it is
	 * under, or null when it is not cached.
	 */
	public SmpGoods getGoodsByIdInCache(long proId) {
		if (merchantGoods != null) {
			int listSize = merchantGoods.size();
			if (listSize > 0) {
				for (int index = 0; index < listSize; index++) {
					MerchantGoods mg = merchantGoods.get(index);
					int mgSize = mg.mGoods.size();
					if (mgSize > 0) {
						for (int sIndex = 0; sIndex < mgSize; sIndex++) {
							SmpGoods goods = mg.mGoods.get(sIndex);
							if (goods.goodsId == proId) {
								return goods;
							}
						}
					}
				}
			}
		}
		return null;
	}

	private void sendChangeCountRequest(int count, long productId, long merchantId) {
		ChangeShoppingCartCountRequest request = new ChangeShoppingCartCountRequest(SollaNorApplication.App, null);
		request.setCount(count).setGoodsId(productId).setMerchantId(merchantId);
		SollaNorApplication.getRequestQueue().add(request);
	}

	public void addCartRequest(long proId,long merchantId) {
		// A cached goods gets a count request for one more than its cached count, e.g. 2 becomes
		// 3; an uncached one is added with option 1, and the local lists are not touched here.
		SmpGoods goods = getGoodsByIdInCache(proId);
		if (goods != null) {
			sendChangeCountRequest(goods.count + 1, proId, merchantId);
		} else {
			sendChangeCartRequest(proId, merchantId, 1);
		}
	}

	private void sendChangeCartRequest(long proId, long merchantId, int option) {
		ChangeShoppingCartRequest request = new ChangeShoppingCartRequest(SollaNorApplication.App);
		request.setGoodsId(proId);
		request.setMerchantId(merchantId);
		request.setOption(option);
		SollaNorApplication.getRequestQueue().add(request);
	}
}
