package com.callarix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.callarix.app.main.adapter.CommentListAdapter;

/**
 * description: 评论列表. <br/>
 */
public class CommentListLayout extends LinearLayout {
	private CommentListAdapter adapter;
	private View currentView;

	public CommentListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	public CommentListLayout(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}

	/**
	 * @方法名称 setAdapter
	 * @功能描述 按照传入的CommentAdapter逐项装载所有评论界面
	 * @param adapter
	 */
	public void setAdapter(CommentListAdapter adapter) {
		// Children already added are kept, so each call appends a full new set. A null adapter
		// still sets vertical orientation and adds nothing.
		this.adapter = adapter;
		this.setOrientation(LinearLayout.VERTICAL);//设置为纵向布局
		if (this.adapter == null) {
			return;
		} else {
			// Each view is built once, with no convertView and no parent.
			for (int i = 0; i < this.adapter.getCount(); i++) {
				// 使用传入的CommentAdapter，获取并填充每个视图
				currentView = this.adapter.getView(i, null, null);
				// 依次添加到总评论列表中
				this.addView(currentView);
			}
		}
	}
}
