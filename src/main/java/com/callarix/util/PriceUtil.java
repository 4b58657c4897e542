/*
 * Formats amounts held as integer cents into yuan strings and discount values into tenths with a 折
 * label, and maps payment type codes to labels.
 */
package com.callarix.util;

/**
 * 金额工具类
 * 
 */
public class PriceUtil {

    /**
     * 将int型数字(单位为分)转换成字符串格式，<br>
     * 例如100将转换成1加货币单位<br>
     * 
     * @param price
     *            数字型金额，精确到分<br>
     * @return
     */
    public static String convertPrice(int price, int unitId) {
        // Sign and magnitude are split so the digits are built from absolute values and "-" is
        // prefixed once; for example, -1205 gives mode 5 and rmbValue 12.
        int mode = Math.abs ( price % 100);
        String unit = CurrencyUtil.getCurrencyUnit ( unitId);
        int rmbValue = Math.abs (price / 100);
        String rmbStr = "";
        if (mode == 0) {
            rmbStr = (price<0?"-":"") + rmbValue + unit;
        } else {
            int mode_inter=mode/10;
            int mode_mode=mode % 10;
            // Cents become one digit when the last digit is 0 and two digits otherwise: 1250 gives
            // "12.5", -1205 gives "-12.05", and 1200 takes the branch above and gives "12", each
            // followed by the unit.
            rmbStr = (price<0?"-":"") + rmbValue + "." + (mode_mode==0?mode_inter:(""+mode_inter+mode_mode)) + unit;
        }
        return rmbStr;
    }
    
    /**
     * 将int型数字(单位为分)转换成字符串格式，<br>
     * 例如100将转换成￥1<br>
     * 
     * @param price
     *            数字型金额，精确到分<br>
     * @return
     */
    public static String convertPrice(int price) {
        // Same formatting, with ￥ placed after any minus sign; for example, -150 gives "-￥1.5".
        int mode = Math.abs ( price % 100);
        int rmbValue = Math.abs (price / 100);
        String rmbStr = "";
        if (mode == 0) {
            rmbStr = (price<0?"-":"") +"￥" + rmbValue;
        } else {
            String temp = price<0?"-":"";
            int mode_inter=mode/10;
            int mode_mode=mode % 10;
            rmbStr = temp + "￥" + rmbValue + "." + ((mode_mode==0?mode_inter:(""+mode_inter+mode_mode)));
        }
        return rmbStr;
    }
    
    /**
     * Same digits with no currency mark: 305 gives "3.05" and 300 gives "3".
     */
    public static String convertPriceWithoutUnit(int price) {
        int mode = Math.abs ( price % 100);
        int rmbValue = Math.abs (price / 100);
        String rmbStr = "";
        if (mode == 0) {
            rmbStr = (price<0?"-":"") + rmbValue ;
        } else {
            String temp = price<0?"-":"";
            int mode_inter=mode/10;
            int mode_mode=mode % 10;
            rmbStr = temp + rmbValue + "." + ((mode_mode==0?mode_inter:(""+mode_inter+mode_mode)));
        }
        return rmbStr;
    }

    private static final String AGIO_LABEL_POINT = ".";
    private static final String AGIO_LABEL = "折";
    
    
    /**
     * agio counts tenths: 85 gives "8.5折" and 80 gives "8折", since a zero tenth digit is left out.
     */
    public static String convertAgio(int agio){
        StringBuffer buffer = new StringBuffer();
        long mode = agio % 10;
        long interger = agio/10;
        buffer.append(interger);
        if (mode > 0) {
            buffer.append(AGIO_LABEL_POINT);
            buffer.append(mode);
        }
        buffer.append(AGIO_LABEL);
        return buffer.toString();
    }

    private static final int WEIBI_RATE = 1;

    /**
     * 微币数量兑换成人民币
     * 
     * @param weibiCount
     * @return 人民币
     */
    public static int weibiExchangeToRMB(int weibiCount) {
        // The rate is 1, so the count is returned unchanged.
        return weibiCount * WEIBI_RATE;
    }

    /**
     * 根据类型type判断支付方式
     * 
     * @param payType
     */
    public static String getPayType(int payType) {
        // Codes 1, 2 and 3 map to fixed labels; any other code gives an empty string.
        String type = "";
        if (payType == 1) {
            type = "支付宝支付";
        } else if (payType == 3) {
            type = "微币支付";
        } else if (payType == 2) {
            type = "微信支付";
        }
        return type;
    }

}
