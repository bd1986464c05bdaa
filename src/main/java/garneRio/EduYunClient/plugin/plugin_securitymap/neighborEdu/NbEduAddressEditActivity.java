/*
 * Lets the user pick a point and an address and returns both to the caller. The search box, the
 * location field and the map are filled in three ways: a POI search as the user types; reverse
 * geocoding of a long-pressed point, the own position or the map centre after a pan; and a tapped
 * search result. The edit flag stops one programmatic setText from starting a search, and moveMap
 * stops one programmatic map move from starting a reverse geocode. Reverse geocode results are
 * paired with their requests through a first-in, first-out queue of request kinds.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.sug.SuggestionResult;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.intent_data.IntentData_Edu_NbEduAddressEditActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class NbEduAddressEditActivity extends BaseTitleActivity implements NbEduMapManager.OnMapListerner {

    /**
     * Request kinds stored in ReverseGeoCodeTask; each one selects how onGetReverseGeoCodeResult
     * applies a result.
     */
    private static final int R_GEO_CODE_LONGCLICK = 1;
    private static final int R_GEO_CODE_CITY = 2;
    private static final int R_GEO_CODE_ADDRESS = 3;
    /**
     * Pending reverse geocode requests, oldest first. Each request adds its kind before calling
     * ReverseGeoCoderSearch, and each result removes the head, so pairing holds only if results
     * arrive in request order. A result that arrives while the queue is empty is dropped.
     */
    List<Integer> ReverseGeoCodeTask = new ArrayList<>();
    /**
     * City passed to every POI search started from the search box; nothing shown here changes it.
     */
    String city = "成都";
    private NbEduMapManager mMapManager;
    private MapView mMapview;
    private EditText searchEdit;
    private ImageView myLocation;

    RecyclerView mListView;
    AddressAdapter addressAdapter;
    List<PoiInfo> poiInfos = new ArrayList<>();

    /**
     * When false, the next non-empty text change only sets it back to true instead of searching,
     * so set it to false right before a programmatic setText.
     */
    boolean edit = false;
    /**
     * When false, the next finished map move only sets it back to true instead of reverse
     * geocoding the centre, so set it to false right before a programmatic setMapCenter.
     */
    boolean moveMap = false;
    private String address;
    /**
     * Point returned by the finish button. Every text change sets it to null, so code that writes
     * the box must assign it after setText.
     */
    private LatLng location;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent data is read first and the views are built before initMap, because initMap reads
        // location and address and writes into searchEdit.
        getIntentData();
        setContentView(R.layout.activity_neighboredu_map_addr);
        initView();
        initMap();
    }

    /**
     * 获取请求权限结果
     *
     * @param requestCode  The request code passed in
     *                     {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the one passed to requestPermissions in initMap.
        switch (requestCode) {
            case 1:
                if (PermissionUtils.permissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, permissions, grantResults))
                    mMapManager.locationCenter();
                else
                    showMessage("无法取到当前位置，请打开定位权限");
                break;
        }
    }

    private void getIntentData() {
        IntentData_Edu_NbEduAddressEditActivity data = (IntentData_Edu_NbEduAddressEditActivity) getIntent().getExtras().getSerializable("IntentData");
        if (data != null) {
            // A zero latitude or longitude counts as no point: lat 30.6 with lng 0 leaves location
            // null, and initMap then locates the user instead.
            if (data.lat != 0 && data.lng != 0)
                location = new LatLng(data.lat, data.lng);
            address = data.address;
        }
    }

    private void initView() {
        mMapview = findViewById(R.id.neiboredu_mapview_addr_edit);
        searchEdit = findViewById(R.id.neighboredu_map_addr_editext);
        mListView = findViewById(R.id.neiboredu_mapview_addr_listview);
        mListView.setHasFixedSize(true);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        addressAdapter = new AddressAdapter();
        mListView.setAdapter(addressAdapter);
        mListView.setItemAnimator(new DefaultItemAnimator());

        findViewById(R.id.neighboredu_map_addr_clear).setOnClickListener(mUnDoubleClickListener);

        myLocation = (ImageView) findViewById(R.id.neighboredu_map_addr_mylocation);
        myLocation.setOnClickListener(mUnDoubleClickListener);

        searchEdit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Any typed or programmatic change drops the chosen point until a geocode result
                // or a list tap sets it again.
                location = null;
                // An empty box returns before edit is re-armed. The clear button re-arms edit
                // itself, so the first typed character starts the search.
                if (editable.length() <= 0) {
                    return;
                }
                if (edit) {
                    mListView.setVisibility(View.VISIBLE);
                    mMapManager.searchInCity(city, editable.toString());
                } else {
                    edit = true;
                }
            }
        });
    }

    private void initMap() {
        mMapManager = new NbEduMapManager(mMapview, this);
        mMapManager.SetMapListerner(this);
        // With a preset point and address the map only shows them. Otherwise the own position is
        // located, and moveMap is armed so the first finished map move is reverse geocoded.
        if (location != null && !TextUtils.isEmpty(address)) {
            // The setText below triggers the watcher, which nulls location, so the point is saved
            // here and restored afterwards.
            LatLng now_point = location;
            edit = false;//不启动查询
            moveMap = false;//不启动坐标转换
            mMapManager.setMapCenter(location);//移动地图
            searchEdit.setText(address);//填入内容
            location = now_point;//恢复被输入监听清空的坐标
        } else {
            moveMap = true;//移动地图进行地址转换
            // Before Android 6.0 the permission is granted at install, so only newer versions ask
            // at run time; the answer arrives in onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED)
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                else mMapManager.locationCenter();
            } else mMapManager.locationCenter();
        }
    }

    /**
     * Hides the result list and empties it. poiInfos is the same list object the adapter holds, so
     * clearing it needs notifyDataSetChanged.
     */
    private void CloseSearchList() {
        if (mListView.getVisibility() != View.GONE) {
            if (poiInfos.size() != 0) {
                poiInfos.clear();
                addressAdapter.notifyDataSetChanged();
            }
            mListView.setVisibility(View.GONE);
        }
    }

    private void Vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null)
            vibrator.vibrate(100);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapview.onResume();
    }

    @Override
    public void onPause() {
        mMapview.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The manager is reset before the map view it was built on is destroyed.
        mMapManager.reset();
        mMapview.onDestroy();
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("附近");
        setDefaultBack();
        setTitleRight("完成");
    }

    @Override
    public void onClickRight() {
        // location is null after the user types without picking a result, or when no lookup has
        // succeeded since.
        if (location == null) {
            showMessage("无法确定该地址");
        } else {
            Intent i = new Intent();
            i.putExtra("latitude", location.latitude);
            i.putExtra("longitude", location.longitude);
            // Because any edit nulls location, the text sent here has not changed since location
            // was last set.
            i.putExtra("address", searchEdit.getText().toString());
            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.neighboredu_map_addr_clear:
                        edit = false;
                        searchEdit.setText("");
                        edit = true;
                        CloseSearchList();
                        break;
                    case R.id.neighboredu_map_addr_mylocation:
                        // Arms moveMap so that the move to the own position ends in a reverse
                        // geocode of the new centre.
                        moveMap = true;
                        mMapManager.setMapCenterToMyLocation();
                        break;
                }
            }
        };
    }

    @Override
    public void onReceiveLocation(LatLng myLocation, BDLocation MyBDLocation) {
        if (myLocation!=null) {
            // The kind is queued before the request so that the result finds it at the head.
            ReverseGeoCodeTask.add(R_GEO_CODE_CITY);
            mMapManager.ReverseGeoCoderSearch(myLocation);
        }else
            showMessage("位置获取失败");
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {

    }

    @Override
    public void onGetPoiResult(PoiResult results) {
        if (results == null || results.getAllPoi() == null) {
            return;
        }
        // Results replace the previous list; null entries are skipped.
        poiInfos.clear();
        for (PoiInfo info : results.getAllPoi()) {
            if (info != null) { //获取poi信息并显示
                poiInfos.add(info);
            }
        }
        // The adapter gets the same list object, which CloseSearchList later clears in place.
        addressAdapter.setInfoList(poiInfos);
        addressAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult detailResult) {

    }

    @Override
    public boolean onMarkerClick(Marker marker, OverlayOptions overlayOptions) {
        return false;
    }

    @Override
    public void onMapDoubleClick(LatLng point) {
    }

    @Override
    public void onMapClick(LatLng point) {
    }

    @Override
    public void onMapLongClick(LatLng point) {
        ReverseGeoCodeTask.add(R_GEO_CODE_LONGCLICK);
        mMapManager.ReverseGeoCoderSearch(point);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        if (result == null) {
            showMessage("无法确定该地址");
        } else {
            // moveMap is cleared so that centring on the geocoded point does not reverse geocode
            // it again.
            moveMap = false;
            location = result.getLocation();
            mMapManager.setMapCenter(location);
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Takes the oldest queued kind; if the queue is empty, the result is ignored.
        if (!ReverseGeoCodeTask.isEmpty()) {
            int now_task = ReverseGeoCodeTask.get(0);
            ReverseGeoCodeTask.remove(0);
            switch (now_task) {
                case R_GEO_CODE_LONGCLICK:
                    // Feedback is given for every long press, whether or not the lookup succeeds.
                    Vibrate();//震动反馈
                    if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR && !TextUtils.isEmpty(result.getAddress())) {
                        // Both flags are cleared so that writing the address does not search and
                        // centring the map does not look the point up again. location is set after
                        // setText because the watcher nulls it.
                        edit = false;
                        moveMap = false;
                        searchEdit.setText(result.getAddress());//输入框内容改为地址
                        location = result.getLocation();//按钮将获得该经纬度
                        mMapManager.setMapCenter(location);//地图移至该位置
                    } else showMessage("未能确定位置");
                    break;
                case R_GEO_CODE_CITY:
                    // Like a long press, but the map is left where it is and moveMap is not
                    // touched; edit is cleared so the address does not start a search.
                    if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR && !TextUtils.isEmpty(result.getAddress())) {
                        edit = false;
                        searchEdit.setText(result.getAddress());//输入框内容地址
                        location = result.getLocation();
                    } else showMessage("未能确定位置");
                    break;
                case R_GEO_CODE_ADDRESS:
                    if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                        location = result.getLocation();
                        mMapManager.setMapCenter(location);
                        moveMap = false;
                    }
                    break;
            }
        }
    }

    @Override
    public void onMapLoaded() {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Example: a list tap clears moveMap and centres the map. This call then only re-arms
        // moveMap, and the user's next pan geocodes the new centre and rewrites the box and
        // location.
        if (moveMap) {
            ReverseGeoCodeTask.add(R_GEO_CODE_CITY);
            mMapManager.ReverseGeoCoderSearch(mMapManager.getCenterScreenLL());
        } else
            moveMap = true;
    }


    /**
     * Shows the POI results. It reads the list object handed in by setInfoList, so changes to
     * poiInfos appear after a notify.
     */
    final class AddressAdapter extends RecyclerView.Adapter<AddressHollder> {
        List<PoiInfo> addresslist;

        public void setInfoList(List<PoiInfo> list) {
            addresslist = list;
        }

        @Override
        public int getItemCount() {
            return addresslist == null ? 0 : addresslist.size();
        }

        @Override
        public void onBindViewHolder(AddressHollder holder, int position) {
            // With three rows, only position 2 is last: it shows the divider, and the others show
            // padding.
            boolean islast = (position + 1) == getItemCount();
            holder.initHolder(addresslist.get(position), islast);
        }

        @Override
        public AddressHollder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AddressHollder(LayoutInflater.from(NbEduAddressEditActivity.this).inflate(R.layout.item_class_address_list, parent, false));
        }
    }

    final class AddressHollder extends RecyclerView.ViewHolder {
        private View divider;
        private View padding;
        private TextView address;
        private String addr;
        private LatLng _location;

        AddressHollder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.class_setting_address_divider);
            padding = itemView.findViewById(R.id.class_setting_address_padding);
            address = (TextView) itemView.findViewById(R.id.class_setting_address_item_text);

            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    // Same order as a long press: flags cleared, text written, then location,
                    // since the watcher would null a location set earlier.
                    edit = false;//不启动查询
                    moveMap = false;//不启动坐标转换
                    searchEdit.setText(addr);//填入内容
                    location = _location;//按钮将获得该经纬度
                    mMapManager.setMapCenter(location);//地图移至该位置
                    CloseSearchList();
                }
            });
        }

        /**
         * Stores the POI name and point for the click handler, because the holder is reused for
         * other rows.
         */
        public void initHolder(PoiInfo Info, boolean islast) {
            addr = Info.name;
            _location = Info.location;
            if (islast) {
                divider.setVisibility(View.VISIBLE);
                padding.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.GONE);
                padding.setVisibility(View.VISIBLE);
            }
            address.setText(addr);
        }
    }
}
