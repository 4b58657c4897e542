package com.callarix.event;

/**
 * 输入某个商品的评价: 商品id
 */
public class InputAppraiseEvent {

    public final long goodsId;

    public InputAppraiseEvent(long goodsId) {
        this.goodsId = goodsId;
    }
}
