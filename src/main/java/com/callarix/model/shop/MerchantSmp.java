/*
 * Merchant summary copied field by field from a SollanorMall.SmpMerchant message; a null message
 * yields null, and MerchantGoods then stores that null as its merchant.
 */
package com.callarix.model.shop;

import com.callarix.pb.SollanorMall;

public class MerchantSmp {
	public long userId;// 商户的用户id
	public String name;// 商户名字
	public String portrait;// 商户头像
	public String cityName;// 商户位置

	public static MerchantSmp convertFormPb(SollanorMall.SmpMerchant smpMerchant) {
		if (smpMerchant == null) {
			return null;
		}
		MerchantSmp merchant = new MerchantSmp();
		merchant.userId = smpMerchant.getUserId();
		merchant.name = smpMerchant.getName();
		merchant.portrait = smpMerchant.getHeaderPicUrl();
		merchant.cityName = smpMerchant.getCityName();
		return merchant;
	}
}
