/*
 * Shows the positions of the user's linked child devices on a Baidu map beside the user's own
 * location, and offers per-device actions such as calling, voice chat, footprint history,
 * panorama, remote monitoring and ringing the device. On start, and every 30 seconds while
 * resumed, it requests the care list (main command 15, sub 8) and keeps the entries that have an
 * IMEI. It then requests one device's position (15, 1); both replies come back through
 * no_read_listener and are dispatched by command. Position replies are merged into studentsPoints
 * and turned into avatar markers, and they decide the selected device, the map center, the info
 * window and the visible button panel. Boolean flags shared by the location callback, the reply
 * handler and the click handlers make centering and zooming happen only once per refresh cycle.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceListActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.util.ScanUtil;
import garneRio.EduYunClient.plugin.plugin_securitymap.Panorama.PanoramaActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.beans.ListMarkers;
import garneRio.EduYunClient.plugin.plugin_securitymap.beans.ParentCarePersonInfo;
import garneRio.EduYunClient.plugin.plugin_securitymap.beans.StudentsPoint;
import garneRio.EduYunClient.plugin.plugin_securitymap.dbutil.EduYunMapPoint;
import garneRio.EduYunClient.plugin.plugin_securitymap.footprint.SelectTimeActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.utils.BaiduMapUtil;
import garneRio.EduYunClient.plugin.plugin_securitymap.utils.MapLocationUtil;
import garneRio.EduYunClient.plugin.plugin_securitymap.utils.MapOverlayManager;
import garneRio.EduYunClient.plugin.plugin_securitymap.view.RadarView;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.intent_data.ActivityWatchChatIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * The activity is also the map's marker-click and map-click listener; both are registered in
 * initView.
 */
public class MapActivity extends BaseTitleActivity implements BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener {
    /**
     * Request code for DeviceListActivity; onActivityResult reacts only to this code together with
     * RESULT_OK.
     */
    private static final int CHANGE_DEVICE = 100;
    private BaiduMap mBaiduMap;
    private MapView security_mapview;
    private LinearLayout map_btns_watch_panel, map_btns_watch, map_btns_T7, map_btns_yunban, map_btns_Gring;

    private LinearLayout map_btns_watch_more;
    private LinearLayout map_badge_btns;
    private RelativeLayout map_badge_btn_location;
    private RelativeLayout map_badge_btn_voice;
    private RelativeLayout map_badge_btn_call;
    private RelativeLayout map_badge_btn_guard;
    private RelativeLayout map_btn_location_watch;
    private RelativeLayout map_btn_footprint_watch;
    private RelativeLayout map_btn_sendvoice_watch;
    private RelativeLayout map_btn_call_watch;
    private RelativeLayout map_btn_guard_watch;
    private RelativeLayout map_btn_find_watch;
    private RelativeLayout map_btn_realmap_watch;
    private RelativeLayout map_btn_more;
    private ImageView more;
    private RelativeLayout map_btn_location_yunban;
    private RelativeLayout map_btn_footprint_yunban;
    private RelativeLayout map_btn_realmap_yunban;
    private RelativeLayout map_btn_location_T7;
    private RelativeLayout map_btn_footprint_T7;
    private RelativeLayout map_btn_call_T7;
    private RelativeLayout map_btn_realmap_T7;
    private LinearLayout map_btns_nodevice;
    private Button map_btn_scan;
    private Button map_btn_about;
    /**
     * Static and public, so it outlives this activity. setChildPoint sets it to the marker whose
     * coordinates equal the selected point, and refreshAll clears it.
     */
    public static Marker selectMarker;
    private InfoWindow mInfoWindow;
    private View infoView;

    private MapLocationUtil locationUtil;

    private LatLng myLocation;

    private LatLng centerLocation;

    private PopupWindow findwatchPop;

    private RadarView mRadarView;
    private RelativeLayout mPopLayout;

    /**
     * The device to show; its imei picks which care entry updatePosInfo queries. It is filled from
     * the launching intent, from the first care entry or from the device list, and set back to
     * null when that device has no usable point.
     */
    private ActivityMapIntentData data;
    private StudentsPoint selectStudentsPoint = null;
    private holderInfoWindow mholderInfoWindow;
    /**
     * Markers of the latest position reply, rebuilt by setChildPoint. Its size tells other code
     * whether any device had valid coordinates.
     */
    private ListMarkers childMarkers = new ListMarkers();
    /**
     * When true, the next position reply or location fix reopens the info window for the selected
     * point; it is cleared whenever the user hides the window.
     */
    private boolean needShowInfo = true;

    /**
     * Care entries with a nonempty imei, rebuilt by sortPersentCare. updatePosInfo may append one
     * extra entry for a device that is not in the server list.
     */
    private final List<ParentCarePersonInfo> parentCarePerson = new ArrayList<>();

    /**
     * Position where the info window was last shown; onMarkerClick compares it with the clicked
     * marker to toggle the window. It starts at (0,0), which no marker has, because points with
     * zero coordinates get no marker.
     */
    private LatLng infoLL = new LatLng(0, 0);

    /**
     * Set by initData so that onResume reloads the care list; nothing in this class sets it back
     * to false.
     */
    private boolean needRefresh = false;
    private boolean isFirstLocation = true; //是否是第一次定位到结果
    /**
     * Latest known point per device, merged across replies by _MDM_MAP_MSG. It stays null until
     * the first position reply arrives.
     */
    private List<StudentsPoint> studentsPoints;
    private boolean hasPosinfo = false; //是否有指定的设备

    private boolean firstMylocation = true; //我的地图中心变更后是否需要改变中心位置

    private boolean firstcenterlocation = true; //第一次的时候现在俯视的是否是我的还是孩子的

    private boolean isShowInfo = false;   //是否显示孩子的信息

    private boolean ispop = false;         // 点击更多按钮是否弹出pop布局
    /**
     * Main-thread handler, used only to post and cancel releaseInfowindowRun.
     */
    private Handler mMapHandler = new Handler();

    private boolean postTypeChange = false;  //定位模式切换时，为了防止点击地图引起的消失，所以改变模式时

    /**
     * Number of care entries with an imei, set by sortPersentCare. Zero shows the no-device panel
     * and makes the timer reload the care list instead of polling a position.
     */
    private int posCount = 0;

    /**
     * Position replies counted since the last updatePosInfo. A round is treated as complete once
     * a reply has been counted, since each round sends one request.
     */
    private int checkCount = 0;

    /**
     * Posted 1 s after each position reply; it ends the window during which onMapClick leaves the
     * info window alone after a positioning-type switch.
     */
    private Runnable releaseInfowindowRun = new Runnable() {
        @Override
        public void run() {
            postTypeChange = false;
        }
    };

