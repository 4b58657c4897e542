/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): the address parts of a point.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    private AddressComponent mAddressDetail;

    ReverseGeoCodeResult(AddressComponent detail) {
        mAddressDetail = detail;
        if (detail == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
        }
    }

    public AddressComponent getAddressDetail() {
        return mAddressDetail;
    }

    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }
}
