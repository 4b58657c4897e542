package com.callarix.event;

/**
 * 刷新餐厅信息: 餐厅id和它的动态总数
 */
public class RefreshRestInfoEvent {

    public final long mRestId;
    public final int articleCount;

    public RefreshRestInfoEvent(long restId, int articleCount) {
        this.mRestId = restId;
        this.articleCount = articleCount;
    }
}
