/*
 * Lists a watch's phone book. On create it uses the static cache when it belongs to the same IMEI;
 * otherwise it reads the list with 303. Adding a number sends 304, and the reply's list replaces
 * both the screen and the cache. Tapping an entry opens SelectIdentityActivity with the number,
 * identity and position, and the returned identity is written into that entry in place. The static
 * careImei/carelist pair outlives the activity, so it lasts until clearcarelist or the next
 * successful reply.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.tel.watch_g;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.id.SelectIdentityActivity;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 电话号码 of a watch G (type 3): its phone book, each number with who it is (7/303 list, 7/304
 * add). A tap picks the identity in SelectIdentityActivity, which saves it (7/58). The list is
 * kept per watch until clearcarelist().
 */
public class TelSetGActivity extends BaseTitleActivity {
    private static final int REQUEST_IDENTITY = 100;
    /**
     * careImei and carelist are set together after each parsed reply and cleared together, so
     * carelist always belongs to the watch named by careImei.
     */
    private static String careImei;
    private static List<JSONObject> carelist;

    private DeviceData deviceData;
    /**
     * After show, tels holds the same JSONObject instances as carelist, so identity edits in
     * onActivityResult also change the cached entries.
     */
    private final List<JSONObject> tels = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText telEdit;

    public static void clearcarelist() {
        carelist = null;
        careImei = null;
    }

    @Override
    public void initTitle() {
        setTitleMiddle("电话号码");
        setDefaultBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_tel_g);
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("设备数据空");
            finish();
            return;
        }
        telEdit = findViewById(R.id.tel_new);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = findViewById(R.id.tel_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject tel = tels.get(position);
                Intent intent = new Intent(TelSetGActivity.this, SelectIdentityActivity.class);
                intent.putExtra("device", deviceData);
                intent.putExtra("phone", tel.optString("tel"));
                intent.putExtra("identity", tel.optString("relation"));
                // The position goes out and comes back in the result, so onActivityResult knows
                // which entry changed.
                intent.putExtra("index", position);
                startActivityForResult(intent, REQUEST_IDENTITY);
            }
        });
        findViewById(R.id.tel_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add();
            }
        });
        // A cached list for another watch is ignored and read again, so switching watches never
        // shows the previous phone book.
        if (carelist != null && deviceData.imei.equals(careImei)) {
            show(carelist);
        } else {
            request(303, new JSONObject());
        }
    }

    private void add() {
        String tel = telEdit.getText().toString().trim();
        // Only 3 to 20 digits pass after trimming; inner spaces or a leading + are rejected.
        if (!tel.matches("\\d{3,20}")) {
            showMessage("请输入正确的电话号码");
            return;
        }
        try {
            request(304, new JSONObject().put("tel", tel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both 303 and 304 go through here, and either reply's list replaces the screen and the cache.
     */
    private void request(int sub, JSONObject json) {
        try {
            json.put("imei", deviceData.imei);
            showLoad();
            mHostInterface.startTcp(this, 7, sub, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        return;
                    }
                    try {
                        JSONArray array = new JSONObject(result.getContent()).optJSONArray("list");
                        List<JSONObject> list = new ArrayList<>();
                        for (int i = 0; array != null && i < array.length(); i++) {
                            list.add(array.getJSONObject(i));
                        }
                        careImei = deviceData.imei;
                        carelist = list;
                        // The input is cleared only after a parsed success, so a rejected number
                        // stays in the field.
                        telEdit.setText(null);
                        show(list);
                    } catch (Exception e) {
                        showMessage("数据解析出错");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * tels is cleared before the copy, so passing tels itself would leave it empty;
     * onActivityResult passes a copy for that reason.
     */
    private void show(List<JSONObject> list) {
        tels.clear();
        tels.addAll(list);
        adapter.clear();
        for (JSONObject tel : tels) {
            String relation = tel.optString("relation");
            // An entry with no relation shows 未设置身份; for example, {tel:12345} becomes 未设置身份
            // 12345.
            adapter.add((relation.isEmpty() ? "未设置身份" : relation) + "  " + tel.optString("tel"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IDENTITY && resultCode == RESULT_OK && data != null) {
            int index = data.getIntExtra("index", -1);
            // An index that is missing (-1) or out of range for the current list is ignored.
            if (index >= 0 && index < tels.size()) {
                try {
                    // A null identity extra removes the relation key, because JSONObject.put with
                    // a null value removes the name.
                    tels.get(index).put("relation", data.getStringExtra("identity"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                show(new ArrayList<>(tels));
            }
        }
    }
}
