/*
 * Lists the current user's test reports from request 29/241 and opens the tapped one. Every
 * created instance registers itself in the static shown list and leaves it in onDestroy, so
 * updateReportList can make all open lists reload. load replaces the reports list and the adapter
 * rows from the answer's list array, keeping them in the same order so a tap position picks the
 * matching JSON object. An eval_type of 3 opens StudyAbilityTestActivity with the report_id; any
 * other type opens the report's request address in WebViewActivity, titled from NAMES.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan;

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
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 测评报告: the user's submitted tests (29/241); a tap opens the report (the page or, for the
 * study ability test, StudyAbilityTestActivity).
 */
public class TestReportListActivity extends BaseTitleActivity {
    /**
     * Open instances, added in onCreate and removed in onDestroy; static, so one list is shared by
     * all of them.
     */
    private static final List<TestReportListActivity> shown = new ArrayList<>();
    /**
     * Indexed by eval_type 1 to 3; index 0, the empty string, serves any other type, so for
     * example eval_type 7 gives an empty name.
     */
    static final String[] NAMES = {"", "职业规划评估", "多元智能评估", "学习能力评估"};
    final List<JSONObject> reports = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void updateReportList(Context context) {
        // Iterates over a copy of shown so the list may change while the loop runs.
        for (TestReportListActivity a : new ArrayList<>(shown)) a.load();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("测评报告");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_class_select);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = findViewById(R.id.select_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes reports, which load fills in step with the adapter rows.
                JSONObject r = reports.get(position);
                int type = r.optInt("eval_type");
                if (type == 3) {
                    startActivity(new Intent(TestReportListActivity.this, StudyAbilityTestActivity.class)
                            .putExtra(INTENT_DATA, r.optInt("report_id")));
                } else {
                    ActivityWebIntentData data = new ActivityWebIntentData();
                    data.url = r.optString("request");
                    // Same clamp as in load: an eval_type outside 1 to 3 titles the page with an
                    // empty name.
                    data.title = NAMES[type < 1 || type > 3 ? 0 : type];
                    WebViewActivity.webActivity(TestReportListActivity.this, data);
                }
            }
        });
        shown.add(this);
        load();
    }

    @Override
    protected void onDestroy() {
        shown.remove(this);
        super.onDestroy();
    }

    void load() {
        try {
            mHostInterface.startTcp(this, 29, 241, new JSONObject().put("uid", BaseData.getInstance(this).uid).toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        return;
                    }
                    try {
                        JSONArray a = new JSONObject(result.getContent()).optJSONArray("list");
                        // reports and adapter are cleared together before any row is added, so
                        // each reload replaces rather than appends and positions stay aligned.
                        reports.clear();
                        adapter.clear();
                        for (int i = 0; a != null && i < a.length(); i++) {
                            JSONObject r = a.getJSONObject(i);
                            reports.add(r);
                            int type = r.optInt("eval_type");
                            // Each row is the type name, two spaces and the report's date.
                            adapter.add(NAMES[type < 1 || type > 3 ? 0 : type] + "  " + r.optString("date"));
                        }
                    } catch (Exception e) {
                        showMessage("数据解析异常");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
