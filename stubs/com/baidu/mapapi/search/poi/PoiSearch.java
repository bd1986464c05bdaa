// Stand-in for the Baidu search SDK's PoiSearch: answers from the stub backend's place list (PlaceService).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PlaceService;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONArray;

import java.util.ArrayList;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option == null || option.keyword == null || option.keyword.isEmpty()) {
            return false;
        }
        PlaceService.query(new PlaceService.Callback() {
            @Override
            public void onPlaces(JSONArray places) {
                PoiResult r = new PoiResult();
                r.error = PlaceService.errorOf(places);
                if (r.error == SearchResult.ERRORNO.NO_ERROR) {
                    r.pois = new ArrayList<>();
                    for (int i = 0; i < places.length(); i++) {
                        r.pois.add(PoiInfo.of(places.optJSONObject(i)));
                    }
                }
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(r);
                }
            }
        }, "poi", "city", option.city, "keyword", option.keyword);
        return true;
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        if (destroyed || option == null || option.uid == null || option.uid.isEmpty()) {
            return false;
        }
        PlaceService.query(new PlaceService.Callback() {
            @Override
            public void onPlaces(JSONArray places) {
                PoiDetailResult r = new PoiDetailResult();
                r.error = PlaceService.errorOf(places);
                if (r.error == SearchResult.ERRORNO.NO_ERROR) {
                    PoiInfo p = PoiInfo.of(places.optJSONObject(0));
                    r.name = p.name;
                    r.address = p.address;
                    r.uid = p.uid;
                    r.location = p.location;
                }
                if (!destroyed && listener != null) {
                    listener.onGetPoiDetailResult(r);
                }
            }
        }, "detail", "uid", option.uid);
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
