/*
 * Lets the user create or edit a geofence for one device on a map, then submits it to the server.
 * The fence and device arrive as intent extras. The fence center comes from a map tap, a keyword
 * place search or a chosen suggestion. Radius, valid days and alarm mode are set through popups
 * that write into the shared fenceData, and each change is redrawn as a marker and circle overlay.
 * Map, geocoding and search replies arrive asynchronously through MapManager callbacks. Reverse
 * and forward geocoding requests are tagged in FIFO lists so each reply is handled for the purpose
 * it was sent. Saving validates fenceData, wraps it in JSON and sends it over TCP.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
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
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.city.CityData;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * Implements the map listener so that MapManager's load, tap, status and search callbacks all
 * arrive here. fenceData is the one mutable model that the callbacks, the popups and the save path
 * read and write.
 */
public class FenceEditActivity extends BaseTitleActivity implements MapManager.OnMapListerner {
    MapView baiduMap;
    LinearLayout addressLayout;
    LinearLayout radiuButton;
    LinearLayout alarmButton;
    LinearLayout weekButton;
    TextView addressText;
    TextView radiuText;
    /**
     * 报警方式
     */
    TextView alarmText;
    /**
     * 有效期
     */
    TextView weekText;
    EditText nameText;
    Button saveButton;
    FenceRadiuPop fenceRadiuPop;
    FenceWeekPop fenceWeekPop;
    AlarmPop fenceAlarmPop;

    MapManager mapManager;
    FenceData fenceData;
    DeviceData deviceData;
    /**
     * FIFO of purposes for pending reverse geocode requests. Every ReverseGeoCoderSearch call is
     * preceded by adding one tag, and onGetReverseGeoCodeResult removes the head. Pairing
     * therefore relies on one tag per request and on replies returning in request order.
     */
    List<Integer> ReverseGeoCodeTask = new ArrayList<>();//记录反向地址解析的任务
    /**
     * Tag values only need to differ from each other within ReverseGeoCodeTask.
     */
    private final int R_GEO_CODE_SELECT_CENTER = 1;
    private final int R_GEO_CODE_CITY = 2;
    private final int R_GEO_CODE_ADDRESS = 3;
    /**
     * Same FIFO scheme for forward geocoding, currently used only after a city is picked in
     * ChangeCityActivity.
     */
    List<Integer> GeoCodeTask = new ArrayList<>();//记录定位切换城市的任务
    private final int GEO_CODE_CHANGE = 1;
    /**
     * 地点中心
     */
    LatLng centerLatLng;
    /**
     * Filled by the city reverse geocode or by a city change. searchCity uses it as the search
     * region and falls back to the keyword when it is empty.
     */
    String currentCity;

