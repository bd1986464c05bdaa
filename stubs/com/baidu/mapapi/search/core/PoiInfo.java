// Stand-in for the Baidu search SDK's PoiInfo: one named place.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;

public class PoiInfo {
    public String name;
    public String uid;
    public String address;
    public String city;
    public String phoneNum;
    public LatLng location;

    public static PoiInfo of(JSONObject o) {
        PoiInfo p = new PoiInfo();
        p.name = o.optString("name");
        p.uid = o.optString("uid");
        p.address = o.optString("address");
        p.city = o.optString("city");
        p.phoneNum = o.optString("tel");
        p.location = new LatLng(o.optDouble("lat"), o.optDouble("lng"));
        return p;
    }
}
