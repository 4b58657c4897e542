/*
 * A BaseGoodsListFragment that answers setSearchType with 1.
 */
package com.callarix.app.welfare;

public class GoodsListFragment extends BaseGoodsListFragment {

    @Override
    public int setSearchType() {

        return 1;
    }

}
