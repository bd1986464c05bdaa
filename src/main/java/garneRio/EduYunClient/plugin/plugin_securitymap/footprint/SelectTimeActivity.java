/*
 * Builds its layout in code: a row of three day buttons, a text list, and a map below that takes
 * the remaining height. The device comes from the intent's parcelable extra, and without one the
 * screen closes at once. Each button, like the first load, goes through request. request formats
 * the chosen date and sends it with the device's imei over TCP. A matching answer goes to show,
 * which redraws the markers and the text list. The day field is shared state: request sets it and
 * show prints it in the heading.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.footprint;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.map.MapStatusUpdateFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_securitymap.beans.StudentsPoint;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * A device's footprint: pick one of the last three days, and its reported positions (15,248 {imei, date})
 * are drawn on the map and listed.
 */
public class SelectTimeActivity extends BaseTitleActivity {
    /**
     * Used both as the request's sub-command and as the check on the answer, so answers carrying
     * any other sub-command are dropped.
     */
    public static final int SUB_FOOTPRINT = 248;
    private StudentsPoint point;
    private MapView mapView;
    private TextView listText;
    private String day;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null; the check comes only after the whole layout is built, so onDestroy, which
        // calls mapView.onDestroy, still finds a map view when the screen closes at once.
        point = getIntent().getParcelableExtra("garneRio.EduYunClient.map.StudentsPoint");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout days = new LinearLayout(this);
        // The button index doubles as the number of days back: 0 is today, 1 yesterday, 2 the day
        // before.
        String[] names = {"今天", "昨天", "前天"};
        for (int i = 0; i < names.length; i++) {
            // Copied into a final local so the anonymous listener captures this iteration's value
            // rather than the loop variable.
            final int back = i;
            Button b = new Button(this);
            b.setText(names[i]);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    request(back);
                }
            });
            // Width 0 with weight 1 splits the row into three equal thirds; -2 is WRAP_CONTENT for
            // the height.
            days.addView(b, new LinearLayout.LayoutParams(0, -2, 1));
        }
        root.addView(days);
        listText = new TextView(this);
        listText.setPadding(20, 10, 20, 10);
        root.addView(listText);
        mapView = new MapView(this);
        // -1 is MATCH_PARENT width; height 0 with weight 1 gives the map whatever height the
        // buttons and text leave.
        root.addView(mapView, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
        if (point == null) {
            showMessage("未选择设备");
            finish();
            return;
        }
        // Loads today's footprint without waiting for a tap.
        request(0);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("足迹");
        setDefaultBack();
    }

    /**
     * Moves a calendar back daysBack days, letting Calendar carry across month and year bounds, so
     * 1 on the first of a month gives the last day of the month before. It keeps the result in day
     * as yyyy-MM-dd and sends {imei, date}. A JSON failure is only printed, and because showLoad
     * comes after the JSON is built, that failure leaves no loading indicator up.
     */
    private void request(int daysBack) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
        try {
            JSONObject req = new JSONObject();
            req.put("imei", point.getImei());
            req.put("date", day);
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 15, SUB_FOOTPRINT, req.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Runs before any check, so the indicator is removed even for a null or
                    // unrelated answer.
                    dismissLoad();
                    if (result == null || result.getSubcommond() != SUB_FOOTPRINT) {
                        return;
                    }
                    if (result.isSuccessed()) {
                        // On success the content is parsed as JSON holding a position array; on
                        // failure the content itself is shown as the message.
                        show(result.getContent());
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every overlay first so switching days does not pile markers from several days onto
     * the map. The text starts with the child name and the day, then gets one line per position of
     * time and address. Each position also gets a marker titled with its raw report time.
     */
    private void show(String content) {
        BaiduMap map = mapView.getMap();
        map.clear();
        StringBuilder sb = new StringBuilder(point.getChild_name()).append(" ").append(day);
        try {
            JSONArray a = new JSONObject(content).getJSONArray("position");
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                LatLng p = new LatLng(o.optDouble("lat_baidu"), o.optDouble("lng_baidu"));
                map.addOverlay(new MarkerOptions().position(p).title(o.optString("report_time")));
                bounds.include(p);
                // The T between date and time is replaced by a space for the list only; the marker
                // title above keeps the raw text.
                sb.append("\n").append(o.optString("report_time").replace('T', ' ')).append("  ").append(o.optString("addr"));
            }
            // The bounds are built only when at least one point was included; with none, the map
            // keeps its previous view and the list says there is no footprint.
            if (a.length() == 0) {
                sb.append("\n没有足迹");
            } else {
                map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds.build()));
            }
        } catch (Exception e) {
            // A missing position array or bad JSON lands here; markers added before the failure
            // stay on the map, and the heading is still shown.
            sb.append("\n数据解析异常");
        }
        listText.setText(sb);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView is driven through the activity's lifecycle by these forwarding calls.
        mapView.onResume();
    }

    @Override
    public void onDestroy() {
        // The map view is torn down before the activity's own onDestroy runs.
        mapView.onDestroy();
        super.onDestroy();
    }
}
