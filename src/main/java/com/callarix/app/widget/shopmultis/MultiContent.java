package com.callarix.app.widget.shopmultis;

import android.view.View;

/**
 * 商品详情页中tabview:商品、公告等tab。数据来源：商品型 、餐厅型
 */
public interface MultiContent {

    /**
     * 当前页面的列表是否处于顶部
     */
    boolean isIntercepted();

    /**
     * 获取当前页面的高度
     */
    int getCurrentPageHeight();

    /**
     * 得到tab
     */
    View getTab();

    /**
     * 得到page
     */
    View getView();
}
