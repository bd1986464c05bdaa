/*
 * Shows nearby tutors and education providers on a Baidu map around the current map centre, with a
 * search circle, one marker per result and a detail panel for the tapped marker. Location results,
 * map moves that settle and an OK result from the filter screen all post HANDLE_LOAD_DATA to
 * mHandler. The handler clears the overlays, stores the screen centre in centerPoint, draws the
 * circle and requests the list, whose reply fills mData.eduList, the markers and the count text.
 * Each resume also fetches the user's own education role over TCP, which sets the right title
 * button and the bottom menus it opens.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.sug.SuggestionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class NbEduMapActivity extends BaseTitleActivity implements NbEduMapManager.OnMapListerner {
    private MapView mMapview;
    /**
     * Screen centre captured on each load; used for the circle, the list request, the navigation
     * start and the detail page coordinates. Stays null until the first load runs.
     */
    private LatLng centerPoint;
    /**
     * Last location fix, reset to null when a fix fails; onResume re-requests locating while it is
     * null, and the my-location button does nothing then.
     */
    private LatLng myLocation;
    private TextView mEduListBtn;//地图下方教育机构列表选择

    private LinearLayout mLayout_detail;
    private TextView mDetail_name;
    private TextView mDetail_age;
    private TextView mDetail_range;
    private TextView mDetail_phone;
    private TextView mDetail_cast;
    private TextView mDetail_addr;
    private TextView mDetail_more;
    private TextView mDetail_navi;
    private ImageView mDetail_call;
    private ImageView mDetail_message;

    private NbEduMapManager mMapManager;
    private NbEduListData mData;
    private CircleOptions ooCircle;
    /**
     * Reused between loads and cleared rather than replaced in setMarks.
     */
    private List<OverlayOptions> ooMarks;
    /**
     * Maps each marker's OverlayOptions object to its provider id as a string, which showDetails
     * parses back to find the EduInfo.
     */
    private Map<OverlayOptions, String> mMap_Marks;
    /**
     * Provider shown in the detail panel; it keeps its previous value when a marker's id has no
     * match in the current list.
     */
    private NbEduListData.EduInfo selectInfo;

    /**
     * Shared by both launches of NbEdufilterActivity, so onActivityResult reloads after either
     * one.
     */
    private final static int NBEDU_FILTER_REQUEST_CODE = 100;//for filter
    /**
     * Shared singleton whose fields are passed to every list request; reset in initfilterData on
     * each onCreate.
     */
    NbEdufilterData filter_data;
    private OperateDialog operPanel;
    /**
     * Message code for a map reload; posting and removing it by this code is what debounces map
     * movement.
     */
    private static final int HANDLE_LOAD_DATA = 0;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_neighboredu_map);

        // Filters are reset before anything reads them, the views are bound before initMap because
        // the manager is built with mMapview, and permission is checked last because a grant calls
        // into mMapManager.
        initfilterData();
        initView();
        initMap();
        checkLocationPermission();
    }

    private boolean hasPermission() {
        // Runtime permissions start at Android M, so older versions always count as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? true : PermissionUtils.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void checkLocationPermission() {
        if (!hasPermission()) {
            // Request code 1 is the one matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant starts locating at once; a denial shows a message and closes the screen, so it
        // never stays open without location access.
        if (requestCode == 1) {
            if (PermissionUtils.permissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, permissions, grantResults))
                mMapManager.locationCenter();
            else {
                showMessage("请打开定位权限再使用附近家教");
                finish();
            }
        }
    }

    private void initfilterData() {
        // The same instance is returned each time, so the values below overwrite any filters left
        // from an earlier visit.
        filter_data = NbEdufilterData.getInstance();

        // In metres; setCircle draws the same radius so the circle matches the searched area.
        filter_data.radius = 2000;//范围半径2km
        filter_data.page_size = 50;//每页（最多可变）
        // 0 asks for results from the start rather than after a previous page.
        filter_data.last_id = 0;//继上一页最后信息id，下一页用
        filter_data.filter_type = 2;//机构类型（0:家教；1:运营机构；2:全部）
        filter_data.types = "";//类目（可多选）
        filter_data.context = "";//模糊搜索文本（机构名，教师名，课程名）
        filter_data.validation_info = 0;//资质证明（是否要结果包括）（0:否；1:是）
        filter_data.year = 0;//教龄（过滤条件）
        filter_data.gender = 2;//老师性别 (0:男；1:女；2:全部)
        filter_data.teaching_mode = 2;//教学形式 (0 : 教师上门 ，1 : 学生到场 ， 2 : 全部)

        filter_data.teacher_count = 0;//教师规模
        // A fresh empty map each time; requestGetEduList does not pass it, nor rank, grade or
        // subject.
        filter_data.seletedMap = new HashMap<>();//科目信息
        filter_data.rank = 0;
        filter_data.grade = 0;
        filter_data.subject = 0;


    }

    private void initMap() {
        mMapManager = new NbEduMapManager(mMapview, this);
        mMapManager.SetMapListerner(this);
        mData = new NbEduListData();
    }

    private void initView() {
        mMapview = (MapView) findViewById(R.id.neiboredu_mapview);
        mLayout_detail = (LinearLayout) findViewById(R.id.neighboredu_map_details);
        // Consumes every touch on the panel so it never reaches the map below, where a tap would
        // call onMapClick and hide the panel.
        mLayout_detail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //防止触摸穿透
                return true;
            }
        });

        // Stays hidden until a marker is tapped.
        mLayout_detail.setVisibility(View.GONE);
        mEduListBtn = (TextView) findViewById(R.id.neighboredu_map_list_btn);
        // Placeholder counts; the first list result replaces this with text built from the counted
        // entries.
        mEduListBtn.setText("范围内机构0个，家教0个，点击查看更多");
        // Inherited listener field; the ids wired here and in initEduDetailView are the cases of
        // the switch in getUnDoubleClickListener.
        mEduListBtn.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.neighboredu_map_list_filter).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.neighboredu_map_mylocation).setOnClickListener(mUnDoubleClickListener);
        initEduDetailView();
    }

    private void initEduDetailView() {
        mDetail_name = (TextView) findViewById(R.id.neighboredu_map_details_name);
        mDetail_age = (TextView) findViewById(R.id.neighboredu_map_details_age);
        mDetail_range = (TextView) findViewById(R.id.neighboredu_map_details_range);
        mDetail_phone = (TextView) findViewById(R.id.neighboredu_map_details_phone);
        mDetail_cast = (TextView) findViewById(R.id.neighboredu_map_details_cast);
        mDetail_addr = (TextView) findViewById(R.id.neighboredu_map_details_addr);
        mDetail_more = (TextView) findViewById(R.id.neighboredu_map_details_more);
        mDetail_more.setOnClickListener(mUnDoubleClickListener);
        mDetail_navi = (TextView) findViewById(R.id.neighboredu_map_details_Navi);
        mDetail_call = (ImageView) findViewById(R.id.neighboredu_map_details_call);
        mDetail_message = (ImageView) findViewById(R.id.neighboredu_map_details_message);
        mDetail_call.setOnClickListener(mUnDoubleClickListener);
        mDetail_message.setOnClickListener(mUnDoubleClickListener);
        mDetail_navi.setOnClickListener(mUnDoubleClickListener);
    }

    private void showDetails(OverlayOptions markOp) {
        // markOp has to be one of the option objects that setMarks stored as keys; any other would
        // give a null id, which Integer.parseInt rejects with a NumberFormatException.
        int id = Integer.parseInt(mMap_Marks.get(markOp));
        // Linear scan of the current list; the first entry with a matching id wins.
        for (NbEduListData.EduInfo info : mData.eduList) {
            if (id == info.id) {
                selectInfo = info;
                break;
            }
        }

        if (selectInfo != null) {
            mDetail_name.setText(selectInfo.name);
            // Organisations get no gender icon and a name width of 200 dp; individuals get an icon
            // and 140 dp so the icon and teaching years fit. dp becomes pixels by density with
            // rounding, e.g. density 2.0 gives 200 * 2.0 + 0.5 = 400.5, cast to 400 px.
            if (selectInfo.type == 1) {//type 详细信息，1 是机构，0 是个人
                mDetail_age.setText("");
                mDetail_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mDetail_name.setMaxWidth((int) (200 * getResources().getDisplayMetrics().density + 0.5f));
            } else {
                // sex 0 shows the boy icon; every other value shows the girl icon.
                if (selectInfo.sex == 0) {
                    Drawable drawable = getResources().getDrawable(R.drawable.boy);
                    mDetail_name.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.girl);
                    mDetail_name.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                }
                mDetail_name.setMaxWidth((int) (140 * getResources().getDisplayMetrics().density + 0.5f));
                mDetail_age.setText("教龄: " + selectInfo.year + "年");
            }

            // Concatenating with an empty string turns tel into text whatever its type.
            mDetail_phone.setText(selectInfo.tel + "");
            // Each bound is strict, so a distance equal to a bound falls into the next bucket:
            // 1999 gives "<2km", 2000 gives "<3km", and 5000 or more gives the open-ended label.
            if (selectInfo.distence < 500) {
                mDetail_addr.setText("[距<500m]" + selectInfo.education_address);
            } else if (selectInfo.distence < 1000) {
                mDetail_addr.setText("[距<1km]" + selectInfo.education_address);
            } else if (selectInfo.distence < 2000) {
                mDetail_addr.setText("[距<2km]" + selectInfo.education_address);
            } else if (selectInfo.distence < 3000) {
                mDetail_addr.setText("[距<3km]" + selectInfo.education_address);
            } else if (selectInfo.distence < 5000) {
                mDetail_addr.setText("[距<5km]" + selectInfo.education_address);
            } else {
                mDetail_addr.setText("[距5km以上]" + selectInfo.education_address);
            }

            mDetail_range.setText(selectInfo.education_radius);
            mDetail_cast.setText(selectInfo.cost_info);
        }
        // Shown even when selectInfo is still null, in which case the panel keeps whatever text it
        // had.
        mLayout_detail.setVisibility(View.VISIBLE);
    }

    private void hideDetails() {
        mLayout_detail.setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();
        mMapview.onResume();
        // Locating again only while no fix is held and permission is granted; without permission
        // the first locate waits for the grant callback.
        if (myLocation == null && hasPermission()) {
            mMapManager.locationCenter();
        }
        // Queried on every resume, so the title button follows the latest server state of the
        // user's role.
        requestGetUserInfo();
    }

    @Override
    public void onPause() {
        mMapview.onPause();
        // Drops a pending delayed reload so it cannot fire while the screen is paused.
        mHandler.removeMessages(HANDLE_LOAD_DATA);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The map view is destroyed before the manager that wraps it is reset.
        mMapview.onDestroy();
        mMapManager.reset();
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("附近教育");
        setDefaultBack();
    }

    private void setRightTitle() {
        // -1 (no data) removes the right button, 0 shows the apply text and 1 or 2 show an image;
        // any other value leaves the title as it was.
        switch (userEduType) {
            case -1:
                setTitleRight((View) null);
                break;
            case 0:
                setTitleRight(getString(R.string.Edu_Apply));
                break;
            case 1:
            case 2:
                setTitleRightImage(R.drawable.top_bar);
                break;
        }
    }

    /**
     * Filled from the TCP reply; while it is -1 onClickRight does nothing.
     */
    private int userEduType = -1;//-1:无数据；0：未申请；1：个人家教；2：机构
    private int userEduCenterId = 0;
    private int userEduStatus = 0;

    private void requestGetUserInfo() {
        try {
            JSONObject request = new JSONObject();
            request.put("uid", BaseData.getInstance(this).uid);
            // Sends the user's uid under main command 15, sub-command 11; an error while building
            // or sending is only printed, leaving the title unchanged.
            HostImpl.getHostInterface(this).startTcp(this, 15, 11, request.toString(), no_read_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final onTcpListener no_read_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            // A null result shows a generic error; a failed or unrelated reply is dropped
            // silently.
            if (result == null) {
                showMessage("未知错误");
                return;
            }
            if (result.getMaincommond() == 15 && result.getSubcommond() == 11) {
                if (result.isSuccessed()) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getContent());
                        // optInt falls back to the same defaults as the fields, so a reply missing
                        // a key leaves the user treated as having no data, id 0 or status 0.
                        userEduType = jsonObject.optInt("is_it", -1);
                        userEduCenterId = jsonObject.optInt("train_center_id", 0);
                        userEduStatus = jsonObject.optInt("status", 0);
                        setRightTitle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private void requestGetEduList() {
        // Searches around centerPoint with the current filter values; centerPoint is set just
        // before this call by the reload handler.
        mData.getEduList(this,
                centerPoint,
                filter_data.radius,
                filter_data.page_size,
                filter_data.last_id,
                filter_data.filter_type,
                filter_data.types,
                filter_data.context,
                filter_data.validation_info,
                filter_data.year,
                filter_data.gender,
                filter_data.teaching_mode,
                filter_data.teacher_count,
                new NbEduListData.onEduListResultListener() {
                    @Override
                    public void onResult(List<NbEduListData.EduInfo> data, String error) {
                        // A non-null list replaces mData.eduList outright. Type 0 counts as a
                        // teacher and any other type as an organisation, e.g. types 0, 1, 0 give
                        // one organisation and two teachers. On error only a message is shown; the
                        // overlays were already cleared, so the map keeps just the circle.
                        if (data != null) {
                            mData.eduList = data;
                            int educount = 0;
                            int teacount = 0;
                            for (NbEduListData.EduInfo info : data) {
                                if (info.type == 0) {
                                    teacount += 1;
                                } else {
                                    educount += 1;
                                }
                            }
                            // Markers are built from mData.eduList, so it must be assigned before
                            // this call.
                            setMarks();
                            mEduListBtn.setText("范围内机构" + educount + "个，老师" + teacount + "位，点击查看更多");
                        } else {
                            showMessage(error);
                        }
                    }
                });
    }

    private void setCircle(LatLng latLng) {
        // Fallback used only when filter_data is null; otherwise the circle uses the same radius
        // as the request.
        int radius = 2000;
        if (filter_data != null) {
            radius = filter_data.radius;
        }
        ooCircle = new CircleOptions()
                .fillColor(getResources().getColor(R.color.nbedu_circle))
                .center(latLng)
                .radius(radius)
                .stroke(new Stroke(1, Color.RED));
        // Drawn before the list arrives, so the circle appears even when the request fails.
        mMapManager.addOverlay(ooCircle);
    }

    private void setMarks() {

        // Both containers are emptied before refilling so they hold only the current list's
        // markers.
        if (ooMarks == null) {
            ooMarks = new ArrayList<>();
        } else {
            ooMarks.clear();
        }
        if (mMap_Marks == null) {
            mMap_Marks = new HashMap<>();
        } else {
            mMap_Marks.clear();
        }

        List<NbEduListData.EduInfo> data = mData.eduList;
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                NbEduListData.EduInfo eduInfo = data.get(i);
                LatLng latLng = new LatLng(eduInfo.lat, eduInfo.lng);

                // Each marker icon is a fresh inflated view turned into a bitmap; type 1 shows the
                // school image, otherwise sex 0 shows the men image and any other value the women
                // image.
                View view = LayoutInflater.from(this).inflate(R.layout.view_nbedu_map_marker, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.nbedu_map_marker);
                if (eduInfo.type == 1) {
                    imageView.setImageResource(R.drawable.school);
                } else {
                    if (eduInfo.sex == 0) {
                        imageView.setImageResource(R.drawable.men);
                    } else {
                        imageView.setImageResource(R.drawable.women);
                    }
                }
                // zIndex 9 is set on every marker alike.
                OverlayOptions option = new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromView(view))
                        .zIndex(9);
                ooMarks.add(option);
                // The key is this exact options object, so a later lookup in showDetails works
                // only with the same instance; the id is stored as a string and parsed back there.
                mMap_Marks.put(option, eduInfo.id + "");
            }
        }
        // Adds the new markers without removing old ones; clearing happens in the reload handler
        // through removeAllOverlay.
        mMapManager.addOverlay(ooMarks);
    }

    @Override
    public void onReceiveLocation(LatLng latLng, BDLocation bdLocation) {
        // A null latLng means the fix failed: myLocation is cleared and a dialog asks the user to
        // check location settings.
        if (latLng != null) {
            myLocation = latLng;
        } else {
            myLocation = null;
            CommonDialog.Build(this)
                    .setTitle("提示")
                    .setMessage("位置获取失败，请检查定位设置")
                    .setClose("确定", null)
                    .showclose();
        }
        // Posted in both cases, so the list still loads around whatever the map centre is after a
        // failed fix.
        mHandler.sendEmptyMessage(HANDLE_LOAD_DATA);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        hideDetails();
    }

    @Override
    public boolean onMarkerClick(Marker marker, OverlayOptions markOp) {
        showDetails(markOp);
        return false;
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
        hideDetails();
        mHandler.removeMessages(HANDLE_LOAD_DATA);
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Removing first leaves one pending reload, 1200 ms after the last settle; two settles 0.5
        // s apart produce one load, 1.7 s after the first.
        mHandler.removeMessages(HANDLE_LOAD_DATA);
        mHandler.sendEmptyMessageDelayed(HANDLE_LOAD_DATA, 1200);
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {

    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onMapDoubleClick(LatLng latLng) {

    }

    @Override
    public void onMapLongClick(LatLng latLng) {

    }

    //    for data
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLE_LOAD_DATA) {
                // Overlays are cleared first so the new circle and markers do not pile onto the
                // old ones, then the centre is captured before the circle and the request that use
                // it.
                mMapManager.removeAllOverlay();
                centerPoint = mMapManager.getCenterScreenLL();
                setCircle(centerPoint);
                requestGetEduList();
            }
        }
    };

    //    点击监听器
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // A new listener is built on each call; it dispatches on the clicked view's id.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.neighboredu_map_details_more:
                        // selectInfo comes from showDetails; these buttons sit in the detail
                        // panel, which is only visible after a marker tap. The page gets the
                        // provider id and the centre of the last load; only the title depends on
                        // type.
                        if (selectInfo.type == 0) {
                            ActivityWebIntentData intentData = new ActivityWebIntentData();
                            intentData.url = "file:///android_asset/training/trainingcenterdetail.html?uid=" + BaseData.getInstance(NbEduMapActivity.this).uid + "&training_center_id=" + selectInfo.id + "&longitude=" + centerPoint.longitude + "&latitude=" + centerPoint.latitude + "&type=0";
                            intentData.title = "个人详情";
                            WebViewActivity.webActivity(NbEduMapActivity.this, intentData);
                        } else {
                            ActivityWebIntentData intentData = new ActivityWebIntentData();
                            intentData.url = "file:///android_asset/training/trainingcenterdetail.html?uid=" + BaseData.getInstance(NbEduMapActivity.this).uid + "&training_center_id=" + selectInfo.id + "&longitude=" + centerPoint.longitude + "&latitude=" + centerPoint.latitude + "&type=0";
                            intentData.title = "机构详情";
                            WebViewActivity.webActivity(NbEduMapActivity.this, intentData);
                        }
                        break;
                    case R.id.neighboredu_map_details_call:
                        // Dials the selected provider's number as stored in its tel field.
                        TelUtils.startDial(NbEduMapActivity.this, selectInfo.tel);
                        break;
                    case R.id.neighboredu_map_details_message:
                        ActivityChatIntentDataForSingle chatIntentData = new ActivityChatIntentDataForSingle();
                        // Opens a one-to-one chat with the selected provider's uid.
                        chatIntentData.uid_target = selectInfo.uid;
                        Intent intent = new Intent(NbEduMapActivity.this, ChatActivity.class);
                        intent.putExtra("IntentData", chatIntentData);
                        startActivity(intent);
                        break;
                    case R.id.neighboredu_map_details_Navi:
                        try {
                            // The start point is the map centre at the last load, not myLocation.
                            LatLng my_location = new LatLng(centerPoint.latitude, centerPoint.longitude);
                            LatLng target_location = new LatLng(selectInfo.lat, selectInfo.lng);
                            NaviParaOption para = new NaviParaOption();
                            para.startPoint(my_location);
                            para.startName("我的位置");
                            para.endPoint(target_location);
                            para.endName("目标位置");

//                          打开百度地图导航
                            BaiduMapNavigation.openBaiduMapNavi(para, NbEduMapActivity.this);
                        } catch (BaiduMapAppNotSupportNaviException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                            showMessage("您尚未安装百度地图app或app版本过低");
                        }
                        break;
                    // Both list entries open the filter screen with the same request code and
                    // centre; showlist is false here and true for the filter button.
                    case R.id.neighboredu_map_list_btn:
                        Intent intent_fl = new Intent(NbEduMapActivity.this, NbEdufilterActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("center", centerPoint);
                        bundle.putBoolean("showlist", false);
                        intent_fl.putExtras(bundle);
                        startActivityForResult(intent_fl, NBEDU_FILTER_REQUEST_CODE);
                        break;
                    case R.id.neighboredu_map_list_filter:
                        Intent intent_fl_list = new Intent(NbEduMapActivity.this, NbEdufilterActivity.class);
                        Bundle bundle_list = new Bundle();
                        bundle_list.putParcelable("center", centerPoint);
                        bundle_list.putBoolean("showlist", true);
                        intent_fl_list.putExtras(bundle_list);
                        startActivityForResult(intent_fl_list, NBEDU_FILTER_REQUEST_CODE);
                        break;
                    case R.id.neighboredu_map_mylocation:
                        // A tap before any fix does nothing.
                        if (myLocation != null) {
                            mMapManager.setMapCenter(myLocation);
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void onClickLeft() {
        finish();
    }

    @Override
    public void onClickRight() {
        // Dispatches on the role from the TCP reply: 0 opens the application page, 1 the personal
        // menu, 2 the organisation menu; -1 or any other value does nothing.
        switch (userEduType) {
            case 0:
                startEduApply();
                break;
            case 1:
                showEduPersonOper();
                break;
            case 2:
                showEduOrgznizationOper();
                break;
        }
    }

    private void startEduApply() {
        ActivityWebIntentData intentData = new ActivityWebIntentData();
        // Opens the application page for the current uid with type 0.
        intentData.url = "file:///android_asset/training/trainingcenterchoose.html?uid=" + BaseData.getInstance(this).uid + "&type=" + 0;
        intentData.title = "入驻申请";
        WebViewActivity.webActivity(this, intentData);
    }

    private void showEduOrgznizationOper() {
        // Options come from the host's bottom dialog, and the position passed to OnClick indexes
        // these four labels.
        operPanel = HostImpl.getHostInterface(this).getBottomOperateDialog(this, new String[]{"机构主页", "机构信息", "课程安排", "认证信息"});
        operPanel.setOnClickListener(new OperateDialog.OnOperateListener() {
            @Override
            public void OnClick(int position) {
                switch (position) {
                    case 0:
                        // The home page opens only for status values other than 0 (review
                        // pending), 2 (review failed) and 3 (courses and details still needed),
                        // e.g. status 1 opens it.
                        switch (userEduStatus) {
                            case 0:
                                showMessage("资料审核中，审核通过后才能进行此项操作");
                                break;
                            case 2:
                                showMessage("资料审核失败，审核通过后才能进行此项操作");
                                break;
                            case 3:
                                showMessage("请先录入课程及完善机构信息");
                                break;
                            default:
                                ActivityWebIntentData intentData = new ActivityWebIntentData();
                                // Coordinates fall back to 0 when no load has set centerPoint yet.
                                intentData.url = "file:///android_asset/training/trainingcenterdetail.html?uid=" + BaseData.getInstance(NbEduMapActivity.this).uid + "&training_center_id=" + userEduCenterId + "&longitude=" + (centerPoint == null ? 0 : centerPoint.longitude) + "&latitude=" + (centerPoint == null ? 0 : centerPoint.latitude) + "&type=" + 0;
                                intentData.title = "机构详情";
                                WebViewActivity.webActivity(NbEduMapActivity.this, intentData);
                                break;
                        }

                        break;
                    case 1:
                        // Info and course pages open only for status 1 or 3; 2 shows the failure
                        // message and every other value, including 0, the pending message.
                        if (userEduStatus == 2) {
                            showMessage("资料审核失败，审核通过后才能进行此项操作");
                        } else if (userEduStatus == 1 || userEduStatus == 3) {
                            ActivityWebIntentData intentData = new ActivityWebIntentData();
                            intentData.url = "file:///android_asset/training/trainingcentercomplete.html?uid=" + BaseData.getInstance(NbEduMapActivity.this).uid + "&training_center_id=" + userEduCenterId + "&isview=1&type=" + 0;
                            intentData.title = "机构信息";
                            WebViewActivity.webActivity(NbEduMapActivity.this, intentData);
                        } else {
                            showMessage("资料审核中，审核通过后才能进行此项操作");
                        }
                        break;
                    case 2:
                        if (userEduStatus == 2) {
                            showMessage("资料审核失败，审核通过后才能进行此项操作");
                        } else if (userEduStatus == 1 || userEduStatus == 3) {
                            ActivityWebIntentData intentDataPlan = new ActivityWebIntentData();
                            intentDataPlan.url = "file:///android_asset/training/trainingplanlist.html?uid=" + BaseData.getInstance(NbEduMapActivity.this).uid + "&training_center_id=" + userEduCenterId + "&isview=1&type=" + 0;
                            intentDataPlan.title = "课程信息";
                            WebViewActivity.webActivity(NbEduMapActivity.this, intentDataPlan);
                        } else {
                            showMessage("资料审核中，审核通过后才能进行此项操作");
                        }
                        break;
                    case 3:
                        // Certification opens whatever the status.
                        ActivityWebIntentData intentDataAttestation = new ActivityWebIntentData();
                        intentDataAttestation.url = "file:///android_asset/training/trainingcenteradd.html?uid=" + BaseData.getInstance(NbEduMapActivity.this).uid + "&training_center_id=" + userEduCenterId + "&isview=1&type=" + 0;
                        intentDataAttestation.title = "机构认证";
                        WebViewActivity.webActivity(NbEduMapActivity.this, intentDataAttestation);
                        break;
                }
            }
        });
        operPanel.show(NbEduMapActivity.this);
    }

    private void showEduPersonOper() {
        // Same rules as the organisation menu, with personal labels and titles, but the dialog is
        // built directly rather than through the host.
        operPanel = new CommonBottomOperateDialog(this, null, new String[]{"个人主页", "个人信息", "课程安排", "认证信息"}, true);
        operPanel.setOnClickListener(new OperateDialog.OnOperateListener() {
            @Override
            public void OnClick(int position) {
                switch (position) {
                    case 0:
                        // Status 0, 2 and 3 show messages; any other value opens the personal home
                        // page.
                        switch (userEduStatus) {
                            case 0:
                                showMessage("资料审核中，审核通过后才能进行此项操作");
                                break;
                            case 2:
                                showMessage("资料审核失败，审核通过后才能进行此项操作");
                                break;
                            case 3:
                                showMessage("请先录入课程及完善机构信息");
                                break;
                            default:
                                ActivityWebIntentData intentData = new ActivityWebIntentData();
                                intentData.url = "file:///android_asset/training/trainingcenterdetail.html?uid=" + BaseData.getInstance(getApplicationContext()).uid + "&training_center_id=" + userEduCenterId + "&longitude=" + (centerPoint == null ? 0 : centerPoint.longitude) + "&latitude=" + (centerPoint == null ? 0 : centerPoint.latitude) + "&type=" + 0;
                                intentData.title = "个人详情";
                                WebViewActivity.webActivity(NbEduMapActivity.this, intentData);
                                break;
                        }
                        break;
                    case 1:
                        // Only status 1 or 3 opens the page; 2 gives the failure message and
                        // anything else the pending message.
                        if (userEduStatus == 2) {
                            showMessage("资料审核失败，审核通过后才能进行此项操作");
                        } else if (userEduStatus == 1 || userEduStatus == 3) {
                            ActivityWebIntentData intentData = new ActivityWebIntentData();
                            intentData.url = "file:///android_asset/training/trainingcentercomplete.html?uid=" + BaseData.getInstance(getApplicationContext()).uid + "&training_center_id=" + userEduCenterId + "&isview=1&type=" + 0;
                            intentData.title = "个人家教信息";
                            WebViewActivity.webActivity(NbEduMapActivity.this, intentData);
                        } else {
                            showMessage("资料审核中，审核通过后才能进行此项操作");
                        }
                        break;
                    case 2:
                        // Same status rule as the information option, applied to the course list
                        // page.
                        if (userEduStatus == 2) {
                            showMessage("资料审核失败，审核通过后才能进行此项操作");
                        } else if (userEduStatus == 1 || userEduStatus == 3) {
                            ActivityWebIntentData intentDataPlan = new ActivityWebIntentData();
                            intentDataPlan.url = "file:///android_asset/training/trainingplanlist.html?uid=" + BaseData.getInstance(getApplicationContext()).uid + "&training_center_id=" + userEduCenterId + "&isview=1&type=" + 0;
                            intentDataPlan.title = "课程信息";
                            WebViewActivity.webActivity(NbEduMapActivity.this, intentDataPlan);
                        } else {
                            showMessage("资料审核中，审核通过后才能进行此项操作");
                        }
                        break;
                    case 3:
                        // Opens regardless of status, as in the organisation menu.
                        ActivityWebIntentData intentDataAttestation = new ActivityWebIntentData();
                        intentDataAttestation.url = "file:///android_asset/training/trainingcenteradd.html?uid=" + BaseData.getInstance(getApplicationContext()).uid + "&training_center_id=" + userEduCenterId + "&isview=1&type=" + 0;
                        intentDataAttestation.title = "个人认证";
                        WebViewActivity.webActivity(NbEduMapActivity.this, intentDataAttestation);
                        break;
                }
            }
        });
        operPanel.show(NbEduMapActivity.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only on RESULT_OK from the filter screen; the reload reads filter_data as it
        // stands at that moment and searches around the current map centre.
        if (resultCode == Activity.RESULT_OK && requestCode == NBEDU_FILTER_REQUEST_CODE) {
            mHandler.sendEmptyMessage(HANDLE_LOAD_DATA);
        }
    }

}
