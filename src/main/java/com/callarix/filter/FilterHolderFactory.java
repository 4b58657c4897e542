package com.callarix.filter;

import com.callarix.R;

/**
 * The filters offered on the edit screen. The holders are made once, so a record keeps the same
 * holder the strip shows (FilterFunctionCard matches them by reference).
 */
public class FilterHolderFactory {

    private static FilterHolder yuantu;
    private static FilterHolder smart;
    private static FilterHolder[] all;

    /** The original picture, first in the strip. */
    public static synchronized FilterHolder getYuantuFilter() {
        if (yuantu == null) {
            yuantu = new FilterHolder("原图", R.drawable.filter_logo_yuantu, FilterHolder.TYPE_NONE, 0f);
        }
        return yuantu;
    }

    /** The smart filter behind the "智能" check box; it is not in the strip. */
    public static synchronized FilterHolder getSmartFilter() {
        if (smart == null) {
            smart = new FilterHolder("智能", R.drawable.filter_logo_smart, FilterHolder.TYPE_GPU, 1f);
        }
        return smart;
    }

    public static synchronized FilterHolder[] createAllFilters() {
        if (all == null) {
            all = new FilterHolder[] {
                    getYuantuFilter(),
                    new FilterHolder("清爽", R.drawable.filter_logo_qingshuang, FilterHolder.TYPE_GPU, 1f),
                    new FilterHolder("鲜甜", R.drawable.filter_logo_xiantian, FilterHolder.TYPE_GPU, 1f),
                    new FilterHolder("沁心", R.drawable.filter_logo_qinxin, FilterHolder.TYPE_GPU, 1f),
                    new FilterHolder("香浓", R.drawable.filter_logo_xiangnong, FilterHolder.TYPE_GPU, 1f),
                    new FilterHolder("甘醇", R.drawable.filter_logo_ganchun, FilterHolder.TYPE_GPU, 1f),
                    new FilterHolder("摩卡", R.drawable.filter_logo_moka, FilterHolder.TYPE_CV, 1f),
                    new FilterHolder("回味", R.drawable.filter_logo_huiwei, FilterHolder.TYPE_CV, 1f),
                    new FilterHolder("滑嫩", R.drawable.filter_logo_huanen, FilterHolder.TYPE_CV, 1f),
                    new FilterHolder("鲜香", R.drawable.filter_logo_xianxiang, FilterHolder.TYPE_CV, 1f),
                    new FilterHolder("炙烤", R.drawable.filter_logo_zhikao, FilterHolder.TYPE_CV, 1f),
                    new FilterHolder("拿铁", R.drawable.filter_logo_natie, FilterHolder.TYPE_CV, 1f),
                    new FilterHolder("酥脆", R.drawable.filter_logo_sucui, FilterHolder.TYPE_CV, 1f),
                    new FilterHolder("可口", R.drawable.filter_logo_kekou, FilterHolder.TYPE_CV, 1f),
                    new FilterHolder("怀旧", R.drawable.filter_logo_huaijiu, FilterHolder.TYPE_CV, 1f),
                    new FilterHolder("黑白", R.drawable.filter_logo_heibai, FilterHolder.TYPE_CV, 1f),
            };
        }
        return all;
    }
}
