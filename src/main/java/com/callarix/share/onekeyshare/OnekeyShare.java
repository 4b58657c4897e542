package com.callarix.share.onekeyshare;

import com.callarix.model.Article;

/**
 * 动态的分享数据
 */
public class OnekeyShare extends BaseKeyShare {

	/**
	 * Kept only by this subclass; the base constructor receives just the text.
	 */
	private Article mArticle;

	public OnekeyShare(String text, Article article) {
		super(text);
		mArticle = article;
	}

	@Override
	protected void onShareSuccess() {
	}
}
