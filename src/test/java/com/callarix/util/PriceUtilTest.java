package com.callarix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Prices are kept in fen: the formatting rules every price label and order screen rests on. */
public class PriceUtilTest {

    @Test
    public void fenAreShownWithoutTrailingZero() {
        assertEquals("￥12", PriceUtil.convertPrice(1200));
        assertEquals("￥12.5", PriceUtil.convertPrice(1250));
        assertEquals("￥12.05", PriceUtil.convertPrice(1205));
        assertEquals("-￥0.05", PriceUtil.convertPrice(-5));
        assertEquals("12.5", PriceUtil.convertPriceWithoutUnit(1250));
    }

    @Test
    public void priceWithCurrencyUnitFollowsItsId() {
        assertEquals("12.5" + CurrencyUtil.getCurrencyUnit(3), PriceUtil.convertPrice(1250, 3));
        assertEquals(3, CurrencyUtil.getCurrencyIdByUnit(CurrencyUtil.getCurrencyUnit(3)));
        assertEquals(1, CurrencyUtil.getCurrencyId(null));
        assertEquals(2, CurrencyUtil.getCurrencyId("日元"));
    }

    @Test
    public void discountIsInTenths() {
        assertEquals("8.5折", PriceUtil.convertAgio(85));
        assertEquals("8折", PriceUtil.convertAgio(80));
        assertEquals("", PriceUtil.getPayType(9));
        assertEquals("微信支付", PriceUtil.getPayType(2));
    }
}
