/*
 * Wraps one Baidu MapView and gathers its location client, geocoder, POI search and suggestion
 * search behind one object, which registers itself as the listener for all of them and forwards
 * every event to a single OnMapListerner. Drawn overlays are recorded in a map from their
 * OverlayOptions to the Overlay the map returned. That record lets callers remove or redraw
 * overlays by options, fit the view to them, and turn a clicked Marker back into its options. The
 * MapView is held weakly, and most calls quietly do nothing once it is gone. Location is one-shot:
 * a start request gets one fix, and the client stops itself on arrival. Search requests report a
 * null result to the listener when input is empty or the request is not sent.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapManager extends BDAbstractLocationListener implements
	 BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapClickListener, BaiduMap.OnMapLongClickListener, 
	 BaiduMap.OnMapDoubleClickListener, OnGetGeoCoderResultListener,BaiduMap.OnMapStatusChangeListener,
	 OnGetPoiSearchResultListener, OnGetSuggestionResultListener,BaiduMap.OnMarkerClickListener
{
	/**
	 * Held weakly so the manager does not keep the view alive; every method fetches it with get()
	 * and skips its work when it returns null.
	 */
	private WeakReference<MapView> mapViewWeak;
	/**
	 * Holds one entry per options key: a second add of the same options replaces the stored
	 * overlay. Created lazily by addOverlay and set back to null by removeAllOverlay and reset, so
	 * readers must handle null.
	 */
	private Map<OverlayOptions, Overlay> overlayManager;
	private OnMapListerner mapListerner;
	private Context mContext;
	/**
	 * One-shot flag set by dolocation and cleared by the first later fix that has valid
	 * coordinates, which then recenters the map once.
	 */
	private boolean locationCenter = false;
	
	private LocationClient locationClient;
	
	private GeoCoder geoCoder = null;//地址解析
	private PoiSearch poiSearch = null;//搜索POI与POI检索
	private SuggestionSearch suggestionSearch = null;//输入提示搜索
	
	/**
	 * Delegates with a null center, so only zoom 15 is applied and the map keeps its default
	 * target.
	 */
	public MapManager(MapView mapView){
		this(mapView, null);
	}
	/*
	 * 可以设置显示指定坐标点的地图，
	 * initCenter = null时不设置中心点
	 * */
	public MapManager(MapView mapView, LatLng initCenter){
		// Only the application context is stored, so the location client created below does not
		// hold on to the view's activity.
		Context context = mapView.getContext();
		mContext = context.getApplicationContext();
		mapViewWeak = new WeakReference<MapView>(mapView);
		// Must run after mContext is set, because initLocation builds the LocationClient from it.
		initLocation();
		
		//去掉放大缩小控件
		mapView.showZoomControls(false);
		BaiduMap baiduMap = mapView.getMap();
		//设置地图状态
		MapStatus mapStatus;
		if(initCenter == null)
			mapStatus = new MapStatus.Builder().zoom(15).build();//不设置位置中心
		else
			mapStatus = new MapStatus.Builder().zoom(15).target(initCenter).build();
			
		MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
		baiduMap.setMapStatus(statusUpdate);
		//定位开关
		baiduMap.setMyLocationEnabled(true);
		// NORMAL mode with direction enabled; the null icon leaves the SDK's own location marker
		// in place.
		baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
		//地图事件
		baiduMap.setOnMapLoadedCallback(this);
		baiduMap.setOnMapLongClickListener(this);
		baiduMap.setOnMapClickListener(this);
		baiduMap.setOnMapDoubleClickListener(this);
		baiduMap.setOnMarkerClickListener(this);
		baiduMap.setOnMapStatusChangeListener(this);
		//地址解析
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
		//搜索POI与POI检索
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(this);
		//输入提示搜索
		suggestionSearch = SuggestionSearch.newInstance();
		suggestionSearch.setOnGetSuggestionResultListener(this);
	}
	/*
	* 释放一部分资源
	* */
	public void reset(){
		if(overlayManager != null){
			overlayManager.clear();
			overlayManager = null;
		}
		if(locationClient.isStarted())//停止定位
			locationClient.stop();
		//释放地址解析
		geoCoder.destroy();
		//销毁POI检索
		poiSearch.destroy();
		//释放输入提示搜索
		suggestionSearch.destroy();
	}
	
	/**
	 * Replaces any earlier listener; null is allowed because every forwarding method checks for
	 * it.
	 */
	public void SetMapListerner(OnMapListerner r){
		mapListerner = r;
	}
	
	//初始化定位
	private void initLocation(){
		// Coordinates are requested as bd09ll and passed unchanged to the map in
		// onReceiveLocation. The 3000 ms timeout bounds how long a start waits before a callback
		// arrives.
		locationClient = new LocationClient(mContext.getApplicationContext());
		LocationClientOption locationOption = new LocationClientOption();
		locationOption.setOpenGps(true);//可选，设置是否使用gps，默认false
		locationOption.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02
		locationOption.setTimeOut(3000);//超出等待时长后，则调用bdlocationlistener.onreceivelocation
		locationOption.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
		locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//高精度
		locationOption.setNeedDeviceDirect(true);
		locationClient.setLocOption(locationOption);//设置定位参数
		// Fixes arrive in onReceiveLocation, which stops the client after each one.
		locationClient.registerLocationListener(this);
	}
	//设置地图中心位置及缩放级别
	public void setMapCenter(LatLng center, float zoom){
		MapView mapView = mapViewWeak.get();
		if(mapView != null){
			MapStatus mapStatus = new MapStatus.Builder().target(center).zoom(zoom).build();
			MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
			BaiduMap baiduMap = mapView.getMap();
			baiduMap.animateMapStatus(statusUpdate);//带动画
		}
	}
	/**
	 * Only the target goes to the builder; the change is animated like the two-argument version.
	 */
	public void setMapCenter(LatLng center){
		MapView mapView = mapViewWeak.get();
		if(mapView != null){
			MapStatus mapStatus = new MapStatus.Builder().target(center).build();
			MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
		    BaiduMap baiduMap = mapView.getMap();
			baiduMap.animateMapStatus(statusUpdate);//带动画
		}
	}
	
	public void location(){
		dolocation(false);
	}
	
	public void locationCenter(){
		dolocation(true);
	}
	
	/**
	 * When the client is already running, start is not repeated but the flag is still updated, so
	 * calling locationCenter() during a pending request makes that pending fix recenter the map.
	 */
	private void dolocation(boolean center){
		restartLocation();
		locationCenter = center;
	}
	//启动开始定位
	public void restartLocation(){
		// The guard avoids a second start while a request is in flight.
		if(!locationClient.isStarted()){
			locationClient.start();
		}
	}
	//判断定位是否已开始
	public boolean isLocationStart(){
		return locationClient.isStarted();
	}
	//添加覆盖物
	public Overlay addOverlay(OverlayOptions o){
		MapView mapView = mapViewWeak.get();
		Overlay overlay = null;
		if(mapView != null){
			if(overlayManager == null)
				overlayManager = new HashMap<OverlayOptions, Overlay>();
			BaiduMap baiduMap = mapView.getMap();
			overlay = baiduMap.addOverlay(o);
			overlayManager.put(o, overlay);
		}
		return overlay;
	}
	//同时添加多个覆盖物
	public void addOverlay(List<OverlayOptions> os){
		if(os == null || os.isEmpty())
			return;
		for(OverlayOptions o : os){
			addOverlay(o);
		}
	}
	public void removeOverlay(List<OverlayOptions> os){
		if(os == null || os.isEmpty())
			return;
		for(OverlayOptions o : os){
			removeOverlay(o);
		}
	}
	//删除指定的覆盖物
	public void removeOverlay(OverlayOptions o){
		if(o == null)
			return;
		MapView mapView = mapViewWeak.get();
		if(mapView != null && overlayManager != null && overlayManager.containsKey(o)){
			overlayManager.get(o).remove();
			overlayManager.remove(o);
		}
	}
	//添加自定义的view
	public void addView(View view, MapViewLayoutParams params){
		MapView mapView = mapViewWeak.get();
		if(mapView != null)
			 mapView.addView(view, params);
	}
	//删除指定的view
	public void removeView(View view){
		if(view != null){
			MapView mapView = mapViewWeak.get();
			if(mapView != null)
				mapView.removeView(view);
		}
	}
	/*
	* 清除后重新添加所有已记录的覆盖物
	* */
	public void updateOverlay(){
		List<OverlayOptions> list = getOverlayOptions();
		if(list == null || list.isEmpty())
			return;
		removeAllOverlay();
		addOverlay(list);
	}
	/**
	 * Returns a new list of the recorded options, or null (not an empty list) when nothing is
	 * recorded.
	 */
	public List<OverlayOptions> getOverlayOptions(){
		if(overlayManager != null){
			List<OverlayOptions> list  = new ArrayList<OverlayOptions>();
			for(OverlayOptions o : overlayManager.keySet()){
				list.add(o);
			}
			return list;
		}
		return null;
	}
	//清除地图上所有的覆盖物
	public void removeAllOverlay(){
		MapView mapView = mapViewWeak.get();
		if(mapView != null && overlayManager != null){
			Collection<Overlay> overlays = overlayManager.values();
			for(Overlay o : overlays){
				o.remove();
			}
			overlayManager.clear();
			overlayManager = null;
		}
	}
	/*
	* 调整地图，视野中包含已添加的覆盖物
	* */
	public void zoomToSpan(){
		MapView mapView = mapViewWeak.get();
		if(mapView != null && overlayManager != null && overlayManager.size() > 0){
			LatLngBounds.Builder b = new LatLngBounds.Builder();
			Collection<Overlay> overlays = overlayManager.values();
			boolean hasPoint = false;
			for(Overlay overlay : overlays){
				if(overlay instanceof Marker){
					b.include(((Marker)overlay).getPosition());
					hasPoint = true;
				}else if(overlay instanceof Circle){
					LatLng c = ((Circle)overlay).getCenter();
					// Radius in metres divided by about 111320 m per degree of latitude gives the
					// half-height in degrees. Longitude degrees shrink with cos(latitude), so dLng
					// is wider. Example: 500 m gives dLat ≈ 0.00449; at latitude 60°, cos = 0.5
					// and dLng ≈ 0.00898. The two included points are the south-west and
					// north-east corners of a box around the circle.
					double dLat = ((Circle)overlay).getRadius() / 111320.0;
					double dLng = dLat / Math.cos(Math.toRadians(c.latitude));
					b.include(new LatLng(c.latitude - dLat, c.longitude - dLng));
					b.include(new LatLng(c.latitude + dLat, c.longitude + dLng));
					hasPoint = true;
				}
			}
			if(!hasPoint)
				return;
			LatLngBounds bounds = b.build();
			BaiduMap baiduMap = mapView.getMap();
			// Jumps without animation, unlike setMapCenter.
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
		}
	}
	/**
	 * 根据地址搜索
	 * 
	 * @param address 待解码的地址
	 * @param city 查找范围的城市名称
	 */
	public void GeoCoderSearchAddr(String address, String city){
		if(TextUtils.isEmpty(address) || TextUtils.isEmpty(city)){
			if(mapListerner != null)
				mapListerner.onGetGeoCodeResult(null);
			return;
		}
		boolean result = geoCoder.geocode(new GeoCodeOption().city(city).address(address));
		if(result == false && mapListerner != null)
			mapListerner.onGetGeoCodeResult(null);
	}
	
	/**
	 * Passes the city name as both city and address, so the city itself is geocoded; failure
	 * handling matches GeoCoderSearchAddr.
	 */
	public void GeoCoderSearchCity(String city){
		if(TextUtils.isEmpty(city)){
			if(mapListerner != null)
				mapListerner.onGetGeoCodeResult(null);
			return;
		}
		boolean result = geoCoder.geocode(new GeoCodeOption().city(city).address(city));
		if(result == false && mapListerner != null)
			mapListerner.onGetGeoCodeResult(null);
	}
	
	/**
	 * 逆地推定位点到地址
	 * @param center 待解码的坐标
	 */
	public void ReverseGeoCoderSearch(LatLng center){
		// There is no empty check here; the result arrives through onGetReverseGeoCodeResult, or
		// is reported as null at once when the request is not sent.
		boolean result = geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(center));
		if(result == false && mapListerner != null)
			mapListerner.onGetReverseGeoCodeResult(null);
	}
	/**
	 * 在指定城市内以关键字进行POI搜索
	 * @param city 城市
	 * @param con 关键字
	 */
	public void searchInCity(String city, String con){
		// Both city and keyword must be non-empty; otherwise, or when the request is not sent, the
		// listener gets a null PoiResult.
		if(TextUtils.isEmpty(city) || TextUtils.isEmpty(con)){
			if(mapListerner != null)
				mapListerner.onGetPoiResult(null);
			return;
		}
		boolean result = poiSearch.searchInCity((new PoiCitySearchOption())
				.city(city).keyword(con));
		if(result == false && mapListerner != null)
			mapListerner.onGetPoiResult(null);
	}
	
	/**
	 * An empty uid or an unsent request gives the listener a null detail result.
	 */
	public void searchPoiDetail(String uid){
		if(TextUtils.isEmpty(uid)){
			if(mapListerner != null)
				mapListerner.onGetPoiDetailResult(null);
			return;
		}
		PoiDetailSearchOption o = new PoiDetailSearchOption();
		o.poiUid(uid);
		boolean result = poiSearch.searchPoiDetail(o);
		if(result == false && mapListerner != null)
			mapListerner.onGetPoiDetailResult(null);
	}
	
	/**
	 * 在指定城市内以关键字请求输入提示
	 * @param city 城市
	 * @param key 输入的关键字
	 */
	public void requestSuggestion(String city, String key){
		// Same null-reporting rules as searchInCity, but answers go to onGetSuggestionResult.
		if(TextUtils.isEmpty(city) || TextUtils.isEmpty(key)){
			if(mapListerner != null)
				mapListerner.onGetSuggestionResult(null);
			return;
		}
		boolean result = suggestionSearch.requestSuggestion((new SuggestionSearchOption())
				.city(city).keyword(key));
		if(result == false && mapListerner != null)
			mapListerner.onGetSuggestionResult(null);
	}
	
	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		// Stopping first makes each start deliver a single fix; location() must be called again
		// for another one.
		locationClient.stop();
		MapView mapView = mapViewWeak.get();
		if(mapView != null){
			LatLng center = null;
			// A coordinate equal to Double.MIN_VALUE is treated as no fix. Then no location dot is
			// drawn, center stays null, and a pending recenter flag stays set for the next fix.
			// The listener is still called with the null center and the raw BDLocation.
			if(bdLocation.getLatitude() != Double.MIN_VALUE && bdLocation.getLongitude() != Double.MIN_VALUE){
				BaiduMap baiduMap = mapView.getMap();
				MyLocationData locData = new MyLocationData.Builder()
				.accuracy(bdLocation.getRadius())//坐标的精度范围.使用bdlocation.getradius()得到
				.direction(bdLocation.getDirection())//方向信息，顺时针0-360
				.latitude(bdLocation.getLatitude()).longitude(bdLocation.getLongitude()).build();
				baiduMap.setMyLocationData(locData);//在这里设置将显示底图 定位图标
				center = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
				if(locationCenter){
					locationCenter = false;
					setMapCenter(center);
				}
			}
			if(mapListerner != null)
				mapListerner.onReceiveLocation(center, bdLocation);
		}
	}
	@Override
	public void onMapLoaded() {
		// Most forwarders also require the view to be alive; the three click forwarders below only
		// check the listener.
		if(mapViewWeak.get() != null && mapListerner != null)
			mapListerner.onMapLoaded();
	}
	@Override
	public void onMapLongClick(LatLng latLng) {
		if(mapListerner != null)
			mapListerner.onMapLongClick(latLng);
	}
	@Override
	public void onMapClick(LatLng latLng) {
		if(mapListerner != null)
			mapListerner.onMapClick(latLng);
	}
	@Override
	public void onMapDoubleClick(LatLng latLng) {
		if(mapListerner != null)
			mapListerner.onMapDoubleClick(latLng);
	}
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if(mapViewWeak.get() != null && mapListerner != null)
			mapListerner.onGetGeoCodeResult(result);
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if(mapViewWeak.get() != null && mapListerner != null)
			mapListerner.onGetReverseGeoCodeResult(result);
	}
	@Override
	public void onMapStatusChange(MapStatus status) {
		if(mapViewWeak.get() != null && mapListerner != null)
			mapListerner.onMapStatusChange(status);
	}
	@Override
	public void onMapStatusChangeFinish(MapStatus status) {
		if(mapViewWeak.get() != null && mapListerner != null)
			mapListerner.onMapStatusChangeFinish(status);
	}
	@Override
	public void onMapStatusChangeStart(MapStatus status) {
		if(mapViewWeak.get() != null && mapListerner != null)
			mapListerner.onMapStatusChangeStart(status);
	}
	
	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		if(mapViewWeak.get() != null && mapListerner != null)
			mapListerner.onGetPoiDetailResult(result);
	}
	/**
	 * Indoor POI results are dropped and never reach the listener.
	 */
	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult result) {
		
	}
	@Override
	public void onGetPoiResult(PoiResult result) {
		if(mapViewWeak.get() != null && mapListerner != null)
			mapListerner.onGetPoiResult(result);
	}
	@Override
	public void onGetSuggestionResult(SuggestionResult result) {
		if(mapViewWeak.get() != null && mapListerner != null)
			mapListerner.onGetSuggestionResult(result);
	}
	/**
	 * Finds the clicked marker by identity among the recorded overlays to hand back its options.
	 * Untracked markers, an empty record or no listener return false.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if(mapViewWeak.get() != null && overlayManager != null && mapListerner != null){
			for(Map.Entry<OverlayOptions, Overlay> e : overlayManager.entrySet()){
				if(e.getValue() == marker)
					return mapListerner.onMarkerClick(marker, e.getKey());
			}
		}
		return false;
	}
	/**
	 * POI taps on the base map are not forwarded and return false.
	 */
	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}
	/**
	 * The reason variant is ignored; only the single-argument onMapStatusChangeStart is forwarded.
	 */
	@Override
	public void onMapStatusChangeStart(MapStatus status, int reason) {
	}
	
	/**
	 * Receives every forwarded event. The result callbacks also receive null when input was empty
	 * or a request could not be sent, and onReceiveLocation gets a null center when the fix had no
	 * valid coordinates.
	 */
	public interface OnMapListerner{
		public void onMapLoaded();
		public void onReceiveLocation(LatLng center, BDLocation bdLocation);
		public void onMapLongClick(LatLng latLng);
		public void onMapClick(LatLng latLng);
		public void onMapDoubleClick(LatLng latLng);
		public boolean onMarkerClick(Marker marker, OverlayOptions overlay);
		public void onGetGeoCodeResult(GeoCodeResult result);
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
		public void onMapStatusChange(MapStatus status);
		public void onMapStatusChangeFinish(MapStatus status);
		public void onMapStatusChangeStart(MapStatus status);
		public void onGetPoiDetailResult(PoiDetailResult result);
		public void onGetPoiResult(PoiResult result);
		public void onGetSuggestionResult(SuggestionResult result);
	}
	
	/**
	 * Gives empty bodies for every callback so a caller can override only the events it needs;
	 * onMarkerClick returns false.
	 */
	public static class SampleMapListerner implements OnMapListerner{
		
		@Override
		public void onMapLoaded() {
			
		}

		@Override
		public void onReceiveLocation(LatLng center, BDLocation bdLocation) {
			
		}

		@Override
		public void onMapLongClick(LatLng latLng) {
			
		}

		@Override
		public void onMapClick(LatLng latLng) {
			
		}

		@Override
		public void onMapDoubleClick(LatLng latLng) {
			
		}

		@Override
		public boolean onMarkerClick(Marker marker, OverlayOptions overlay) {
			return false;
		}

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			
		}

		@Override
		public void onMapStatusChange(MapStatus status) {
			
		}

		@Override
		public void onMapStatusChangeFinish(MapStatus status) {
			
		}

		@Override
		public void onMapStatusChangeStart(MapStatus status) {
			
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
			
		}

		@Override
		public void onGetPoiResult(PoiResult result) {
			
		}
		
		@Override
		public void onGetSuggestionResult(SuggestionResult result) {
			
		}
	}
}
