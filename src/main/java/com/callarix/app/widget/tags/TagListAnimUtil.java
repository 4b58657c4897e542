/*
 * A lazily created, process-wide instance that starts the first-mark animation of a card's tag
 * container only when the current position changes.
 */
package com.callarix.app.widget.tags;

import com.callarix.R;
import com.callarix.app.main.card.PicInfoCard;

/**
 * 标签贴纸动画 工具类
 */
public class TagListAnimUtil {
	private static TagListAnimUtil instance;

	/**
	 * Starts at 0, so a first call for position 0 does not animate.
	 */
	private int currentFirstPosition;

	public static TagListAnimUtil getInstance() {
		if (instance == null)
			instance = new TagListAnimUtil();

		return instance;
	}

	public void startCurrentAnimation(int position, PicInfoCard card) {
		if (position != currentFirstPosition) { // 不是重复划过的卡片 才显示动画
			currentFirstPosition = position;

			// The card view must contain R.id.image_tag as a TagContainerView for this cast to
			// succeed.
			TagContainerView view = (TagContainerView) card.getCardView()
					.findViewById(R.id.image_tag);
			view.startMarkAnimFirst();
		}
	}
}
