// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the address nearest a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    LatLng location;
    String address;
    final AddressComponent detail = new AddressComponent();
    final List<PoiInfo> pois = new ArrayList<>();

    public static class AddressComponent {
        public String province, city, district, street, streetNumber;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return detail;
    }

    public List<PoiInfo> getPoiList() {
        return pois;
    }
}
