/*
 * Plain holder for a shop product appraise, built from a SollanorMall.AppraiseProduct message,
 * with the buying user nested as AppraiseUser. Optional fields are copied only when the message
 * has them, so goodsId and timestamp otherwise stay 0 and user stays null.
 */
package com.callarix.model.shop;

import com.callarix.pb.SollanorMall;

public class Appraise {
	public long goodsId;// 用户商品的id
	public long timestamp;
	public AppraiseUser user;// 购买该产品的用户
	public int evaluateType;// 用户评价
	public String comment;// 用户评价的信息

	public static class AppraiseUser {
		public long userId; // 用户id
		public String name;// 用户名字
		public String portrait;// 用户头像
		
		/**
		 * Returns null for a null message, so the caller can pass the result straight through.
		 */
		public static AppraiseUser convertFromPb(SollanorMall.AppraiseProduct.SmpUser user) {
			if (user == null) {
				return null;
			}
			AppraiseUser appraiseUser = new AppraiseUser();
			appraiseUser.userId = user.getUserid();
			appraiseUser.name = user.getNickName();
			appraiseUser.portrait = user.getHeadPicUrl();
			return appraiseUser;
		}
	}

	public static Appraise convertFromPb(SollanorMall.AppraiseProduct appraiseProduct) {
		if (appraiseProduct == null) {
			return null;
		}
		Appraise appraise = new Appraise();
		if (appraiseProduct.hasProId()) {
			appraise.goodsId = appraiseProduct.getProId();
		}
		appraise.evaluateType = appraiseProduct.getEvaluate();
		appraise.comment = appraiseProduct.getCommentText();
		if (appraiseProduct.hasTimestamp()) {
			appraise.timestamp = appraiseProduct.getTimestamp();
		}
		if (appraiseProduct.hasUser()) {
			appraise.user = AppraiseUser.convertFromPb(appraiseProduct.getUser());
		}
		return appraise;
	}
}
