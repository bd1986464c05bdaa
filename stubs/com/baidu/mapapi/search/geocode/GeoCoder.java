// Stand-in for the Baidu search SDK's GeoCoder: answers from the stub backend's place list (PlaceService).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PlaceService;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        if (destroyed || option == null || option.address == null || option.address.isEmpty()) {
            return false;
        }
        PlaceService.query(new PlaceService.Callback() {
            @Override
            public void onPlaces(JSONArray places) {
                GeoCodeResult r = new GeoCodeResult();
                r.error = PlaceService.errorOf(places);
                if (r.error == SearchResult.ERRORNO.NO_ERROR) {
                    PoiInfo p = PoiInfo.of(places.optJSONObject(0));
                    r.location = p.location;
                    r.address = p.address;
                }
                if (!destroyed && listener != null) {
                    listener.onGetGeoCodeResult(r);
                }
            }
        }, "geocode", "city", option.city, "address", option.address);
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        PlaceService.query(new PlaceService.Callback() {
            @Override
            public void onPlaces(JSONArray places) {
                ReverseGeoCodeResult r = new ReverseGeoCodeResult();
                r.error = PlaceService.errorOf(places);
                if (r.error == SearchResult.ERRORNO.NO_ERROR) {
                    JSONObject o = places.optJSONObject(0);
                    r.location = option.location;
                    r.address = o.optString("address");
                    r.detail.province = o.optString("province");
                    r.detail.city = o.optString("city");
                    r.detail.district = o.optString("district");
                    r.detail.street = o.optString("street");
                    for (int i = 0; i < places.length(); i++) {
                        r.pois.add(PoiInfo.of(places.optJSONObject(i)));
                    }
                }
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(r);
                }
            }
        }, "reverse", "lat", String.valueOf(option.location.latitude), "lng", String.valueOf(option.location.longitude));
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