    private int positionType = 1;//定位模式 ,0是基站 ,1是GPS

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runtime permission checks exist only from Android 6.0; below that level permissions are
        // granted at install, so no check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        }
        setContentView(R.layout.activity_map_device);
        // A device passed by the caller is preselected. data is filled before initData, so the
        // first updatePosInfo queries that imei instead of the first care entry.
        mDevice = getIntent().getParcelableExtra("device");
        if (mDevice != null) {
            data = new ActivityMapIntentData();
            data.imei = mDevice.imei;
            data.selectChild_uid = mDevice.bind_child_uid;
        }
        initView();
        initData();
    }

    private DeviceData mDevice;

    /**
     * Requests the permission only when it is denied; the answer arrives in
     * onRequestPermissionsResult with request code 1.
     */
    private void checkLocationPermission() {
        int result = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (result == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request in checkLocationPermission. On a grant, locating restarts and
        // initData resets the first-fix flags and reloads the care list. On a denial the activity
        // closes after showing the message.
        if (requestCode == 1) {
            if (PermissionUtils.permissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, permissions, grantResults)) {
                locationUtil.LocationStart();
                initData();
            } else {
                showMessage("请打开定位权限再使用安全定位");
                finish();
            }
        }
    }

    /**
     * Binds every button panel and routes all their clicks through the shared listener, then sets
     * up the map and starts locating. It must run before initData, because the reply handlers use
     * these views and locationUtil.
     */
    private void initView() {
        security_mapview = (MapView) findViewById(R.id.security_mapview);

        map_btns_watch_panel = (LinearLayout) findViewById(R.id.map_btns_watch_panel);
        map_btns_watch = (LinearLayout) findViewById(R.id.map_btns_watch);
        map_btns_watch_more = (LinearLayout) findViewById(R.id.map_btns_more_panel);
        map_badge_btns = (LinearLayout) findViewById(R.id.map_badge_btns_watch_panel);
        map_badge_btn_location = (RelativeLayout) findViewById(R.id.map_badge_btn_location);
        map_badge_btn_voice = (RelativeLayout) findViewById(R.id.map_badge_btn_voice_group);
        map_badge_btn_call = (RelativeLayout) findViewById(R.id.map_badge_btn_call);
        map_badge_btn_guard = (RelativeLayout) findViewById(R.id.map_badge_btn_footprint);

        map_btn_location_watch = (RelativeLayout) findViewById(R.id.map_btn_location_watch);
        map_btn_footprint_watch = (RelativeLayout) findViewById(R.id.map_btn_footprint_watch);
        map_btn_sendvoice_watch = (RelativeLayout) findViewById(R.id.map_btn_voice_watch);
        map_btn_call_watch = (RelativeLayout) findViewById(R.id.map_btn_call_watch);
        map_btn_guard_watch = (RelativeLayout) findViewById(R.id.map_btn_guard_watch);
        map_btn_find_watch = (RelativeLayout) findViewById(R.id.map_btn_find_watch);
        map_btn_realmap_watch = (RelativeLayout) findViewById(R.id.map_btn_realmap_watch);
        map_btn_more = (RelativeLayout) findViewById(R.id.map_btn_more);
        more = findViewById(R.id.map_btn_more_image);
        map_btn_location_watch.setOnClickListener(mUnDoubleClickListener);
        map_btn_footprint_watch.setOnClickListener(mUnDoubleClickListener);
        map_btn_sendvoice_watch.setOnClickListener(mUnDoubleClickListener);
        map_btn_call_watch.setOnClickListener(mUnDoubleClickListener);
        map_btn_guard_watch.setOnClickListener(mUnDoubleClickListener);
        map_btn_find_watch.setOnClickListener(mUnDoubleClickListener);
        map_btn_realmap_watch.setOnClickListener(mUnDoubleClickListener);
        map_btn_more.setOnClickListener(mUnDoubleClickListener);
        map_badge_btn_location.setOnClickListener(mUnDoubleClickListener);
        map_badge_btn_voice.setOnClickListener(mUnDoubleClickListener);
        map_badge_btn_call.setOnClickListener(mUnDoubleClickListener);
        map_badge_btn_guard.setOnClickListener(mUnDoubleClickListener);

        map_btns_yunban = (LinearLayout) findViewById(R.id.map_btns_yunban_panel);
        map_btn_location_yunban = (RelativeLayout) findViewById(R.id.map_btn_location_yunban);
        map_btn_footprint_yunban = (RelativeLayout) findViewById(R.id.map_btn_footprint_yunban);
        map_btn_realmap_yunban = (RelativeLayout) findViewById(R.id.map_btn_realmap_yunban);
        map_btn_location_yunban.setOnClickListener(mUnDoubleClickListener);
        map_btn_footprint_yunban.setOnClickListener(mUnDoubleClickListener);
        map_btn_realmap_yunban.setOnClickListener(mUnDoubleClickListener);

        map_btns_T7 = (LinearLayout) findViewById(R.id.map_btns_T7_panel);
        map_btn_location_T7 = (RelativeLayout) findViewById(R.id.map_btn_location_T7);
        map_btn_footprint_T7 = (RelativeLayout) findViewById(R.id.map_btn_footprint_T7);
        map_btn_call_T7 = (RelativeLayout) findViewById(R.id.map_btn_call_T7);
        map_btn_realmap_T7 = (RelativeLayout) findViewById(R.id.map_btn_realmap_T7);
        map_btn_location_T7.setOnClickListener(mUnDoubleClickListener);
        map_btn_footprint_T7.setOnClickListener(mUnDoubleClickListener);
        map_btn_call_T7.setOnClickListener(mUnDoubleClickListener);
        map_btn_realmap_T7.setOnClickListener(mUnDoubleClickListener);

        map_btns_nodevice = (LinearLayout) findViewById(R.id.map_btns_nodevice);
        map_btn_scan = (Button) findViewById(R.id.map_btn_scan);
        map_btn_about = (Button) findViewById(R.id.map_btn_about);
        map_btn_about.setOnClickListener(mUnDoubleClickListener);
        map_btn_scan.setOnClickListener(mUnDoubleClickListener);

        // The Gring panel is wired separately; its buttons are looked up only to attach listeners.
        initGringView();

        mBaiduMap = security_mapview.getMap();
        //设置缩放比例
        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15.0f).build());
        mBaiduMap.setMapStatus(msu);

        //隐藏缩放按钮
        security_mapview.showZoomControls(false);
        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        //设置点击监听
        mBaiduMap.setOnMarkerClickListener(this);
        mBaiduMap.setOnMapClickListener(this);
        //配置定位图层显示方式
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        mBaiduMap.setMyLocationConfiguration(config);

        locationUtil = new MapLocationUtil(this);
        // Fixes are forwarded to this activity's public onReceiveLocation. LocationStart runs here
        // even before a permission answer, and onRequestPermissionsResult calls it again after a
        // grant.
        locationUtil.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                MapActivity.this.onReceiveLocation(bdLocation);
            }
        });
        locationUtil.LocationStart();
    }

    private void initGringView() {
        map_btns_Gring = (LinearLayout) findViewById(R.id.map_btns_Gring_panel);
        findViewById(R.id.map_btn_call_Gring).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.map_btn_footprint_Gring).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.map_btn_Grouptalk_Gring).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.map_btns_location_Gring).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.map_btn_realmap_Gring).setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * Builds the popup once and reuses it. It fills the screen with a transparent background and
     * shows a searching radar until cancel is tapped. It is shown only from the ring confirmation
     * dialog, right after the ring request is sent.
     */
    private void showfindWatchPop() {
        if (null == findwatchPop) {
            findwatchPop = new PopupWindow(this);
            findwatchPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            findwatchPop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            findwatchPop.setBackgroundDrawable(new ColorDrawable(0x00000000));

            mPopLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.popwindow_map_find_watch, null);
            mRadarView = (RadarView) mPopLayout.findViewById(R.id.map_RadarView);
            mRadarView.setSearching(true);
            findwatchPop.setContentView(mPopLayout);
            findwatchPop.setFocusable(true);
            TextView cancel = mPopLayout.findViewById(R.id.map_find_watch_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (findwatchPop.isShowing()) {
                        findwatchPop.dismiss();
                    }
                }
            });
        }

        findwatchPop.showAtLocation((View) findViewById(R.id.map_top), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Clears the cached own position and resets the first-fix flags, so the next location fix and
     * position reply may center the map again. It then starts the care-list request that begins
     * the refresh chain.
     */
    private void initData() {
        myLocation = null;
        isFirstLocation = true;
        firstcenterlocation = true;
        firstMylocation = true;
        needRefresh = true;
        getCarePersonList();
    }

    // 控制外围操作栏的显示与隐藏
    private void changeControl(int code) {
        // Hides every panel first, so at most one panel is visible after each call. Codes are
        // terminal types from position replies: 3 shows the watch panel, 1, 6 and 8 share the T7
        // panel, and 5 and 99999 share the yunban panel. Any other code, such as 0 or the -1 used
        // when a request fails, shows the no-device panel.
        resetbtns();
        switch (code) {
            case 3:
                map_btns_watch_panel.setVisibility(View.VISIBLE);
                break;
            case 8:
                map_btns_T7.setVisibility(View.VISIBLE);
                break;
            case 5:
                map_btns_yunban.setVisibility(View.VISIBLE);
                break;
            case 2:
                map_btns_Gring.setVisibility(View.VISIBLE);
                break;
            case 1:
            case 6:
                map_btns_T7.setVisibility(View.VISIBLE);
                break;
            case 4:
                map_badge_btns.setVisibility(View.VISIBLE);
                break;
            case 99999:
                map_btns_yunban.setVisibility(View.VISIBLE);
                break;
            default:
                map_btns_nodevice.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Hides all six panels, including the no-device one, so the bottom area can end up empty.
     */
    private void resetbtns() {
        map_btns_watch_panel.setVisibility(View.GONE);
        map_btns_yunban.setVisibility(View.GONE);
        map_btns_T7.setVisibility(View.GONE);
        map_btns_nodevice.setVisibility(View.GONE);
        map_btns_Gring.setVisibility(View.GONE);
        map_badge_btns.setVisibility(View.GONE);
    }

    /**
     * Remembers the shown position in infoLL for the toggle in onMarkerClick. In each constructor
     * call the arguments are evaluated left to right, so getInfoWindowView assigns infoView before
     * infoView.getHeight() is read. Before its first layout the view may report height 0, and the
     * second construction reads the height again.
     */
    private void showInfoWindow(StudentsPoint studentsPoint) {
        LatLng ll = new LatLng(studentsPoint.getLat_baidu(), studentsPoint.getLng_baidu());
        infoLL = ll;
        mInfoWindow = new InfoWindow(getInfoWindowView(studentsPoint), ll, infoView.getHeight());
        mBaiduMap.showInfoWindow(mInfoWindow);
        // 两次才可以全部显示
        mInfoWindow = new InfoWindow(getInfoWindowView(studentsPoint), ll, infoView.getHeight());
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    /**
     * Inflates the info view once and keeps its child views in a holder stored as the view's tag.
     * Later calls refill that same view, so only one info-window content exists at a time.
     */
    private View getInfoWindowView(StudentsPoint studentsPoint) {
        if (infoView == null) {
            mholderInfoWindow = new holderInfoWindow();
            infoView = LayoutInflater.from(this).inflate(R.layout.view_map_info, null);
            mholderInfoWindow.iv_info_power = (ImageView) infoView.findViewById(R.id.iv_info_power);
            mholderInfoWindow.tv_info_address = (TextView) infoView.findViewById(R.id.tv_info_address);
            mholderInfoWindow.tv_info_distance = (TextView) infoView.findViewById(R.id.tv_info_distance);
            mholderInfoWindow.tv_info_power = (TextView) infoView.findViewById(R.id.tv_info_power);
            mholderInfoWindow.tv_info_time = (TextView) infoView.findViewById(R.id.tv_info_time);
            mholderInfoWindow.tv_info_terminal_type = (TextView) infoView.findViewById(R.id.tv_info_terminal_type);
            mholderInfoWindow.tv_info_child_name = (TextView) infoView.findViewById(R.id.tv_info_child_name);

            mholderInfoWindow.map_info_postype_lbs_line = infoView.findViewById(R.id.map_info_postype_lbs_line);
            mholderInfoWindow.map_info_postype_gps_line = infoView.findViewById(R.id.map_info_postype_gps_line);

            mholderInfoWindow.map_info_postype_gps_text = (TextView) infoView.findViewById(R.id.map_info_postype_gps_text);
            mholderInfoWindow.map_info_postype_lbs_text = (TextView) infoView.findViewById(R.id.map_info_postype_lbs_text);
            mholderInfoWindow.tv_info_postype = (TextView) infoView.findViewById(R.id.tv_info_postype);
            mholderInfoWindow.map_info_postype_lbs = (LinearLayout) infoView.findViewById(R.id.map_info_postype_lbs);
            mholderInfoWindow.map_info_postype_gps = (LinearLayout) infoView.findViewById(R.id.map_info_postype_gps);
            mholderInfoWindow.tv_info_highfre_btn = (TextView) infoView.findViewById(R.id.tv_info_highfre_btn);

            mholderInfoWindow.tv_info_highfre_text = (TextView) infoView.findViewById(R.id.tv_info_highfre_text);

            mholderInfoWindow.map_info_postype_lbs.setOnClickListener(mUnDoubleClickListener);
            mholderInfoWindow.map_info_postype_gps.setOnClickListener(mUnDoubleClickListener);
            mholderInfoWindow.tv_info_highfre_btn.setOnClickListener(mUnDoubleClickListener);
            infoView.setTag(mholderInfoWindow);
        } else {
            mholderInfoWindow = (holderInfoWindow) infoView.getTag();
        }

        // The selected positioning tab gets the orange underline and text: type 0 highlights the
        // lbs tab, and any other value highlights the gps tab.
        if (positionType == 0) {
            mholderInfoWindow.map_info_postype_lbs_line.setBackgroundResource(R.color.orange_button_normal);
            mholderInfoWindow.map_info_postype_gps_line.setBackgroundResource(R.color.stroke_light);
            mholderInfoWindow.map_info_postype_gps_text.setTextColor(getResources().getColor(R.color.map_text_gray));
            mholderInfoWindow.map_info_postype_lbs_text.setTextColor(getResources().getColor(R.color.orange_button_normal));
        } else {
            mholderInfoWindow.map_info_postype_gps_line.setBackgroundResource(R.color.orange_button_normal);
            mholderInfoWindow.map_info_postype_lbs_line.setBackgroundResource(R.color.stroke_light);
            mholderInfoWindow.map_info_postype_gps_text.setTextColor(getResources().getColor(R.color.orange_button_normal));
            mholderInfoWindow.map_info_postype_lbs_text.setTextColor(getResources().getColor(R.color.map_text_gray));
        }
        String distanceString;
        // Distance from the user's own fix. Under 1000 m it is truncated to whole metres;
        // otherwise it is shown in km with two decimals. For example, 850.7 becomes "850m" and
        // 2345.6 becomes "2.35km". Without a fix yet, it shows "--".
        if (myLocation != null) {
            double distance = DistanceUtil.getDistance(myLocation, new LatLng(studentsPoint.getLat_baidu(), studentsPoint.getLng_baidu()));
            if (distance < 1000) {
                distanceString = (int) distance + "m";
            } else {
                DecimalFormat df = new DecimalFormat("######0.00");
                distanceString = df.format(distance / 1000) + "km";
            }
        } else {
            distanceString = "--";
        }

        // Terminal types that have no case, including 0 and 4, leave the label empty.
        String typeString = "";
        switch (studentsPoint.getTerminalType()) {
            case 0:
                break;
            case 1:
            case 6:
                typeString = "(学生证)";
                break;
            case 2:
                typeString = "(G网-智能手环)";
                break;
            case 3:
                typeString = "(手表)";
                break;
            case 5:
                typeString = "(云伴)";
                break;
            case 99999:
                typeString = "(云伴)";
                break;
            case 8:
                typeString = "(C网-手表)";
                break;
        }
        mholderInfoWindow.tv_info_child_name.setText(studentsPoint.getChild_name());
        mholderInfoWindow.tv_info_terminal_type.setText(typeString);

        // Only type 2 shows the high-frequency controls: the button when is_hfl_button_on is 1,
        // otherwise a countdown while rest time remains.
        if (studentsPoint.getTerminalType() == 2) {
            if (studentsPoint.getIs_hfl_button_on() == 1) {
                mholderInfoWindow.tv_info_highfre_btn.setVisibility(View.VISIBLE);
                mholderInfoWindow.tv_info_highfre_text.setVisibility(View.GONE);
            } else {
                mholderInfoWindow.tv_info_highfre_btn.setVisibility(View.GONE);
                if (studentsPoint.getRest_hfl_time() != 0) {
                    mholderInfoWindow.tv_info_highfre_text.setVisibility(View.VISIBLE);
                    // Converts seconds to minutes, rounding up by adding one, and caps the result
                    // at the standard length. Rest 150 s with standard 600 s gives 150/60+1 = 3
                    // minutes; rest 600 s gives 11, capped to 10.
                    int lastTime = studentsPoint.getRest_hfl_time() / 60 + 1;
                    int alltime = studentsPoint.getStandard_hfl_time_lenth() / 60;
                    mholderInfoWindow.tv_info_highfre_text.setText("高频定位模式将在" + (lastTime <= alltime ? lastTime : alltime) + "分钟后停止");
                } else {
                    mholderInfoWindow.tv_info_highfre_text.setVisibility(View.GONE);
                }
            }
        } else {
            mholderInfoWindow.tv_info_highfre_btn.setVisibility(View.GONE);
            mholderInfoWindow.tv_info_highfre_text.setVisibility(View.GONE);
        }

        // Reserves lines by address length: more than 22 characters gets 3 lines, 12 to 22 gets 2,
        // and shorter gets 1.
        if (studentsPoint.getAddr().length() > 22) {
            mholderInfoWindow.tv_info_address.setMinLines(3);
        } else if (studentsPoint.getAddr().length() > 11) {
            mholderInfoWindow.tv_info_address.setMinLines(2);
        } else {
            mholderInfoWindow.tv_info_address.setMinLines(1);
        }
        mholderInfoWindow.tv_info_address.setText(studentsPoint.getAddr() + " (" + studentsPoint.getPosition_type() + ")");
        String distance2 = "|  距我" + distanceString;
        // The first space of the report time becomes a bar, so "a b" shows as "a  |  b". Parsing
        // replaced the T in report times with a space, and that space is the one replaced here.
        mholderInfoWindow.tv_info_time.setText(studentsPoint.getReport_time().replaceFirst(" ", "  |  ") + "  ");
        mholderInfoWindow.tv_info_distance.setText(distance2);
        mholderInfoWindow.tv_info_power.setText(studentsPoint.getBat() + "%");

        // Battery icon bands are above 75, above 50, above 25, above 0, and 0 or below; for
        // example, 60 picks batterythree.
        if (studentsPoint.getBat() > 75) {
            mholderInfoWindow.iv_info_power.setImageResource(R.drawable.batteryall);
        } else if (studentsPoint.getBat() > 50) {
            mholderInfoWindow.iv_info_power.setImageResource(R.drawable.batterythree);
        } else if (studentsPoint.getBat() > 25) {
            mholderInfoWindow.iv_info_power.setImageResource(R.drawable.batterytwo);
        } else if (studentsPoint.getBat() > 0) {
            mholderInfoWindow.iv_info_power.setImageResource(R.drawable.batteryone);
        } else {
            mholderInfoWindow.iv_info_power.setImageResource(R.drawable.batteryfour);
        }
        mholderInfoWindow.tv_info_postype.setText("定位类型: " + studentsPoint.getPosition_type());
        // Makes the whole info view clickable with a listener that does nothing.
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        return infoView;
    }

    /**
     * Sends the user's uid as main command 15, sub 8. The reply lands in _MDM_MAP_MSG case 8,
     * which rebuilds the care list and continues to updatePosInfo. JSON errors are only printed.
     */
    private void getCarePersonList() {
        try {
            JSONObject student = new JSONObject();
            student.put("uid", BaseData.getInstance(this).uid);
            mHostInterface.startTcp(this, 15, 8,
                    student.toString(), student.toString(), no_read_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends at most one position request per call, so checkCount counts replies to that request.
     * With data set, the care entry with the same imei is queried; if it is missing, it is added
     * first so later rounds find it. Without data, the first care entry becomes the selection.
     * With no data and an empty list, nothing is sent.
     */
    private void updatePosInfo() {
        checkCount = 0;
        if (data != null) {
            boolean isHas = false;
            for (ParentCarePersonInfo info : parentCarePerson) {
                if (!TextUtils.isEmpty(info.imei) && info.imei.equals(data.imei)) {
                    isHas = true;
                    getChildPoint(positionType, info.imei);
                    break;
                }
            }
            if (!isHas) {
                ParentCarePersonInfo info = new ParentCarePersonInfo();
                info.uid_child = data.selectChild_uid;
                info.imei = data.imei;
                parentCarePerson.add(info);
                getChildPoint(positionType, info.imei);
            }
        } else if (parentCarePerson.size() > 0) {
            ParentCarePersonInfo info = parentCarePerson.get(0);
            data = new ActivityMapIntentData();
            data.imei = info.imei;
            data.selectChild_uid = info.uid_child;
            getChildPoint(positionType, info.imei);
        }
    }

    /**
     * With an imei the request is type 3 for that device; with an empty or null imei it is type 0.
     * child_uid is always 0, and position_type carries the current positionType. The reply arrives
     * as main 15, sub 1.
     */
    private void getChildPoint(int type, String imei) {  //获取孩子位置点
        try {
            JSONObject selectchild;
            selectchild = new JSONObject();

            if (!TextUtils.isEmpty(imei)) {
                selectchild.put("child_uid", 0);
                selectchild.put("type", 3);
                selectchild.put("imei", imei);
            } else {
                selectchild.put("child_uid", 0);
                selectchild.put("type", 0);
                selectchild.put("imei", imei);
            }
            selectchild.put("position_type", type);
            HostImpl.getHostInterface(this).startTcp(this, 15, 1, selectchild.toString(), no_read_listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (mtimer != null) {
            mtimer.cancel();
            mtimer = null;
        }
        locationUtil.LocationStop();
        //在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        security_mapview.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        security_mapview.onResume();
        if (needRefresh) {
            getCarePersonList();
        }
        mtimer = new Timer();
        mtimer.schedule(new MyTimer(), 30 * 1000, 30 * 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        security_mapview.onPause();
        if (mtimer != null) {
            mtimer.cancel();
            mtimer = null;
        }
    }

    private Timer mtimer;

    /**
     * The task runs on the timer's background thread, so its work is posted to the UI thread,
     * where the views and shared fields are used. With known devices it refreshes the current
     * device's position; otherwise it retries the care list.
     */
    private class MyTimer extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (posCount > 0) {
                        updatePosInfo();
                    } else {
                        getCarePersonList();
                    }
                }
            });
        }
    }

    /**
     * Rebuilds markers from the whole merged point list. A null list changes nothing, and an empty
     * list clears the selection. Points with a zero latitude or longitude get no marker, but the
     * selection is still refreshed to their newer object by imei. A point whose imei equals
     * data.imei becomes the selection and is sent as the child's default device.
     */
    private void setChildPoint(List<StudentsPoint> list) {
        if (list == null)
            return;
        childMarkers.clear();
        if (list.size() == 0) {
            selectStudentsPoint = null;
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            final StudentsPoint posPoint = list.get(i);
            if (selectStudentsPoint != null && selectStudentsPoint.getImei().equals(posPoint.getImei())) {
                selectStudentsPoint = posPoint;
            }
            if (posPoint.getLat_baidu() == 0 || posPoint.getLng_baidu() == 0) {
                continue;
            }
            if (selectStudentsPoint != null && selectStudentsPoint.getImei().equals(posPoint.getImei())) {
                selectStudentsPoint = posPoint;
            }
            LatLng point = new LatLng(posPoint.getLat_baidu(), posPoint.getLng_baidu());

            // centerLocation is taken from the first list entry that has valid coordinates.
            if (childMarkers.size() == 0) {
                //选择最新的家长或者孩子进行定位
                centerLocation = point;
            }
            final View marker = LayoutInflater.from(this).inflate(R.layout.view_map_marker, null);
            final CircleImageView avater = (CircleImageView) marker.findViewById(R.id.map_marker_avatar);
            avater.setImageResource(R.drawable.growth_default_head);
            //构建Marker图标
            MarkerOptions option = new MarkerOptions()
                    .position(point)
                    .icon(BitmapDescriptorFactory.fromView(marker))
                    .zIndex(9);
            Marker marker1 = (Marker) mBaiduMap.addOverlay(option);
            // The avatar URL is stored as the marker title, so the download callback can find
            // every marker that shows that URL, including markers of other devices that share it.
            marker1.setTitle(posPoint.getAvatar());
            childMarkers.add(marker1);

            // The view starts with the default head. When the image arrives, the same inflated
            // view is updated and rendered again into each matching marker's icon, because an icon
            // made with fromView is a bitmap of the view at that moment.
            FileCacheForImage.DownloadImage(posPoint.getAvatar(), avater, new FileCacheForImage.ImageCacheListener() {
                @Override
                public void onStarted(View v, String url) {
                    if (v instanceof ImageView)
                        ((CircleImageView) v).setImageResource(R.drawable.growth_default_head);
                }

                @Override
                public void onFailed(View v, String url) {
                    if (v instanceof ImageView)
                        ((CircleImageView) v).setImageResource(R.drawable.growth_default_head);
                }

                @Override
                public void onCompleted(View v, Bitmap bmp, String url, String cachePath) {
                    ((CircleImageView) v).setImageBitmap(bmp);
                    for (int j = 0; j < childMarkers.size(); j++) {
                        if (childMarkers.get(j).getTitle().equals(url)) {
                            childMarkers.get(j).setIcon(BitmapDescriptorFactory.fromView(marker));
                        }
                    }
                }
            });

            if (data != null && data.imei != null && posPoint.getImei().equals(data.imei)) {
                selectStudentsPoint = posPoint;
                // uid_child must be a numeric string here, as Long.valueOf throws otherwise.
                requestSetChildDefaultTerminal(posPoint.getImei(), Long.valueOf(posPoint.getUid_child()));
            }
        }

        // selectMarker is found by exact coordinate equality with the selected point. When several
        // markers share a position the last one wins, and a selected point with zero coordinates
        // matches none.
        if (childMarkers != null && selectStudentsPoint != null)
            for (int i = 0; i < childMarkers.size(); i++) {
                if (childMarkers.get(i).getPosition().latitude == (selectStudentsPoint.getLat_baidu()) &&
                        childMarkers.get(i).getPosition().longitude == (selectStudentsPoint.getLng_baidu())) {
                    selectMarker = childMarkers.get(i);
                }
            }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("安全定位");
        setDefaultBack();
    }

    @Override
    public void onClickRight() {
        if (posCount > 0) {
            Intent intent = new Intent(this, DeviceListActivity.class);
            intent.putExtra("from_map", true);
            startActivityForResult(intent, CHANGE_DEVICE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHANGE_DEVICE:
                    // The Intent parameter shadows the field named data, so the field is reached
                    // through this.data. The chosen device replaces the selection: the window and
                    // panels are cleared, refreshAll resets the first-time flags, and the
                    // care-list reload leads to a position request for this imei.
                    mDevice = data.getParcelableExtra("device");
                    if (this.data == null) {
                        this.data = new ActivityMapIntentData();
                    }
                    this.data.imei = mDevice.imei;
                    this.data.selectChild_uid = mDevice.bind_child_uid;
                    mBaiduMap.hideInfoWindow();
                    resetbtns();
                    refreshAll();
                    getCarePersonList();
                    break;
            }
        }
    }

    /**
     * Holds the info view's child views, so getInfoWindowView looks them up only once.
     */
    private class holderInfoWindow {
        public ImageView iv_info_power;
        public TextView tv_info_address;
        public TextView tv_info_time;
        public TextView tv_info_distance;
        public TextView tv_info_power;
        public TextView tv_info_terminal_type;
        public TextView tv_info_child_name;
        public View map_info_postype_lbs_line;
        public View map_info_postype_gps_line;
        public LinearLayout map_info_postype_lbs;
        public LinearLayout map_info_postype_gps;
        public TextView tv_info_postype;
        public TextView map_info_postype_lbs_text, map_info_postype_gps_text;
        public TextView tv_info_highfre_btn;
        public TextView tv_info_highfre_text;
    }

    // 点击Marker时，在地图上显示InfoWindow
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers are matched to points by exact coordinates, so every point at the clicked
        // position is visited. Clicking the marker whose window is already open hides the window
        // and the panels. Any other marker selects its point, shows its window and panel, and
        // recenters. studentsPoints must be non-null, which holds once a position reply has
        // produced markers.
        for (StudentsPoint point : studentsPoints) {
            LatLng ll = new LatLng(point.getLat_baidu(), point.getLng_baidu());
            if (marker.getPosition().latitude == ll.latitude && marker.getPosition().longitude == ll.longitude) {
                selectStudentsPoint = point;

                if (infoLL.longitude == marker.getPosition().longitude &&
                        infoLL.latitude == marker.getPosition().latitude && isShowInfo) {
                    mBaiduMap.hideInfoWindow();
                    isShowInfo = false;
                    needShowInfo = false;
                    resetbtns();
                    continue;
                }
                showInfoWindow(selectStudentsPoint);
                isShowInfo = true;
                needShowInfo = true;
                changeControl(selectStudentsPoint.getTerminalType());
                Double lat = selectStudentsPoint.getLat_baidu();
                // The center is set first to a point 1e-10 degrees further north and then to the
                // exact point, so each click issues two center updates.
                BaiduMapUtil.setMapCenter(new LatLng(lat + 0.0000000001, selectStudentsPoint.getLng_baidu()), mBaiduMap);
                BaiduMapUtil.setMapCenter(new LatLng(lat, selectStudentsPoint.getLng_baidu()), mBaiduMap);
            }
        }
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // While postTypeChange is set, map clicks do not hide the info window;
        // releaseInfowindowRun clears the flag 1 s after the next position reply. With no devices,
        // the panels are left as they are, so the no-device panel stays visible.
        if (!postTypeChange) {
            mBaiduMap.hideInfoWindow();
            isShowInfo = false;
            needShowInfo = false;
            if (posCount != 0)
                resetbtns();
        }
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    // 定位成功后回调函数
    public void onReceiveLocation(BDLocation location) {
        // map view 销毁后不在处理新接收的位置
        if (null == location || null == mBaiduMap) {
            return;
        }
        // A latitude or longitude equal to Double.MIN_VALUE is treated as a failed fix and
        // ignored.
        if (location.getLatitude() == (Double.MIN_VALUE) || location.getLongitude() == Double.MIN_VALUE) {
            return;
        }
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        // Every valid fix updates the location layer and myLocation, which the info window uses
        // for its distance text.
        mBaiduMap.setMyLocationData(locData);
        myLocation = new LatLng(location.getLatitude(), location.getLongitude());

        //首次定位且没有设备位置时，把地图中心定在我的位置
        if (firstMylocation && !hasPosinfo && firstcenterlocation) {
            BaiduMapUtil.setMapCenter(myLocation, mBaiduMap);
            // Clearing firstMylocation here means the map centers on the user's own position at
            // most once per initData.
            firstMylocation = false;
        }

        // Runs once a position reply has been counted, no device has centered the map, and markers
        // exist. It then zooms once to fit the user's location, centerLocation and the other valid
        // points. centerLocation is non-null here because any marker means setChildPoint assigned
        // it. A point is added only if both its coordinates differ from the center's, so a point
        // sharing only the center's latitude is left out.
        if (!hasPosinfo && checkCount > 0 && isFirstLocation && childMarkers.size() != 0) {
            List<LatLng> points = new ArrayList<>();
            for (StudentsPoint point : studentsPoints) {
                if (point.getLat_baidu() == 0 || point.getLng_baidu() == 0)
                    continue;
                if (point.getLat_baidu() != centerLocation.latitude && point.getLng_baidu() != centerLocation.longitude) {
                    points.add(new LatLng(point.getLat_baidu(), point.getLng_baidu()));
                }
            }

            BaiduMapUtil.ZoomToSpan(this, points, new LatLng(myLocation.latitude, myLocation.longitude),
                    centerLocation, new MapOverlayManager(mBaiduMap));

            isFirstLocation = false;
        }

        //更新后，定位到原来点击的设备
        if (selectStudentsPoint != null) {
            // && binds tighter than ||, so the window reopens when needShowInfo is set, or when it
            // is already shown for a type 8 device; each fix then refreshes its distance.
            if (needShowInfo || isShowInfo &&
                    (selectStudentsPoint != null && selectStudentsPoint.getTerminalType() == 8)) {
                showInfoWindow(selectStudentsPoint);
                isShowInfo = true;
            }
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.map_btn_location_watch:
                        toLocation();
                        break;
                    case R.id.map_btn_location_yunban:
                        toLocation();
                        break;
                    case R.id.map_btn_footprint_watch:
                        toSeletime();
                        break;
                    case R.id.map_btn_footprint_yunban:
                        toSeletime();
                        break;
                    case R.id.map_btn_voice_watch:
                        sendVoice();
                        break;
                    case R.id.map_btn_call_watch:
                        toCall();
                        break;
                    case R.id.map_btn_call_T7:
                        toCall();
                        break;
                    case R.id.map_btn_realmap_watch:
                        toPanorama();
                        break;
                    case R.id.map_btn_realmap_yunban:
                        toPanorama();
                        break;
                    case R.id.map_btn_realmap_T7:
                        toPanorama();
                        break;
                    case R.id.map_btns_location_Gring:
                        toLocation();
                        break;
                    case R.id.map_btn_call_Gring:
                        toCall();
                        break;
                    case R.id.map_btn_footprint_Gring:
                        toSeletime();
                        break;
                    case R.id.map_btn_Grouptalk_Gring:
                        toGroupSpeaking(0);
                        break;
                    case R.id.map_btn_realmap_Gring:
                        toPanorama();
                        break;
                    case R.id.map_badge_btn_location:
                        toLocation();
                        break;
                    case R.id.map_badge_btn_voice_group:
                        toGroupSpeaking(4);
                        break;
                    case R.id.map_badge_btn_call:
                        toCall();
                        break;
                    case R.id.map_badge_btn_footprint:
                        toSeletime();
                        break;
                    case R.id.map_btn_location_T7:
                        toLocation();
                        break;
                    case R.id.map_btn_footprint_T7:
                        toSeletime();
                        break;
                    case R.id.map_btn_guard_watch:
                        requestHeadSetWatch();
                        break;
                    case R.id.map_btn_find_watch:
                        // Confirming the dialog sends the ring command and opens the radar popup
                        // without waiting for the reply.
                        CommonDialog.Build(MapActivity.this)
                                .setTitle("提示")
                                .setMessage("手表将响铃1分钟，按手表上的任意键静音")
                                .setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        requestSearchWatch();
                                        showfindWatchPop();
                                    }
                                })
                                .showconfirm();
                        break;
                    case R.id.map_btn_scan:
                        ScanUtil.scanDevice(MapActivity.this);
                        break;
                    case R.id.map_btn_about: {
                        ActivityWebIntentData url = new ActivityWebIntentData();
                        url.url = "file:///android_asset/customer/introduction.html";
                        url.title = "智能穿戴";

                        RightOper oper = new RightOper();
                        oper.rightTitle = "商城";
                        oper.nextTitle = "商城";
                        // The user's uid goes into the query string of the right-hand mall link.
                        oper.rightUrl = "/mall/productlist.html?uid=" + BaseData.getInstance(MapActivity.this).uid + "&defaultsel=1&type=0";
                        oper.rightOperType = 1;

                        url.rights.add(oper);
                        WebViewActivity.webActivity(MapActivity.this, url);
                    }
                    break;
                    case R.id.map_btn_more:
                        // Toggles the extra watch buttons and turns the arrow by 180 degrees;
                        // ispop holds the current state.
                        if (ispop){
                            map_btns_watch_more.setVisibility(View.GONE);
                            more.setRotation(0);
                            ispop=false;
                        }else {
                            map_btns_watch_more.setVisibility(View.VISIBLE);
                            more.setRotation(180);
                            ispop=true;
                        }
                        break;
                    case R.id.tv_info_highfre_btn:
                        // The minutes shown are the standard length in seconds divided by 60 and
                        // truncated; for example, 600 gives 10.
                        CommonDialog.Build(MapActivity.this)
                                .setMessage("高频定位模式开启后，持续" + selectStudentsPoint.getStandard_hfl_time_lenth() / 60 + "分钟，持续时间内会记录更多的定位点，但手表的耗电量会增加，确定开启吗？")
                                .setConfirm("开启", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        requestSetModeToEmergency();
                                    }
                                })
                                .showconfirm();
                        break;
                    case R.id.map_info_postype_gps:
                        // Switching type requests the position again with the new positionType.
                        // postTypeChange stops onMapClick from hiding the window, and removing any
                        // pending release keeps that stop in place until 1 s after this new reply.
                        positionType = 1;
                        isShowInfo = true;
                        mMapHandler.removeCallbacks(releaseInfowindowRun);
                        postTypeChange = true;
                        updatePosInfo();
                        break;
                    case R.id.map_info_postype_lbs:
                        positionType = 0;
                        mMapHandler.removeCallbacks(releaseInfowindowRun);
                        isShowInfo = true;
                        postTypeChange = true;
                        updatePosInfo();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Type 4, from the badge panel, opens group type 1; any other type opens group type 0. The
     * chat is keyed by the point's group_id.
     */
    private void toGroupSpeaking(int type) {
        ActivityChatIntentDataForGroup target = new ActivityChatIntentDataForGroup();
        if (type == 4) {
            target.groupType = 1;
        } else {
            target.groupType = 0;
        }
        target.classID = selectStudentsPoint.getGroup_id();
        target.isBackMsgCenter = false;
        Intent i = new Intent(this, ChatActivity.class);
        i.putExtra("IntentData", target);
        startActivity(i);
    }

    private void toPanorama() {
        Intent intent = new Intent(this, PanoramaActivity.class);
        // This local named data shadows the field; it only carries the selected point's
        // coordinates to the panorama screen.
        ActivityPanoramaIntentData data = new ActivityPanoramaIntentData();
        data.lat = selectStudentsPoint.getLat_baidu();
        data.lon = selectStudentsPoint.getLng_baidu();
        intent.putExtra("IntentData", data);
        startActivity(intent);
    }

    /**
     * Recenters and reopens the window; it is the only selection-based action that checks for a
     * missing selection.
     */
    private void toLocation() {
        if (selectStudentsPoint != null) {
            BaiduMapUtil.setMapCenter(new LatLng(selectStudentsPoint.getLat_baidu(), selectStudentsPoint.getLng_baidu()), mBaiduMap);
            showInfoWindow(selectStudentsPoint);
        } else {
            showMessage("未选择设备");
        }
    }

    /**
     * Passes the whole selected point under this key to the footprint time picker.
     */
    private void toSeletime() {
        Intent i = new Intent(this, SelectTimeActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("garneRio.EduYunClient.map.StudentsPoint", selectStudentsPoint);
        i.putExtras(b);
        startActivity(i);
    }

    private void toCall() {
        TelUtils.startDial(this, selectStudentsPoint.getTel());
    }

    private void sendVoice() {
        ActivityWatchChatIntentData target = new ActivityWatchChatIntentData();
        // The chat target id is "t_" plus the lowercased imei; for example, imei "AB12" gives
        // "t_ab12".
        target.uid_target = "t_" + selectStudentsPoint.getImei().toLowerCase(Locale.getDefault());
        Intent i = new Intent(this, ChatActivity.class);
        i.putExtra("IntentData", target);
        startActivity(i);

    }

    private void requestSearchWatch() {        //向设备下发设备强制搜索模式指令。收到或发送该指令后手表开始响铃。
        try {
            JSONObject req = new JSONObject();
            req.put("imei", selectStudentsPoint.getImei());
            // Uses its own listener, so this reply skips no_read_listener: only a failure shows
            // its message, and the panels stay as they are.
            mHostInterface.startTcp(this, 7, 71, req.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply arrives as main 7, sub 61 and is handled in _MDM_CONFIG_MSG, which dials the
     * device when res is 0. The waiting message is shown before the request is sent.
     */
    private void requestHeadSetWatch() {
        //向设备下发远程监护指令。
        try {
            JSONObject req = new JSONObject();
            req.put("imei", selectStudentsPoint.getImei());
            req.put("uid", BaseData.getInstance(this).uid);
            req.put("system", 1);
            showMessage("正在启用监护功能，请稍候……");
            mHostInterface.startTcp(this, 7, 61, req.toString(), no_read_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from setChildPoint each time the point for data.imei is processed, so every position
     * reply for that device sends this request again.
     */
    private void requestSetChildDefaultTerminal(String imei, long uid_child) {
        //设置孩子的默认设备。
        try {
            JSONObject req = new JSONObject();
            req.put("imei", imei);
            req.put("uid_child", uid_child);
            mHostInterface.startTcp(this, 7, 74, req.toString(), no_read_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the imei with the user's phone number; a retcode of 1 in the 7/97 reply marks success.
     */
    private void requestSetModeToEmergency() {
        //开启高频定位模式。
        try {
            JSONObject req = new JSONObject();
            req.put("imei", selectStudentsPoint.getImei());
            req.put("tel", BaseData.getInstance(this).tel);
            mHostInterface.startTcp(this, 7, 97, req.toString(), no_read_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the care-list, position, monitoring, default-device and high-frequency requests.
     * Any failure shows the no-device panel through changeControl(-1) along with the server text.
     * Successes are routed by main command: 15 to map data and 7 to device configuration.
     */
    final onTcpListener no_read_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            if (!result.isSuccessed()) {
                changeControl(-1);
                showMessage(result.getContent());
            } else {
                switch (result.getMaincommond()) {
                    case 15:
                        _MDM_MAP_MSG(result);
                        break;
                    case 7:
                        _MDM_CONFIG_MSG(result);
                        break;
                }
            }
        }
    };

    /**
     * Case 8 handles the care list and case 1 a position reply; other subcommands are ignored.
     */
    private void _MDM_MAP_MSG(TcpResult result) {
        switch (result.getSubcommond()) {
            case 8:
                try {
                    JSONObject json = new JSONObject(result.getContent());
                    JSONArray array = json.getJSONArray("mapGetChildIMEIByUidResult");
                    List<ParentCarePersonInfo> list = new ArrayList<>();
                    // Entries are deduplicated by uid_child, keeping the first; uid_child values
                    // 5, 7, 5 keep the first two. An entry without imei or img makes getString
                    // throw, which ends parsing of the whole reply.
                    Set<Long> set = new HashSet<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        long uid_child = obj.optLong("uid_child");
                        if (!set.contains(uid_child)) {
                            set.add(uid_child);
                        } else {
                            continue;
                        }
                        ParentCarePersonInfo info = new ParentCarePersonInfo();
                        info.uid_child = uid_child;
                        info.imei = obj.getString("imei");
                        info.avatar = obj.getString("img");
                        list.add(info);
                    }
                    sortPersentCare(list);
                    // Without any device, the no-device panel shows. Otherwise the position round
                    // starts, and the right title offers device switching only when no device was
                    // passed in.
                    if (posCount == 0) {
                        changeControl(0);
                    } else {
                        updatePosInfo();
                        if (mDevice == null)
                            setTitleRight("我的设备");
                        else
                            setTitleRight((View) null);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 1:
                // The reply is counted before parsing, so one that fails to parse still completes
                // the round.
                checkCount++;
            try {
                JSONObject json4 = new JSONObject(result.getContent());
                JSONArray array4 = json4.getJSONArray("position");
                if (studentsPoints == null)
                    studentsPoints = new ArrayList<>();
                for (int i = 0; i < array4.length(); i++) {
                    StudentsPoint point = new StudentsPoint();
                    JSONObject obj = array4.getJSONObject(i);
                    // Each incoming point replaces the first stored point with the same uid_child,
                    // whose care entry also takes the new imei, or else the first stored point
                    // with the same imei. The new point is then appended, so stored order follows
                    // arrival.
                    for (int j = 0; j < studentsPoints.size(); j++) {
                        if (studentsPoints.get(j).getUid_child().equals(obj.optString("uid_child"))) {
                            for (int k = 0; k < parentCarePerson.size(); k++) {
                                if (parentCarePerson.get(k).uid_child == obj.optLong("uid_child")) {
                                    parentCarePerson.get(k).imei = obj.optString("imei");
                                    break;
                                }
                            }
                            studentsPoints.remove(j);
                            break;
                        } else if (studentsPoints.get(j).getImei().equals((obj.optString("imei")))) {
                            studentsPoints.remove(j);
                            break;
                        }
                    }
                    point.setAddr(obj.optString("addr"));
                    point.setClass_id(obj.optString("class_id"));
                    point.setClass_name(obj.optString("class_name"));
                    point.setDistance(obj.optInt("distance"));
                    point.setGrade_id(obj.optString("grade_id"));
                    point.setGrade_name(obj.optString("grade_name"));
                    point.setGrade_type_id(obj.optString("grade_type_id"));
                    point.setImei(obj.optString("imei"));
                    point.setAvatar(obj.optString("img"));
                    point.setIo(obj.optInt("io"));
                    point.setLat_baidu(obj.optDouble("lat_baidu"));
                    point.setLng_baidu(obj.optDouble("lng_baidu"));
                    point.setName(obj.optString("name"));
                    String name = obj.optString("child_name");
                    if (TextUtils.isEmpty(name))
                        name = "";
                    point.setChild_name(name);
                    point.setPosition_type(obj.optString("position_type"));
                    point.setReal_name(obj.optString("real_name"));
                    point.setReport_time(obj.optString("report_time").replaceAll("T", " "));
                    point.setSchool_id(obj.optString("school_id"));
                    point.setTel(obj.optString("tel"));
                    point.setUid_child(obj.optString("uid_child"));
                    point.setBat(obj.optInt("bat"));
                    point.setStudent_type_name(obj.optString("student_type_name"));
                    // Type, high-frequency fields and group id default to 0 when absent; type 0
                    // shows no label and selects the no-device panel.
                    point.setTerminalType(obj.optInt("product_type_id", 0));
                    point.setIs_hfl_button_on(obj.optInt("is_hfl_button_on", 0));
                    point.setRest_hfl_time(obj.optInt("rest_hfl_time", 0));
                    point.setStandard_hfl_time_lenth(obj.optInt("standard_hfl_time_lenth", 0));
                    point.setGroup_id(obj.optInt("group_id", 0));
                    studentsPoints.add(point);

                    EduYunMapPoint mapPoint = new EduYunMapPoint();
                    mapPoint.setUserId("" + BaseData.getInstance(this).uid);
                    mapPoint.setStudentPoint(point);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // setChildPoint receives the whole merged list, not just this reply's points.
            setChildPoint(studentsPoints);
                //判断是否有定位信息，显示选择的孩子
                if (selectStudentsPoint != null) {
                    // The map centers on the selected device only while isFirstLocation holds.
                    // hasPosinfo then stops onReceiveLocation from centering on the user or
                    // zooming to span.
                    if (selectStudentsPoint.getLat_baidu() != 0 && selectStudentsPoint.getLng_baidu() != 0 && isFirstLocation) {
                        BaiduMapUtil.setMapCenter(new LatLng(selectStudentsPoint.getLat_baidu(), selectStudentsPoint.getLng_baidu()), mBaiduMap);
                        hasPosinfo = true;
                    }
                    // The window and panel reopen when needShowInfo is set, or when the window is
                    // already shown for a type 8 or type 4 device.
                    if (needShowInfo || (isShowInfo && selectStudentsPoint != null
                            && (selectStudentsPoint.getTerminalType() == 8 || selectStudentsPoint.getTerminalType() == 4))) {
                        showInfoWindow(selectStudentsPoint);
                        isShowInfo = true;
                        changeControl(selectStudentsPoint.getTerminalType());
                    }
                } //没有选中的设备时，把地图中心定在第一个设备的位置上。
                else if (firstcenterlocation && centerLocation != null && centerLocation.latitude != 0 && centerLocation.longitude != 0 && isFirstLocation) {
                    BaiduMapUtil.setMapCenter(new LatLng(centerLocation.latitude, centerLocation.longitude), mBaiduMap);
                    firstcenterlocation = false;
                }

                // The round ends once a reply has been counted. If nothing is selected and
                // markers exist while data still names a device, that device had no usable point.
                // data is then cleared and the list reloaded, so updatePosInfo falls back to the
                // first care entry.
                if (checkCount > 0) {
                    if (selectStudentsPoint == null) {
                        if (childMarkers.size() == 0) {
                            showMessage("当前没有定位信息，请确认设备状态正常");
                        } else if (data != null) {
                            showMessage("当前没有定位信息，请确认设备状态正常");
                            data = null;
                            getCarePersonList();
                        }
                        mBaiduMap.hideInfoWindow();
                        isShowInfo = false;
                        needShowInfo = false;
                        resetbtns();
                    }
                    // Posting the release here ends the tab-switch click guard 1 s after the
                    // reply; a new switch removes the pending release first.
                    mMapHandler.postDelayed(releaseInfowindowRun, 1000);
                }
                break;
        }
    }

    /**
     * 61 handles the monitoring reply and 97 the high-frequency reply; other subcommands are
     * ignored.
     */
    private void _MDM_CONFIG_MSG(TcpResult result) {
        int subcommond = result.getSubcommond();
        switch (subcommond) {
            case 61:
                try {
                    JSONObject json = new JSONObject(result.getContent());

                    if (json.optInt("res", -1) == 0) {
                        // On success the device is dialed by looking its imei up in
                        // studentsPoints; an unknown imei does nothing.
                        String imei = json.optString("imei", null);
                        if (!TextUtils.isEmpty(imei)) {
                            for (int i = 0; i < studentsPoints.size(); i++) {
                                if (studentsPoints.get(i).getImei().equals(imei)) {
                                    TelUtils.startDial(this, studentsPoints.get(i).getTel());
                                    break;
                                }
                            }
                        }
                    } else {
                        showMessage("监护功能启用失败，请确保设备处于开机状态。");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 97:
                try {
                    JSONObject json = new JSONObject(result.getContent());
                    if (json.optInt("retcode") == 1) {
                        showMessage("高频定位模式开启成功");
                        // After success the button is hidden and the countdown starts from the
                        // full standard length until the refresh brings server values; a standard
                        // of 600 s shows 10 minutes.
                        selectStudentsPoint.setIs_hfl_button_on(0);
                        selectStudentsPoint.setRest_hfl_time(selectStudentsPoint.getStandard_hfl_time_lenth());
                        showInfoWindow(selectStudentsPoint);
                        updatePosInfo();
                    } else {
                        showMessage(json.optString("retmsg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Rebuilds parentCarePerson from the parsed list, dropping entries without an imei, and sets
     * posCount to the number kept; three entries with one empty imei give posCount 2.
     */
    private void sortPersentCare(List<ParentCarePersonInfo> list) {
        parentCarePerson.clear();
        posCount = 0;
        for (ParentCarePersonInfo info : list) {
            if (TextUtils.isEmpty(info.imei)) {
                continue;
            }
            parentCarePerson.add(info);
            posCount++;
        }
    }

    /**
     * Clears the selection and restores the first-time flags, so the next position reply centers
     * the map and reopens the window. It leaves data alone, which keeps the newly chosen device.
     */
    private void refreshAll() {
        needShowInfo = true;
        hasPosinfo = false;
        selectMarker = null;
        selectStudentsPoint = null;
        isFirstLocation = true;
    }

}
