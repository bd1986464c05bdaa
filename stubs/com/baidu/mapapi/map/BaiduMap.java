// Stand-in for the Baidu map SDK's BaiduMap: keeps the overlays, the info window, the map status and
// the own location; status changes and taps are reported to the listeners like the real map does.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMapDoubleClickListener {
        void onMapDoubleClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    final List<Overlay> overlays = new ArrayList<>();
    private final MapView view;
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    private InfoWindow infoWindow;
    private MyLocationData locationData;
    private MyLocationConfiguration locationConfiguration;
    private boolean myLocationEnabled, loaded;
    private OnMarkerClickListener markerClick;
    private OnMapClickListener mapClick;
    private OnMapDoubleClickListener doubleClick;
    private OnMapLongClickListener longClick;
    private OnMapLoadedCallback loadedCallback;
    private OnMapStatusChangeListener statusChange;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay o = options.create();
        o.map = this;
        overlays.add(o);
        return o;
    }

    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public void clear() {
        for (Overlay o : new ArrayList<>(overlays)) {
            o.map = null;
        }
        overlays.clear();
        infoWindow = null;
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        status = update.apply(status);
        if (statusChange != null) {
            statusChange.onMapStatusChangeStart(status);
            statusChange.onMapStatusChange(status);
            statusChange.onMapStatusChangeFinish(status);
        }
    }

    /**
     * The duration is ignored in this stub: the status changes at once and the listener gets
     * start, change and finish in one go, unlike the real map, which animates.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        setMapStatus(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) {
        markerClick = l;
    }

    public void setOnMapClickListener(OnMapClickListener l) {
        mapClick = l;
    }

    public void setOnMapDoubleClickListener(OnMapDoubleClickListener l) {
        doubleClick = l;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener l) {
        longClick = l;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
        statusChange = l;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback c) {
        loadedCallback = c;
        if (loaded && c != null) {
            new Handler(Looper.getMainLooper()).post(c::onMapLoaded);
        }
    }

    /**
     * This stub calls this from MapView.onResume, so the loaded callback runs on the first resume;
     * the real map calls it once the map has finished loading.
     */
    void loaded() {
        if (!loaded) {
            loaded = true;
            if (loadedCallback != null) {
                new Handler(Looper.getMainLooper()).post(loadedCallback::onMapLoaded);
            }
        }
    }

    /** A tap on a marker, as a user's finger gives it (for tests and the view). */
    public boolean performMarkerClick(Marker marker) {
        return markerClick != null && markerClick.onMarkerClick(marker);
    }

    /** A tap, long press or double tap at a point of the map. */
    public void performMapClick(LatLng point) {
        if (mapClick != null) {
            mapClick.onMapClick(point);
        }
    }

    public void performMapLongClick(LatLng point) {
        if (longClick != null) {
            longClick.onMapLongClick(point);
        }
    }

    public void performMapDoubleClick(LatLng point) {
        if (doubleClick != null) {
            doubleClick.onMapDoubleClick(point);
        }
    }
}
