/*
 * Holds the payment summary of a merchant order: amounts, creation time and gift value are copied
 * from the order message, while pay type, pay order id and weibi come from the caller.
 */
package com.callarix.model.shop;

import com.callarix.pb.SollanorMall;

import java.io.Serializable;

public class PaymentInfo implements Serializable{
        public int price;//商品总价
        public int freight;//含运费
        public int sumPrice;//商品总价和运费总和
        public long timestamp;//订单成功创建时间
        public int payType;//支付方式
        public String payOrderId;
        public int weibi;
        public int giftVal;

        public PaymentInfo() {
        }

        /**
         * sumPrice takes the order's own total price rather than adding price and freight here;
         * the no-argument constructor leaves every field at its Java default.
         */
        public PaymentInfo(SollanorMall.MerchantOrder merchantOrder,
                           int payType, String payOrderId,
                           int weibi) {
            this.price = merchantOrder.getPrice();
            this.freight = merchantOrder.getFreight();
            this.sumPrice = merchantOrder.getTotalPrice();
            this.timestamp = merchantOrder.getCreateTime();
            this.payType = payType;
            this.payOrderId = payOrderId;
            this.weibi = weibi;
            this.giftVal = merchantOrder.getGiftval();
        }
}
