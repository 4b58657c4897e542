/*
 * Builds a fixed, fully populated PayOrder through the protobuf builders, nesting two merchant
 * orders that each hold fourteen identical products. Every call builds new objects, and only the
 * timestamps differ between calls, since they are read from the system clock.
 */
package com.callarix.app.orders.goods.card.orderdetial;

import com.callarix.pb.SollanorMall;

import java.util.ArrayList;
import java.util.List;

/**
 * 构造用于展示的已完成支付订单样例数据
 */
public class PayOrderUtil {
    public static SollanorMall.PayOrder getFinishPayOrder() {
        SollanorMall.PayOrder.Builder payOrderBuilder = SollanorMall.PayOrder.newBuilder();
        payOrderBuilder.setOrderId("1111111111111111");
        // Prices are set as products, so the product price is 282800 and the pay order freight is
        // 1000. The total is set directly and is not derived from them.
        payOrderBuilder.setProductPrice(28280*10);
        payOrderBuilder.setFreight(100*10);
        payOrderBuilder.setTotalPrice(1233000);
        payOrderBuilder.setPayType(1);
        payOrderBuilder.setStatus(5);
        payOrderBuilder.setSaddr("示例省 示例市 示例区 示例路1号 a101");
        payOrderBuilder.setAddressee("测试用户");
        payOrderBuilder.setAddresseeTelephone("10000000000");
        List<SollanorMall.MerchantOrder> MerchantOrders = new ArrayList<>();
        // Both iterations produce identical merchant orders, including the same merchant order id
        // and merchant, apart from the clock-based timestamps.
        for(int i=0;i<2;i++) {
            SollanorMall.MerchantOrder.Builder MerchantOrderBuilder = SollanorMall.MerchantOrder.newBuilder();
            MerchantOrderBuilder.setMOrderId("23412123123123");
            SollanorMall.SmpMerchant.Builder SmpMerchantBuilder = SollanorMall.SmpMerchant.newBuilder();
            SmpMerchantBuilder.setCityName("深圳市");
            SmpMerchantBuilder.setName("测试用户");
            SmpMerchantBuilder.setHeaderPicUrl("http://h.hiphotos.baidu.com/ting/s%3D300/sign=a9eec947fefaaf5180e387bfbc5594ed/c8177f3e6709c93d173a6f969c3df8dcd0005482.jpg");
            SmpMerchantBuilder.setUserId(-1L);
            MerchantOrderBuilder.setMerchant(SmpMerchantBuilder.build());
            List<SollanorMall.SmpProduct> SmpProductList = new ArrayList<>();
            // The fourteen products are built the same way, each with original price 12000,
            // discounted price 10000 and count 10.
            for(int j=0;j<14;j++) {
                SollanorMall.SmpProduct.Builder SmpProductBuilder = SollanorMall.SmpProduct.newBuilder();
                SmpProductBuilder.setProId(12342L);
                SmpProductBuilder.setTitle("鸡肉味深海巧克力");
                SmpProductBuilder.setOriginalPrice(12000);
                SmpProductBuilder.setAgioPrice(10000);
                SmpProductBuilder.setCount(10);
                SmpProductBuilder.setIsInShipArea(true);
                SmpProductBuilder.setPicUrl("http://gd3.alicdn.com/bao/uploaded/i3/TB1Cj1HHXXXXXXvXFXXXXXXXXXX_!!0-item_pic.jpg_400x400.jpg_.webp");
                SmpProductBuilder.setInventory(100);
                // The product timestamp is in milliseconds, while the merchant order timestamp
                // below is divided by 1000 into seconds, the unit OrderPaySettleDetialCard expects
                // when it multiplies by 1000L.
                SmpProductBuilder.setTimestamp(System.currentTimeMillis());
                SmpProductList.add(SmpProductBuilder.build());
            }
            MerchantOrderBuilder.addAllProducts(SmpProductList);
            // Each merchant order gets price 12000 and freight 10.
            MerchantOrderBuilder.setPrice(12*1000);
            MerchantOrderBuilder.setFreight(1*10);
            MerchantOrderBuilder.setStatus(5);
            MerchantOrderBuilder.setTimeStamp(System.currentTimeMillis() / 1000);
            MerchantOrders.add(MerchantOrderBuilder.build());
        }

        payOrderBuilder.addAllChildOrder(MerchantOrders);

        return payOrderBuilder.build();
    }
}
