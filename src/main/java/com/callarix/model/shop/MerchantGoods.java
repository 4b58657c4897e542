/*
 * Groups one merchant with the goods in its part of a cart or order. The goods come from either a
 * MerchantProducts or a MerchantOrder message, and both paths convert the merchant and the product
 * list the same way. Cart uses the price and freight helpers to build its per-merchant totals.
 */
package com.callarix.model.shop;

import com.callarix.pb.SollanorMall;

import java.util.ArrayList;
import java.util.List;

public class MerchantGoods {
	public static final String TAG = MerchantGoods.class.getSimpleName();
	public MerchantSmp merchant; // 商户
	public List<SmpGoods> mGoods; // 某个商户拥有的货物

	/**
	 * 从商户商品Pb结构转换
	 */
	public static MerchantGoods convertFromPb(SollanorMall.MerchantProducts merchantProducts) {
		if (merchantProducts == null) {
			return null;
		}
		MerchantGoods goods = new MerchantGoods();
		goods.merchant = MerchantSmp.convertFormPb(merchantProducts.getMerchant());
		goods.mGoods = SmpGoods.convertFromPb(merchantProducts.getProductsList());
		return goods;
	}

	/**
	 * 转换
	 */
	public static MerchantGoods convertFromPb(SollanorMall.MerchantOrder merchantOrder) {
		if (merchantOrder == null) {
			return null;
		}
		MerchantGoods goods = new MerchantGoods();
		goods.merchant = MerchantSmp.convertFormPb(merchantOrder.getMerchant());
		goods.mGoods = SmpGoods.convertFromPb(merchantOrder.getProductsList());
		return goods;
	}

	/**
	 * 转换MerchantGoods物体
	 */
	public static List<MerchantGoods> convertFromPb(List<SollanorMall.MerchantProducts> merchantOrderList) {
		List<MerchantGoods> merchantGoods = null;
		// Null or empty input returns null rather than an empty list, which Cart then reads as
		// having no goods.
		if (merchantOrderList != null && merchantOrderList.size() != 0) {
			merchantGoods = new ArrayList<MerchantGoods>();
			for (SollanorMall.MerchantProducts product : merchantOrderList) {
				MerchantGoods goods = convertFromPb(product);
				if (goods != null) {
					merchantGoods.add(goods);
				}
			}
		}
		return merchantGoods;
	}

	/**
	 * 是否有商品
	 */
	public boolean hasGoods() {
		return mGoods == null || mGoods.size() == 0 ? false : true;
	}

	/**
	 * 获取商品总价格
	 */
	public int getGoodsTotalPrice() {
		int totalPrice = 0;
		if (!hasGoods()) {
			return totalPrice;
		}
		for (SmpGoods smpGoods : mGoods) {
			// Uses the discounted agioPrice, e.g. count 2 at 350 adds 700; freight is not
			// included.
			totalPrice += smpGoods.count * smpGoods.agioPrice;
		}
		return totalPrice;
	}

	/**
	 * 最高的运费
	 */
	public int getFreight() {
		// Takes the highest freight among the goods rather than a sum, so freights 100 and 300
		// give 300; with no goods the result stays -1.
		int maxFreight = -1;
		if (hasGoods()) {
			for (SmpGoods shpGoods : mGoods) {
				maxFreight = Math.max(maxFreight, shpGoods.freight);
			}
		}
		return maxFreight;
	}
}
