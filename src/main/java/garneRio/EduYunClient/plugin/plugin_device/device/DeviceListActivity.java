/*
 * Lists the user's devices from DeviceDBUtil and opens or returns the tapped one. Two lists are
 * kept in step: devices holds the DeviceData objects, and the ArrayAdapter holds one label per
 * device in the same order, so a tap's position indexes both. The list is requested again on every
 * onResume, so coming back from adding or changing a device reloads it.
 */
package garneRio.EduYunClient.plugin.plugin_device.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.db.DeviceDBUtil;
import garneRio.EduYunClient.plugin.plugin_device.device.bind.ManualInputActivity;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 我的设备: the devices bound to the user's children (cached, then 7/45). "添加" binds one by its
 * IMEI; with "from_map" a tap returns the device as "device", otherwise it opens its settings.
 */
public class DeviceListActivity extends BaseTitleActivity implements DeviceDBUtil.OnGetDevicesListenerEx {
    /**
     * Parallel to the adapter's strings; show rebuilds both together so their indices always
     * match.
     */
    final List<DeviceData> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void initTitle() {
        setTitleMiddle("我的设备");
        setDefaultBack();
        setTitleRight("添加");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_class_select);
        // Starts with an empty list; rows only appear once show runs.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = findViewById(R.id.select_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceData device = devices.get(position);
                // The "from_map" extra is read at tap time from the launching intent. When it is
                // true, the device goes back as the result and the screen closes without opening
                // settings.
                if (getIntent().getBooleanExtra("from_map", false)) {
                    setResult(RESULT_OK, new Intent().putExtra("device", device));
                    finish();
                    return;
                }
                startActivity(new Intent(DeviceListActivity.this, DeviceSetActivity.class).putExtra("device", device));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes in onResume rather than onCreate, so returning from ManualInputActivity or
        // DeviceSetActivity shows the current list.
        DeviceDBUtil.getDeviceList(this, this);
    }

    @Override
    public void onClickRight() {
        startActivity(new Intent(this, ManualInputActivity.class));
    }

    @Override
    public void list(List<DeviceData> datas) {
        show(datas);
    }

    @Override
    public void result(List<DeviceData> datas, String reason) {
        // A null list means failure: the reason is shown and the existing rows are kept.
        if (datas == null) {
            showMessage(reason);
            return;
        }
        show(datas);
    }

    /**
     * Clears both lists before refilling, so repeated callbacks do not duplicate rows. Example
     * label: bind_child_name "小明" with imei "123" gives "小明的设备  123", with two spaces before the
     * IMEI.
     */
    private void show(List<DeviceData> datas) {
        devices.clear();
        devices.addAll(datas);
        adapter.clear();
        for (DeviceData d : devices)
            adapter.add(d.bind_child_name + "的设备  " + d.imei);
    }
}