    TextView cityText;
    TextView changeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence_edit);
        Intent intent = getIntent();
        // A missing fence extra means a new fence. Elsewhere id 0 is treated as "new", which
        // chooses locating the user on map load and the add request type on save.
        fenceData = intent.getParcelableExtra("fence");
        if (fenceData == null) {
            fenceData = new FenceData();
        }
        deviceData = intent.getParcelableExtra("device");
        // The device is required before init: its type drives the alarm row, its imei goes into
        // the save request and its thumbnail is used on the marker. Returning here means no views
        // are bound.
        if (deviceData == null){
            showMessage("设备数据空");
            finish();
            return;
        }

        init();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 matches the requestPermissions call in onMapLoaded.
        if (requestCode == 0) {
            boolean result = PermissionUtils.permissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION, permissions, grantResults);
            if (result) {
                // Only a new fence is centered on the user's location; an edited fence keeps its
                // saved center.
                if (fenceData.id == 0) {
                    mapManager.locationCenter();
                }
            }
        }
    }

    /**
     * Set when the rationale dialog sends the user to app settings, so onResume can retry locating
     * once on return.
     */
    boolean goSet = false;

    @Override
    public void onResume() {
        super.onResume();
        baiduMap.onResume();
        if (goSet) {
            // Cleared before the check so later resumes do not re-center the map again.
            goSet = false;
            int permission = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                mapManager.locationCenter();//定位
            }
        }
    }

    @Override
    public void onPause() {
        baiduMap.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Both may be null when onCreate finished early because device data was missing, since
        // init never ran.
        if (baiduMap != null) {
            baiduMap.onDestroy();
        }
        if (mapManager != null) {
            mapManager.reset();
        }
        super.onDestroy();
    }

    /**
     * Binds the views and routes the clickable rows through mUnDoubleClickListener, whose ids are
     * dispatched in getUnDoubleClickListener. It also shapes the alarm row by device type and
     * wires the search box and suggestion list.
     */
    private void init() {
        baiduMap = findViewById(R.id.fence_map);
        mapManager = new MapManager(baiduMap);
        mapManager.SetMapListerner(this);

        addressLayout = findViewById(R.id.fence_address_layout);
        // These rows and labels live inside addressLayout and are looked up there.
        radiuButton = addressLayout.findViewById(R.id.fence_radiu_button);
        alarmButton = addressLayout.findViewById(R.id.fence_alarm_button);
        weekButton = addressLayout.findViewById(R.id.fence_week_button);
        addressText = addressLayout.findViewById(R.id.fence_address);
        nameText = addressLayout.findViewById(R.id.fence_name);
        radiuText = addressLayout.findViewById(R.id.fence_radiu);
        alarmText = addressLayout.findViewById(R.id.fence_alarm);
        weekText = addressLayout.findViewById(R.id.fence_week);
        saveButton = addressLayout.findViewById(R.id.fence_save);
        radiuButton.setOnClickListener(mUnDoubleClickListener);
        weekButton.setOnClickListener(mUnDoubleClickListener);
        saveButton.setOnClickListener(mUnDoubleClickListener);


        // Only device types 3 and 4 get the alarm row. For every other type it is hidden, and
        // clickSave skips alarm validation because it checks the row's visibility.
        switch (deviceData.type) {
            case 3:
            case 4://支持报警方式的设备
                alarmButton.setOnClickListener(mUnDoubleClickListener);
                setAlarmMode();
                break;
            default:
                alarmButton.setVisibility(View.GONE);
                break;
        }

        searchPanel = findViewById(R.id.fence_search_panel);
        searchEdit = findViewById(R.id.fence_search_edit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key runs the same search as the search button.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//搜索键
                    searchCity();
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the search box also hides and clears the suggestion list.
                if (s.length() == 0) {
                    CloseSearchList();
                }
            }
        });
        completeView = findViewById(R.id.complete_listview);
        completeView.setHasFixedSize(true);
        completeView.setLayoutManager(new LinearLayoutManager(this));
        strAdapter = new StringAdapter();
        completeView.setAdapter(strAdapter);
        completeView.setItemAnimator(new MDefaultItemAnimator());
        // Lets up to 20 holders of view type 0, the only type this adapter uses, be recycled.
        completeView.getRecycledViewPool().setMaxRecycledViews(0, 20);
        searchView = findViewById(R.id.fence_search_button);
        searchView.setOnClickListener(mUnDoubleClickListener);
        cityText = findViewById(R.id.fence_current_city);
        changeView = findViewById(R.id.fence_change_city);
        changeView.setOnClickListener(mUnDoubleClickListener);

        setday();
        // A new fence shows its default radius right away. For an edited fence, setCircle writes
        // this label once onMapLoaded calls setPoint.
        if (fenceData.id == 0) {
            radiuText.setText(String.format(Locale.getDefault(), "%d米", fenceData.radius));
        }
    }

    RecyclerView completeView = null;
    /**
     * Backing list for StringAdapter; null counts as empty. onGetPoiResult replaces it whenever a
     * search returns more than one place.
     */
    List<PoiInfo> poiInfos;
    StringAdapter strAdapter;

    /**
     * 关闭联想的表格
     */
    private void CloseSearchList() {
        if (completeView.getVisibility() != View.GONE) {//隐藏
            if (poiInfos != null) {
                poiInfos.clear();
                poiInfos = null;
            }
            strAdapter.notifyDataSetChanged();
            completeView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows each PoiInfo's name as one row; the count follows poiInfos.
     */
    private class StringAdapter extends RecyclerView.Adapter<StringHollder> {

        @Override
        public void onBindViewHolder(StringHollder hollder, int position) {
            hollder.str.setText(poiInfos.get(position).name);
        }

        @Override
        public int getItemCount() {
            return poiInfos == null ? 0 : poiInfos.size();
        }

        @Override
        public StringHollder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new StringHollder(LayoutInflater.from(FenceEditActivity.this).inflate(R.layout.item_complete_string, parent, false));
        }
    }

    /**
     * Each row handles its own tap by reading poiInfos at the holder's current layout position.
     */
    final class StringHollder extends RecyclerView.ViewHolder {
        TextView str;

        StringHollder(View itemView) {
            super(itemView);
            str = itemView.findViewById(R.id.item_string);
            str.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    PoiInfo poiInfo = poiInfos.get(getLayoutPosition());
                    // With coordinates, the place is applied at once. Without them, only its uid
                    // is known, so a detail lookup is sent with the loading indicator shown, and
                    // onGetPoiDetailResult finishes the job.
                    if (poiInfo.location != null) {
                        // With no address, addr is cleared now and filled later when the reverse
                        // geocode tagged ADDRESS returns. Until then the address label shows
                        // nothing.
                        if (TextUtils.isEmpty(poiInfo.address)) {//地址为空，反向解析
                            ReverseGeoCodeTask.add(R_GEO_CODE_ADDRESS);
                            mapManager.ReverseGeoCoderSearch(poiInfo.location);
                            fenceData.addr = null;
                        } else {
                            fenceData.addr = poiInfo.address;
                        }
                        fenceData.lat = poiInfo.location.latitude;
                        fenceData.lon = poiInfo.location.longitude;
                        mapManager.setMapCenter(poiInfo.location);
                        setPoint();
                    } else {
                        showLoad();
                        mapManager.searchPoiDetail(poiInfo.uid);
                    }
                    // The list closes in both branches, which also discards the results.
                    CloseSearchList();
                }
            });
        }
    }

    EditText searchEdit;//搜索端
    ImageView searchView;
    LinearLayout searchPanel;

    /**
     * 设置地标
     */
    private void setPoint() {
        addressText.setText(fenceData.addr);
        LatLng point = new LatLng(fenceData.lat, fenceData.lon);
        if (ooPoint == null) {
            ooPoint = new MarkerOptions().position(point).zIndex(9);//点
            final View markerView = View.inflate(this, R.layout.view_map_marker, null);
            final CircleImageView avatar = markerView.findViewById(R.id.map_marker_avatar);
            if (TextUtils.isEmpty(deviceData.img_thumbnail)) {
                avatar.setImageResource(R.drawable.defaulthead);
            } else {
                Bitmap bitmap = FileCacheForImage.getInstance(this).getBitmap(deviceData.img_thumbnail);
                if (bitmap == null) {
                    final Drawable drawable = getResources().getDrawable(R.drawable.defaulthead);
                    avatar.setImageDrawable(drawable);
                    FileCacheForImage.DownloadImage(deviceData.img_thumbnail, avatar, new FileCacheForImage.ImageCacheListener() {
                        @Override
                        public void onStarted(View v, String url) {
                        }

                        @Override
                        public void onCompleted(View v, Bitmap bitmap, String url, String localPath) {
                            avatar.setImageBitmap(bitmap);
                            // The icon is a snapshot taken from markerView, so it is rebuilt and
                            // overlays are refreshed after the avatar changes, on both success and
                            // failure.
                            ooPoint.icon(BitmapDescriptorFactory.fromView(markerView));
                            mapManager.updateOverlay();
                        }

                        @Override
                        public void onFailed(View v, String imageUri) {
                            avatar.setImageDrawable(drawable);
                            ooPoint.icon(BitmapDescriptorFactory.fromView(markerView));
                            mapManager.updateOverlay();
                        }
                    });
                } else {
                    avatar.setImageBitmap(bitmap);
                }
            }
            ooPoint.icon(BitmapDescriptorFactory.fromView(markerView));
            mapManager.addOverlay(ooPoint);
        } else {
            // Later calls only move the existing marker options and ask the manager to redraw; the
            // avatar is not reloaded.
            ooPoint.position(point);
            mapManager.updateOverlay();
        }
        // The circle always follows the marker's coordinates, and setCircle also refreshes the
        // radius label.
        setCircle();
    }

    CircleOptions ooCircle;
    MarkerOptions ooPoint;

    private void setCircle() {//围栏范围
        LatLng point = new LatLng(fenceData.lat, fenceData.lon);
        if (ooCircle == null) {
            // Semi-transparent red fill with a 1-pixel solid red border, centered on the fence
            // with its radius in meters.
            ooCircle = new CircleOptions().fillColor(0x4dff0000)
                    .center(point).radius(fenceData.radius)
                    .stroke(new Stroke(1, 0xFFff0000));
            mapManager.addOverlay(ooCircle);
        } else {
            ooCircle.center(point).radius(fenceData.radius);
            mapManager.updateOverlay();
        }
        // For example, radius 500 yields the label "500米".
        radiuText.setText(String.format(Locale.getDefault(), "%d米", fenceData.radius));
    }

    private void setday() {
        weekText.setText(getWeekString(fenceData.day));
    }

    /**
     * 根据有效期字符串生成有效期描述
     */
    private String getWeekString(String day) {
        if (TextUtils.isEmpty(day)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (day.contains("1")) {
            sb.append("周一");
        }
        if (day.contains("2")) {
            // The first day appended gets no separator; each later one is prefixed with a
            // full-width comma.
            if (TextUtils.isEmpty(sb)) {
                sb.append("周二");
            } else {
                sb.append("，周二");
            }
        }
        if (day.contains("3")) {
            if (TextUtils.isEmpty(sb)) {
                sb.append("周三");
            } else {
                sb.append("，周三");
            }
        }
        if (day.contains("4")) {
            if (TextUtils.isEmpty(sb)) {
                sb.append("周四");
            } else {
                sb.append("，周四");
            }
        }
        if (day.contains("5")) {
            if (TextUtils.isEmpty(sb)) {
                sb.append("周五");
            } else {
                sb.append("，周五");
            }
        }
        if (day.contains("6")) {
            if (TextUtils.isEmpty(sb)) {
                sb.append("周六");
            } else {
                sb.append("，周六");
            }
        }
        if (day.contains("7")) {
            if (TextUtils.isEmpty(sb)) {
                sb.append("周日");
            } else {
                sb.append("，周日");
            }
        }
        // Exact joined texts become short names: all seven days give "每天", "12345" gives "工作日" and
        // "67" gives "周末". For example, "123456" matches none of them and is returned as the list.
        switch (sb.toString()) {
            case "周一，周二，周三，周四，周五，周六，周日":
                return "每天";
            case "周一，周二，周三，周四，周五":
                return "工作日";
            case "周六，周日":
                return "周末";
            default:
                return sb.toString();
        }
    }

    /**
     * 设置报警方式
     */
    private void setAlarmMode() {
        switch (fenceData.alarm_mode) {
            case 0:
                alarmText.setText("不报警");
                break;
            case 1:
                alarmText.setText("进入报警");
                break;
            case 2:
                alarmText.setText("离开报警");
                break;
            case 3:
                alarmText.setText("进入报警、离开报警");
                break;
            default:
                alarmText.setText(null);
                break;
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("围栏设置");
        setDefaultBack();
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.search_icon);
        setTitleRight(imageView);
    }

    @Override
    public void onClickRight() {
        if (searchPanel.getVisibility() == View.VISIBLE) {
            if (searchEdit.hasFocus()) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null) {
                    manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
            }
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.search_icon);
            setTitleRight(imageView);
            searchPanel.setVisibility(View.GONE);
        } else {
            setTitleRight("取消");
            searchPanel.setVisibility(View.VISIBLE);
            searchEdit.setText("");
            cityText.setText("当前城市：");
            if (centerLatLng != null) {//获取当前地图的中心点
                ReverseGeoCodeTask.add(R_GEO_CODE_CITY);
                mapManager.ReverseGeoCoderSearch(centerLatLng);
            }
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Dispatches clicks by view id. Each popup is created on first use and reused. Its
        // callback writes into fenceData and then refreshes the matching label.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.fence_radiu_button:
                        // A latitude or longitude of 1000 is treated as "no center chosen yet".
                        // The radius is refused then because setCircle would draw at those
                        // coordinates.
                        if (fenceData.lat == 1000 || fenceData.lon == 1000) {
                            showMessage("请先设置围栏中心");
                            return;
                        }
                        if (fenceRadiuPop == null) {
                            fenceRadiuPop = new FenceRadiuPop(FenceEditActivity.this, new FenceRadiuPop.radiuListerner() {
                                @Override
                                public void radiu(int meter) {
                                    fenceData.radius = meter;
                                    setCircle();//更新显示
                                }
                            });
                        }
                        fenceRadiuPop.show(FenceEditActivity.this, fenceData.radius);
                        break;
                    case R.id.fence_week_button:
                        if (fenceWeekPop == null) {
                            fenceWeekPop = new FenceWeekPop(FenceEditActivity.this, new FenceWeekPop.weekListerner() {
                                @Override
                                public void day(String day) {
                                    fenceData.day = day;
                                    setday();
                                }
                            });
                        }
                        fenceWeekPop.show(FenceEditActivity.this, fenceData.day);
                        break;
                    case R.id.fence_alarm_button:
                        if (fenceAlarmPop == null) {
                            fenceAlarmPop = new AlarmPop(FenceEditActivity.this, new AlarmPop.alarmListerner() {
                                @Override
                                public void confirm(int alarmmode) {
                                    fenceData.alarm_mode = alarmmode;
                                    setAlarmMode();
                                }
                            });
                        }
                        // The last argument is true only for device type 4.
                        fenceAlarmPop.show(FenceEditActivity.this, fenceData.alarm_mode, deviceData.type == 4);
                        break;
                    case R.id.fence_save:
                        clickSave();
                        break;
                    case R.id.fence_search_button://搜索
                        searchCity();
                        break;
                    case R.id.fence_change_city://切换城市定位
                        CloseSearchList();
                        Intent cityIntent = new Intent(FenceEditActivity.this, ChangeCityActivity.class);
                        cityIntent.putExtra("city", currentCity);
                        // Request code 11 is matched in onActivityResult.
                        startActivityForResult(cityIntent, 11);
                        break;
                }
            }
        };
    }

    /**
     * 搜索城市的位置
     */
    private boolean searchCity() {
        String key = searchEdit.getText().toString();
        if (TextUtils.isEmpty(key)) {
            showMessage("请输入关键字");
            return false;
        }
        String city = currentCity;
        if (TextUtils.isEmpty(city)) {
            city = key;
        }
        showLoad();
        mapManager.searchInCity(city, key);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed city pick is handled. Its name is geocoded with a CHANGE tag, and
        // onGetGeoCodeResult moves the map.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 11://城市切换返回
                    if (data != null) {
                        CityData cityData = data.getParcelableExtra("city");
                        if (cityData != null) {
                            GeoCodeTask.add(GEO_CODE_CHANGE);
                            mapManager.GeoCoderSearchCity(cityData.name);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 震动一下
     */
    private void Vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(100);
        }
    }

    /**
     * Checks in order: the center is set, the trimmed name is non-empty, the alarm mode is valid
     * when the row is shown, and days are chosen. The first failure shows a message and stops
     * before saving.
     */
    private void clickSave() {
        if (fenceData.lat == 1000 || fenceData.lon == 1000) {
            showMessage("请先设置围栏中心");
            return;
        }
        fenceData.name = nameText.getText().toString().trim();
        if (TextUtils.isEmpty(fenceData.name)) {
            showMessage("请输入围栏名称");
            return;
        }
        if (alarmButton.getVisibility() == View.VISIBLE) {
            switch (fenceData.alarm_mode) {
                case 0:
                    // Type 4 devices must pick a real alarm mode; type 3 may keep 0, meaning no
                    // alarm.
                    if (deviceData.type == 4) {
                        showMessage("请选择报警方式");
                        return;
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    break;
                default:
                    showMessage("请选择报警方式");
                    return;
            }
        }
        if (TextUtils.isEmpty(fenceData.day)) {
            showMessage("请选择有效期");
            return;
        }
        SaveFence();
    }

    /**
     * 保存围栏
     */
    private void SaveFence() {
        try {
            JSONObject fenceJson = new JSONObject();
            fenceJson.put("id", fenceData.id);
            fenceJson.put("imei", deviceData.imei);
            //围栏名称，地址，经度，纬度，半径，是否启用，周一二等，报警方式
            fenceJson.put("name", fenceData.name);
            fenceJson.put("addr", fenceData.addr);
            fenceJson.put("lat", fenceData.lat);
            // The server key is "lng" although the model field is lon.
            fenceJson.put("lng", fenceData.lon);
            fenceJson.put("radius", fenceData.radius);
            fenceJson.put("alarm", fenceData.alarm);
            fenceJson.put("day", fenceData.day);
            fenceJson.put("alarm_mode", fenceData.alarm_mode);
            JSONObject objectJson = new JSONObject();
            if (fenceData.id == 0) {
                objectJson.put("type", 0);
            } else {
                objectJson.put("type", 1);
            }
            objectJson.put("mt_fence", fenceJson);
            showLoad();
            mHostInterface.startTcp(FenceEditActivity.this,
                    7,
                    30,
                    objectJson.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult tcpResult) {
                            // The loading indicator is dismissed first so that every outcome below
                            // clears it.
                            dismissLoad();
                            if (tcpResult.isSuccessed()) {
                                try {
                                    JSONObject resultJson = new JSONObject(tcpResult.getContent());
                                    int res = resultJson.optInt("res");
                                    int type = resultJson.optInt("type");//0为添加，1为修改
                                    if (type == 0) {
                                        if (res > 0) {
                                            showMessage("添加成功");
                                            setResult(Activity.RESULT_OK, null);
                                            finish();
                                        } else {
                                            showMessage("围栏添加失败");
                                        }
                                    } else if (type == 1) {
                                        if (res > 0) {
                                            showMessage("修改成功");
                                            setResult(Activity.RESULT_OK, null);
                                            finish();
                                        } else {
                                            showMessage("围栏修改失败");
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showMessage(tcpResult.getContent());
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapLoaded() {
        if (fenceData.id == 0) {
            int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permission == PackageManager.PERMISSION_GRANTED) {//不需要询问权限了，获取定位
                mapManager.locationCenter();//定位
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    CommonDialog.Build(this).setMessage("开启定位权限可以更快的帮您在地图中找到当前位置！")
                            .setConfirm("去设置", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goSet = true;
                                    PermissionUtils.startAppSetting(FenceEditActivity.this);
                                }
                            })
                            .showconfirm();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                }
            }
        } else {
            mapManager.setMapCenter(new LatLng(fenceData.lat, fenceData.lon));
            setPoint();
            nameText.setText(fenceData.name);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        ReverseGeoCodeTask.add(R_GEO_CODE_SELECT_CENTER);
        mapManager.ReverseGeoCoderSearch(latLng);
    }

    @Override
    public void onMapDoubleClick(LatLng latLng) {

    }

    @Override
    public void onMapLongClick(LatLng latLng) {

    }

    @Override
    public void onReceiveLocation(LatLng latLng, BDLocation location) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Records the center once a pan or zoom ends, for the city lookup in onClickRight.
        centerLatLng = mapStatus.target;
    }

    @Override
    public boolean onMarkerClick(Marker marker, OverlayOptions overlayOptions) {
        return false;
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {//坐标解析
        if (ReverseGeoCodeTask.isEmpty()) {
            return;
        }
        int task = ReverseGeoCodeTask.get(0);
        ReverseGeoCodeTask.remove(0);
        switch (task) {
            case R_GEO_CODE_SELECT_CENTER://手动定义围栏
                // Vibrates whether or not the location could be resolved.
                Vibrate();
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    fenceData.addr = result.getAddress();
                    fenceData.lat = result.getLocation().latitude;
                    fenceData.lon = result.getLocation().longitude;
                    setPoint();
                } else {
                    showMessage("抱歉，未能确定位置");
                }
                break;
            case R_GEO_CODE_CITY:
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    // Sets the city used to scope later keyword searches.
                    currentCity = result.getAddressDetail().city;
                    cityText.setText(new StringBuilder("当前城市：").append(currentCity));
                } else {
                    cityText.setText("当前城市：无法确认");
                }
                break;
            case R_GEO_CODE_ADDRESS:
                // On failure the address stays null, and the marker remains at the coordinates
                // already set.
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    fenceData.addr = result.getAddress();
                    fenceData.lat = result.getLocation().latitude;
                    fenceData.lon = result.getLocation().longitude;
                    setPoint();
                }
                break;
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {//地理解析编码
        if (GeoCodeTask.isEmpty()) {
            return;
        }
        int task = GeoCodeTask.get(0);
        GeoCodeTask.remove(0);
        if (task == GEO_CODE_CHANGE) {
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                LatLng location = result.getLocation();
                mapManager.setMapCenter(location, 12);
                currentCity = result.getAddress();
                cityText.setText(new StringBuilder("当前城市：").append(result.getAddress()));
            } else {
                showMessage("地区切换失败");
            }
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        dismissLoad();
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            if (TextUtils.isEmpty(result.getAddress())) {
                ReverseGeoCodeTask.add(R_GEO_CODE_ADDRESS);
                mapManager.ReverseGeoCoderSearch(result.getLocation());
                fenceData.addr = null;
            } else {
                fenceData.addr = result.getAddress();
            }
            fenceData.lat = result.getLocation().latitude;
            fenceData.lon = result.getLocation().longitude;
            mapManager.setMapCenter(result.getLocation());
            setPoint();
        } else {
            showMessage("无法确定位置");
        }
    }

    @Override
    public void onGetPoiResult(PoiResult result) {//关键字搜索
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> poiInfoList = result.getAllPoi();
            if (poiInfoList != null) {
                int size = poiInfoList.size();
                if (size == 0) {
                    dismissLoad();
                    showMessage("没有搜索结果");
                } else if (size == 1) {//只有1个
                    if (poiInfoList.get(0).location == null) {
                        mapManager.searchPoiDetail(poiInfoList.get(0).uid);
                    } else {
                        dismissLoad();
                        if (TextUtils.isEmpty(poiInfoList.get(0).address)) {
                            fenceData.addr = null;
                            ReverseGeoCodeTask.add(R_GEO_CODE_ADDRESS);
                            mapManager.ReverseGeoCoderSearch(poiInfoList.get(0).location);
                        } else {
                            fenceData.addr = poiInfoList.get(0).address;
                        }
                        fenceData.lat = poiInfoList.get(0).location.latitude;
                        fenceData.lon = poiInfoList.get(0).location.longitude;
                        mapManager.setMapCenter(poiInfoList.get(0).location);
                        setPoint();
                    }

                } else {
                    dismissLoad();
                    if (completeView.getVisibility() != View.VISIBLE) {
                        completeView.setVisibility(View.VISIBLE);
                    }
                    // The adapter now reads the search result's own list, which CloseSearchList
                    // later clears.
                    poiInfos = poiInfoList;
                    strAdapter.notifyDataSetChanged();
                }
            } else {
                dismissLoad();
                showMessage("没有搜索结果");
            }
        } else {
            dismissLoad();
            showMessage("没有搜索结果");
        }
    }
}
