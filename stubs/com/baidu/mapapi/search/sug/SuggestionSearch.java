// Stand-in for the Baidu search SDK's SuggestionSearch: answers from the stub backend's place list (PlaceService).
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceService;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuggestionSearch {
    private OnGetSuggestionResultListener listener;
    private boolean destroyed;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (destroyed || option == null || option.keyword == null || option.keyword.isEmpty()) {
            return false;
        }
        PlaceService.query(new PlaceService.Callback() {
            @Override
            public void onPlaces(JSONArray places) {
                SuggestionResult r = new SuggestionResult();
                r.error = PlaceService.errorOf(places);
                for (int i = 0; places != null && i < places.length(); i++) {
                    JSONObject o = places.optJSONObject(i);
                    SuggestionResult.SuggestionInfo s = new SuggestionResult.SuggestionInfo();
                    s.key = o.optString("name");
                    s.city = o.optString("city");
                    s.district = o.optString("district");
                    s.uid = o.optString("uid");
                    s.pt = new LatLng(o.optDouble("lat"), o.optDouble("lng"));
                    r.suggestions.add(s);
                }
                if (!destroyed && listener != null) {
                    listener.onGetSuggestionResult(r);
                }
            }
        }, "poi", "city", option.city, "keyword", option.keyword);
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
