/*
 * Builds fixed SCSettleAccountsRet protobuf messages for the order-confirmation cards, with every
 * amount and text hard-coded rather than read from input. Both static methods follow the same
 * path. They set the order-level freight and prices, nest ten MerchantProducts each holding one
 * merchant and ten identical SmpProduct entries, then build the immutable message. The address
 * variant also sets a ship-area flag on each product and attaches a default ShipAddress. The
 * methods share no state, and each call returns a new message.
 */
package com.callarix.app.orders.goods.card.confirmorder;

import com.callarix.pb.SollanorMall;

import java.util.ArrayList;
import java.util.List;

public class SettleAccountsUtil {

    /**
     * Returns 10 merchants × 10 products = 100 product entries with no ship address set. Nothing
     * sets the ship-area flag here, so it keeps its field default.
     */
    public static SollanorMall.SCSettleAccountsRet buildSCAccountsRet() {
        SollanorMall.SCSettleAccountsRet.Builder scSettleAccountBuilder = SollanorMall.SCSettleAccountsRet.newBuilder();
        scSettleAccountBuilder.setFregiht(1000);
        scSettleAccountBuilder.setProductPrice(28200);
        // The order-level product price agrees with the merchant entries: 10 merchants × 2820 each
        // = 28200.
        scSettleAccountBuilder.setTotalPrice(28200);

        List<SollanorMall.MerchantProducts> MerchantProductsList = new ArrayList<SollanorMall.MerchantProducts>();
        for (int i = 0; i < 10; i++) {
            SollanorMall.MerchantProducts.Builder merchantProductsBuilder = SollanorMall.MerchantProducts.newBuilder();
            merchantProductsBuilder.setFreight(10);
            merchantProductsBuilder.setPrice(2820);
            merchantProductsBuilder.setMerchant(SollanorMall.SmpMerchant.newBuilder()
                    .setCityName("深圳市").setName("李晓红").setUserId(-1)
                    .setHeaderPicUrl("http://h.hiphotos.baidu.com/ting/s%3D300/sign=a9eec947fefaaf5180e387bfbc5594ed/c8177f3e6709c93d173a6f969c3df8dcd0005482.jpg"));

            // Sized for the ten products the inner loop adds. Each merchant gets a fresh list, so
            // merchants share no product list.
            List<SollanorMall.SmpProduct> SmpProductList = new ArrayList<SollanorMall.SmpProduct>(10);
            for (int j = 0; j < 10; j++) {
                SollanorMall.SmpProduct.Builder smpProductBuilder = SollanorMall.SmpProduct.newBuilder();
                smpProductBuilder.setProId(-1)
                        .setTitle("白色恋人巧克力")
                        .setOriginalPrice(9900)
                        .setAgioPrice(880)
                        .setCount(1)
                        .setPicUrl("http://h.hiphotos.baidu.com/ting/s%3D300/sign=a9eec947fefaaf5180e387bfbc5594ed/c8177f3e6709c93d173a6f969c3df8dcd0005482.jpg")
                        .setInventory(100)
                        .setTimestamp(0);
                // Each builder is built at once, so every product is its own immutable message
                // even though all ten carry the same values.
                SmpProductList.add(smpProductBuilder.build());
            }
            merchantProductsBuilder.addAllProducts(SmpProductList);
            MerchantProductsList.add(merchantProductsBuilder.build());
        }
        scSettleAccountBuilder.addAllProducts(MerchantProductsList);
        return scSettleAccountBuilder.build();
    }

    /**
     * Same structure and amounts as buildSCAccountsRet, plus a ship-area flag on each product and
     * a default shipping address on the order.
     */
    public static SollanorMall.SCSettleAccountsRet buildSCAccountsRetWithAddress() {
        SollanorMall.SCSettleAccountsRet.Builder scSettleAccountBuilder = SollanorMall.SCSettleAccountsRet.newBuilder();
        scSettleAccountBuilder.setFregiht(1000);
        scSettleAccountBuilder.setProductPrice(28200);
        scSettleAccountBuilder.setTotalPrice(28200);

        List<SollanorMall.MerchantProducts> MerchantProductsList = new ArrayList<SollanorMall.MerchantProducts>();
        for (int i = 0; i < 10; i++) {
            SollanorMall.MerchantProducts.Builder merchantProductsBuilder = SollanorMall.MerchantProducts.newBuilder();
            merchantProductsBuilder.setFreight(10);
            merchantProductsBuilder.setPrice(2820);
            merchantProductsBuilder.setMerchant(SollanorMall.SmpMerchant.newBuilder()
                    .setCityName("深圳市").setName("李晓红").setUserId(-1)
                    .setHeaderPicUrl("http://h.hiphotos.baidu.com/ting/s%3D300/sign=a9eec947fefaaf5180e387bfbc5594ed/c8177f3e6709c93d173a6f969c3df8dcd0005482.jpg"));

            List<SollanorMall.SmpProduct> SmpProductList = new ArrayList<SollanorMall.SmpProduct>(10);
            for (int j = 0; j < 10; j++) {
                SollanorMall.SmpProduct.Builder smpProductBuilder = SollanorMall.SmpProduct.newBuilder();
                smpProductBuilder.setProId(-1)
                        .setTitle("白色恋人巧克力")
                        .setOriginalPrice(9900)
                        .setAgioPrice(880)
                        .setCount(1)
                        .setPicUrl("http://h.hiphotos.baidu.com/ting/s%3D300/sign=a9eec947fefaaf5180e387bfbc5594ed/c8177f3e6709c93d173a6f969c3df8dcd0005482.jpg");
                // Within 0..9 only j = 9 fails this test: j = 0 passes by the first clause, 1 to 8
                // leave a non-zero remainder, and 9 % 9 == 0. So in each merchant the first nine
                // products are in the ship area and the last one is not.
                if (j == 0 || (j % 9 != 0 )) {
                    smpProductBuilder.setIsInShipArea(true);
                }else{
                    smpProductBuilder.setIsInShipArea(false);
                }
                smpProductBuilder.setInventory(100)
                        .setTimestamp(0);
                SmpProductList.add(smpProductBuilder.build());
            }
            merchantProductsBuilder.addAllProducts(SmpProductList);
            MerchantProductsList.add(merchantProductsBuilder.build());
        }
        scSettleAccountBuilder.addAllProducts(MerchantProductsList);

        // The address is marked as default and is attached once to the whole order, not to each
        // merchant.
        SollanorMall.ShipAddress.Builder ShipAddressBuilder = SollanorMall.ShipAddress.newBuilder();
        ShipAddressBuilder.setAddrId(0).setUserId(-1).setCityId(-1)
                .setAddress("示例省 示例市 示例区 示例路示例大厦 101")
                .setZipcode("").setAddressee("李晓红").setIsDefault(true);
        scSettleAccountBuilder.setSaddr(ShipAddressBuilder);
        return scSettleAccountBuilder.build();
    }
}
