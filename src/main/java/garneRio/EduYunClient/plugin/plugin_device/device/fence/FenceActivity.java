/*
 * Lists a device's fences. onResume reads them again with request 7/308 every time the screen
 * comes back, for example from FenceEditActivity. Each reply item becomes a FenceData in fences
 * and a summary line in the adapter at the same position, and a tap sends that FenceData with the
 * device to the editor. Without a device extra the screen shows a message and closes.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 电子围栏: the device's fences (7/308). "添加" and a tap open FenceEditActivity, with the tapped
 * "fence" to edit it.
 */
public class FenceActivity extends BaseTitleActivity {
    private DeviceData deviceData;
    /**
     * Parallel to the adapter: index i here is the fence summarised in row i, which the tap
     * handler relies on.
     */
    private final List<FenceData> fences = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void initTitle() {
        setTitleMiddle("电子围栏");
        setDefaultBack();
        setTitleRight("添加");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_fence);
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("设备数据空");
            finish();
            return;
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = findViewById(R.id.fence_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(FenceActivity.this, FenceEditActivity.class)
                        .putExtra("device", deviceData).putExtra("fence", fences.get(position)));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers the case where onCreate found no device, so load never dereferences a null
        // deviceData.
        if (deviceData != null) {
            load();
        }
    }

    @Override
    public void onClickRight() {
        // No fence extra is sent here, so the editor receives only the device when adding.
        startActivity(new Intent(this, FenceEditActivity.class).putExtra("device", deviceData));
    }

    private void load() {
        try {
            JSONObject json = new JSONObject();
            json.put("imei", deviceData.imei);
            mHostInterface.startTcp(this, 7, 308, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        return;
                    }
                    try {
                        JSONArray array = new JSONObject(result.getContent()).optJSONArray("list");
                        // Both lists are emptied only after the reply parses as JSON, so a failed
                        // or unreadable reply keeps the previous rows. An item that fails
                        // getJSONObject partway through leaves only the rows read so far.
                        fences.clear();
                        adapter.clear();
                        // A missing list gives an empty screen rather than an error.
                        for (int i = 0; array != null && i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            FenceData fence = new FenceData();
                            fence.id = o.optInt("id");
                            fence.name = o.optString("name");
                            fence.addr = o.optString("addr");
                            // Missing coordinates default to 1000, the FenceData value for no
                            // centre yet. The reply key is lng while the field is lon.
                            fence.lat = o.optDouble("lat", 1000);
                            fence.lon = o.optDouble("lng", 1000);
                            // The other defaults match FenceData's: radius 500 metres, and day
                            // 1234567 for every weekday.
                            fence.radius = o.optInt("radius", 500);
                            fence.alarm = o.optInt("alarm");
                            fence.day = o.optString("day", "1234567");
                            fence.alarm_mode = o.optInt("alarm_mode");
                            fences.add(fence);
                            // For example, a fence named 学校 at 某路 with radius 500 shows as 学校  某路
                            // 500米.
                            adapter.add(fence.name + "  " + fence.addr + "  " + fence.radius + "米");
                        }
                    } catch (Exception e) {
                        showMessage("数据解析出错");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
