/*
 * Wraps a Baidu MapView. It sets the initial map status, owns a LocationClient used for one-shot
 * fixes, tracks added overlays in a map keyed by their OverlayOptions, and runs geocode, reverse
 * geocode, POI and suggestion searches. The same instance is registered as the listener for map
 * events, location and all three search services, and it forwards each event to the single
 * OnMapListerner set by SetMapListerner. The MapView is held weakly, and most methods and
 * callbacks do nothing once it is gone. Searches with empty input, or that fail to start, report
 * null to the listener synchronously. reset destroys the search objects, so searches must not be
 * issued after it.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NbEduMapManager extends BDAbstractLocationListener implements BaiduMap.OnMapLoadedCallback,BaiduMap.OnMapClickListener,
        BaiduMap.OnMapLongClickListener,BaiduMap.OnMapDoubleClickListener, OnGetGeoCoderResultListener, BaiduMap.OnMapStatusChangeListener,
        OnGetPoiSearchResultListener, OnGetSuggestionResultListener,BaiduMap.OnMarkerClickListener {

    /**
     * Held weakly so the manager does not keep the view alive. Each use calls get() and skips its
     * work when that returns null.
     */
    private WeakReference<MapView> mapViewWeak;
    /**
     * Held strongly, unlike the view, and read directly by getCenterScreenLL.
     */
    private BaiduMap baiduMap;

    /**
     * Last valid fix. It stays null until onReceiveLocation gets usable coordinates, and it is
     * never cleared.
     */
    private LatLng myLocation;
    private LocationClient locationClient;
    /**
     * Set by location() and locationCenter(); decides whether the next fix also recenters the map.
     */
    private boolean locationCenter=false;

    /**
     * May be null; every forward checks it first.
     */
    private OnMapListerner mapListerner;
    //存储覆盖物
    private Map<OverlayOptions, Overlay> overlayManager;

    //搜索部分
    private GeoCoder geoCoder=null;
    private PoiSearch poiSearch=null;
    private SuggestionSearch suggestionSearch=null;

    public NbEduMapManager(MapView mapView, Context context){
        this(mapView,null,context);
    }
    /**
     * @param mapView mapView
     * @param target 中心点, 为null则不设置
     * @param context 上下文
     */
    public NbEduMapManager(MapView mapView, LatLng target, Context context){
        // Location setup registers this object as the location listener. The client does not start
        // until location() or locationCenter() is called.
        this.mapViewWeak=new WeakReference<>(mapView);
        initLocation(context);
        mapView.showZoomControls(false);
        baiduMap=mapView.getMap();
        if(target == null){
            // Without a target, only zoom 15 is applied and the map keeps its current center.
            MapStatus mapStatus = new MapStatus.Builder().zoom(15f).build();
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        }else{
            MapStatus mapStatus = new MapStatus.Builder().zoom(15f).target(target).build();
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        }
        baiduMap.setMyLocationEnabled(true);//设置位置点是否可见
        // NORMAL mode with direction shown; the null marker argument selects the default location
        // icon.
        baiduMap.setMyLocationConfiguration( new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                true, null));

        // The click listener also covers map POI taps, which onMapPoiClick declines by returning
        // false.
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMapLongClickListener(this);
        baiduMap.setOnMapClickListener(this);
        baiduMap.setOnMapDoubleClickListener(this);
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setOnMapStatusChangeListener(this);
        //百度地址搜索初始化
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        //百度poi搜索初始化
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
        //suggestion
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);
    }

    /**
     * Drops the overlay tracking without removing those overlays from the map, then destroys the
     * three search objects, which the search methods still reference.
     */
    public void reset(){
        if(overlayManager!=null){
            overlayManager.clear();
            overlayManager=null;
        }
        geoCoder.destroy();
        poiSearch.destroy();
        suggestionSearch.destroy();
    }

    public void SetMapListerner(OnMapListerner listerner){
        this.mapListerner = listerner;
    }


    /**
     * Asks for bd09ll coordinates, a 3000 ms timeout, high-accuracy mode with GPS on, the address
     * and the device direction.
     */
    private void initLocation(Context context){
        locationClient = new LocationClient(context.getApplicationContext());
        LocationClientOption locOption =new LocationClientOption();
        locOption.setOpenGps(true);//打开gps
        locOption.setCoorType("bd09ll");
        locOption.setTimeOut(3000);
        locOption.setIsNeedAddress(true);//可选
        locOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locOption.setNeedDeviceDirect(true);
        locationClient.setLocOption(locOption);
        locationClient.registerLocationListener(this);
    }

    //设置地图中心为当前位置
    public void setMapCenterToMyLocation(){
        // Uses the cached fix when there is one. Otherwise it starts locating with the recenter
        // flag set, so the move happens in onReceiveLocation.
        if(myLocation!=null){
            setMapCenter(myLocation);
        }else{
            locationCenter();
        }
    }
    public void setMapCenter(LatLng center){
        MapView mapView = mapViewWeak.get();
        if(mapView != null){
            // Only the target is set, so zoom and the other status values keep their current
            // values while the map animates.
            MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(
                    new MapStatus.Builder().target(center).build());
            mapView.getMap().animateMapStatus(statusUpdate);
        }
    }
    public void setMapCenter(LatLng center, float zoom){
        MapView mapView = mapViewWeak.get();
        if(mapView != null){
            MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(
                    new MapStatus.Builder().target(center).zoom(zoom).build());
            mapView.getMap().animateMapStatus(statusUpdate);
        }
    }

    //获得当前位置
    public void location(){
        // Starts a one-shot fix (onReceiveLocation stops the client on the first result). The fix
        // will not move the map.
        locationClient.start();
        locationCenter=false;
    }
    //获得当前位置并移动到地图中心
    public void locationCenter(){
        // Same one-shot fix, but a valid result also recenters the map.
        locationClient.start();
        locationCenter=true;
    }

    /**
     * The tracking map is created lazily. Each OverlayOptions key maps to the overlay most
     * recently added for it. Returns null, and tracks nothing, once the view is gone.
     */
    public Overlay addOverlay(OverlayOptions options){
        MapView mapView = mapViewWeak.get();
        if(mapView != null){
            if(overlayManager==null){
                overlayManager = new HashMap<>();
            }
            Overlay overlay =mapView.getMap().addOverlay(options);
            overlayManager.put(options,overlay);
            return overlay;
        }
        return null;
    }
    /**
     * A null or empty list is ignored.
     */
    public void addOverlay(List<OverlayOptions> optionsList){
        if(optionsList!=null&&!optionsList.isEmpty()){
            for(OverlayOptions options:optionsList){
                addOverlay(options);
            }
        }
    }
    public void removeOverlay(List<OverlayOptions> list){
        if(list!=null&&!list.isEmpty()){
            for(OverlayOptions options:list){
                removeOverlay(options);
            }
        }
    }
    //界面上已有该覆盖物才能删除
    public void removeOverlay(OverlayOptions options){
        if(options==null){
            return;
        }
        MapView mapView = mapViewWeak.get();
        // Only overlays tracked here can be removed. Untracked options, or a view that is gone,
        // leave everything unchanged.
        if(mapView != null&&overlayManager!=null&&overlayManager.containsKey(options)){
            overlayManager.get(options).remove();
            overlayManager.remove(options);
        }
    }
    /**
     * 添加View（包含可点击的地图组件View）到地图，用于跟随移动
     * @param view 地图组件view
     * @param lp MapViewLayoutParams
     */
    public void addView(View view, MapViewLayoutParams lp) {
        MapView mapView = mapViewWeak.get();
        if(mapView != null) {
            // Views added this way are not tracked in overlayManager, so the overlay methods never
            // touch them.
            mapView.addView(view, lp);
        }
    }
    /**
     * 移除view
     */
    public void removeView(View view) {
        if(view != null) {
            MapView mapView = mapViewWeak.get();
            if(mapView != null) {
                mapView.removeView(view);
            }
        }
    }
    //更新覆盖物
    public void updateOverlay(){
        // The keys are snapshotted before removeAllOverlay nulls the map; without the snapshot
        // there would be nothing left to re-add. Each option is then added again as a fresh
        // overlay.
        List<OverlayOptions> list=getOverlayOptions();
        if(list!=null&&!list.isEmpty()){
            removeAllOverlay();
            addOverlay(list);
        }
    }
    //获取已有的覆盖物
    public List<OverlayOptions> getOverlayOptions(){
        // Returns a new list in HashMap order. Null when nothing has been added since creation or
        // since the last full removal.
        if(overlayManager!=null){
            List<OverlayOptions> list = new ArrayList<>();
            for(OverlayOptions options:overlayManager.keySet()){
                list.add(options);
            }
            return list;
        }
        return null;
    }
    //移除所有覆盖物
    public void removeAllOverlay(){
        // When the view is gone nothing is removed and the tracking is kept. After a full removal
        // the map is null, and the next addOverlay recreates it.
        MapView mapView = mapViewWeak.get();
        if(mapView != null) {
            if(overlayManager!=null){
                for(Overlay overlay:overlayManager.values()){
                    overlay.remove();
                }
                overlayManager.clear();
                overlayManager=null;
            }
        }
    }
    //缩放地图使Marker覆盖物全部显示
    public void zoomToSpan() {
        MapView mapView = mapViewWeak.get();
        if(mapView != null) {
            // Only Marker overlays contribute positions; other overlay types are skipped.
            if(overlayManager!=null&& overlayManager.size()>0){
                LatLngBounds.Builder builder = new com.baidu.mapapi.model.LatLngBounds.Builder();
                boolean hasPoint = false;
                for(Overlay overlay:overlayManager.values()){
                    if(overlay instanceof Marker){
                        builder.include(((Marker) overlay).getPosition());
                        hasPoint = true;
                    }
                }
                // hasPoint prevents building bounds with no points when every tracked overlay is a
                // non-marker.
                if(hasPoint)
                    mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
            }
        }
    }
    public LatLng getCenterScreenLL(){
        // Reads the current camera target through the strongly held BaiduMap, so it does not
        // depend on the weak view.
        return baiduMap.getMapStatus().target;
    }

    //地理编码搜索
    public void GeoCoderSearchAddr(String addr,String city){
        // Empty address or city gives an immediate null result. If geocode returns false, the
        // result is also null. Otherwise the answer arrives later through onGetGeoCodeResult.
        if(TextUtils.isEmpty(addr) || TextUtils.isEmpty(city)){
            if(mapListerner!=null){
                mapListerner.onGetGeoCodeResult(null);
            }
            return;
        }
        if(!geoCoder.geocode(new GeoCodeOption().city(city).address(addr))){
            if(mapListerner!=null){
                mapListerner.onGetGeoCodeResult(null);
            }
        }
    }
    //城市内搜索
    public void GeoCoderSearchCity(String city){
        if(TextUtils.isEmpty(city)){
            if(mapListerner!=null){
                mapListerner.onGetGeoCodeResult(null);
            }
            return;
        }
        // The city name is used as both city and address, so the search locates the city itself.
        if(!geoCoder.geocode(new GeoCodeOption().city(city).address(city))){
            if(mapListerner!=null){
                mapListerner.onGetGeoCodeResult(null);
            }
        }
    }
    //反地理编码
    public void ReverseGeoCoderSearch(LatLng latLng){
        // A request that fails to start is reported as null; otherwise the answer comes through
        // onGetReverseGeoCodeResult.
        if(!geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng))){
            if(mapListerner!=null){
                mapListerner.onGetReverseGeoCodeResult(null);
            }
        }
    }
    //百度poi搜索
    public void searchInCity(String city,String keyword){
        if(TextUtils.isEmpty(city) || TextUtils.isEmpty(keyword)){
            if(mapListerner!=null){
                mapListerner.onGetPoiResult(null);
            }
            return;
        }
        // Empty input or a refused search reports null; otherwise results come through
        // onGetPoiResult.
        if(!poiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(keyword))){
            if(mapListerner!=null){
                mapListerner.onGetPoiResult(null);
            }
        }
    }
    /**
     * Empty uid or a refused request reports null; otherwise the detail comes through
     * onGetPoiDetailResult.
     */
    public void searchPoiDetail(String poiUid){
        if(TextUtils.isEmpty(poiUid)){
            if(mapListerner!=null){
                mapListerner.onGetPoiDetailResult(null);
            }
            return;
        }
        PoiDetailSearchOption option=new PoiDetailSearchOption();
        option.poiUid(poiUid);
        if(!poiSearch.searchPoiDetail(option)){
            if(mapListerner!=null){
                mapListerner.onGetPoiDetailResult(null);
            }
        }
    }
    //百度sug
    public void requestSuggestion(String city,String keyword){
        if(TextUtils.isEmpty(city) || TextUtils.isEmpty(keyword)){
            if(mapListerner!=null){
                mapListerner.onGetSuggestionResult(null);
            }
            return;
        }
        // Empty city or keyword, or a refused request, reports null; otherwise results come
        // through onGetSuggestionResult.
        if(!suggestionSearch.requestSuggestion(new SuggestionSearchOption().city(city).keyword(keyword))){
            if(mapListerner!=null){
                mapListerner.onGetSuggestionResult(null);
            }
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Stopping at once makes each start() yield a single fix.
        locationClient.stop();
        MapView mapView = mapViewWeak.get();
        /**
         * 定位失败时，下面两个返回值均为4.9E-324，表示定位失败
         */
        LatLng latLng=null;
        // Both coordinates are checked. If either equals the failure value, latLng stays null and
        // myLocation keeps its earlier value.
        if(bdLocation.getLatitude()!=Double.MIN_VALUE&&bdLocation.getLongitude()!=Double.MIN_VALUE){
            myLocation = new LatLng(bdLocation.getLatitude(),bdLocation.getLongitude());
            latLng = myLocation;
            if(mapView!=null&&locationCenter){
                setMapCenter(myLocation);
            }
        }
        if(mapListerner!=null){
            // The listener is told about every fix: latLng is null on failure, and the raw
            // BDLocation is always passed.
            mapListerner.onReceiveLocation(latLng,bdLocation);
        }
    }

    @Override
    public void onMapLoaded() {
        // Like the search and status callbacks below, this is forwarded only while the view still
        // exists, so late events after the view is gone are dropped.
        MapView mapView = mapViewWeak.get();
        if(mapView != null) {
            if(mapListerner!=null){
                mapListerner.onMapLoaded();
            }
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // Click events are forwarded without checking the view.
        if(mapListerner!=null){
            mapListerner.onMapLongClick(latLng);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if(mapListerner!=null){
            mapListerner.onMapClick(latLng);
        }
    }

    @Override
    public void onMapDoubleClick(LatLng latLng) {
        if(mapListerner!=null){
            mapListerner.onMapDoubleClick(latLng);
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        MapView mapView = mapViewWeak.get();
        if(mapView != null) {
            if(mapListerner!=null){
                mapListerner.onGetGeoCodeResult(geoCodeResult);
            }
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        MapView mapView = mapViewWeak.get();
        if(mapView != null) {
            if(mapListerner!=null){
                mapListerner.onGetReverseGeoCodeResult(reverseGeoCodeResult);
            }
        }
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
        MapView mapView = mapViewWeak.get();
        if(mapView != null) {
            if(mapListerner!=null){
                mapListerner.onMapStatusChange(mapStatus);
            }
        }
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        MapView mapView = mapViewWeak.get();
        if(mapView != null) {
            if(mapListerner!=null){
                mapListerner.onMapStatusChangeFinish(mapStatus);
            }
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        MapView mapView = mapViewWeak.get();
        if(mapView != null) {
            if(mapListerner!=null){
                mapListerner.onMapStatusChangeStart(mapStatus);
            }
        }
    }

    /**
     * This variant, with its extra int, is ignored; only the one-argument start callback is
     * forwarded.
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult){
        MapView mapView = mapViewWeak.get();
        if(mapView != null) {
            if(mapListerner!=null){
                mapListerner.onGetPoiDetailResult(poiDetailResult);
            }
        }
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult){
        MapView mapView = mapViewWeak.get();
        if(mapView != null) {
            if(mapListerner!=null){
                mapListerner.onGetPoiResult(poiResult);
            }
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        MapView mapView = mapViewWeak.get();
        if(mapView != null) {
            if(mapListerner!=null){
                mapListerner.onGetSuggestionResult(suggestionResult);
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Finds the tracked entry whose overlay is this exact marker and returns the listener's
        // answer. Untracked markers, no listener, or a view that is gone all return false, so the
        // click is not consumed.
        MapView mapView = mapViewWeak.get();
        if(mapView != null) {
            if(overlayManager!=null&&mapListerner!=null){
                for(Map.Entry<OverlayOptions,Overlay> entry:overlayManager.entrySet()){
                    if(entry.getValue()==marker){
                        return mapListerner.onMarkerClick(marker,entry.getKey());
                    }
                }
            }
        }
        return false;
    }

    /**
     * Indoor POI results are not forwarded.
     */
    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    /**
     * Null arguments in the search callbacks mean the input was empty or the search could not
     * start. onMarkerClick's return value decides whether the marker click is consumed.
     */
    public interface OnMapListerner {
        void onReceiveLocation(LatLng latLng,BDLocation bdLocation);
        void onMapLoaded();
        void onMapClick(LatLng point);
        void onMapDoubleClick(LatLng point);
        void onMapLongClick(LatLng point);
        void onGetGeoCodeResult(GeoCodeResult result);
        void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult);
        boolean onMarkerClick(Marker marker, OverlayOptions options);
        void onGetPoiDetailResult(PoiDetailResult poiDetailResult);
        void onGetPoiResult(PoiResult poiResult);
        void onMapStatusChange(MapStatus mapStatus);
        void onMapStatusChangeStart(MapStatus mapStatus);
        void onMapStatusChangeFinish(MapStatus mapStatus);
        void onGetSuggestionResult(SuggestionResult suggestionResult);
    }
}
