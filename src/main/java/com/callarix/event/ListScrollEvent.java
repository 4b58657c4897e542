package com.callarix.event;

/**
 * 列表是否在滚动
 */
public class ListScrollEvent {

    public final boolean isScrolling;

    public ListScrollEvent(boolean isScrolling) {
        this.isScrolling = isScrolling;
    }
}
