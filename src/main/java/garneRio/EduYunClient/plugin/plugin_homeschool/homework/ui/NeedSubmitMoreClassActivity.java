/*
 * Lists the classes a homework was sent to, each with its handed-in count from request 21/215.
 * classes and rows are filled in the same order, so a tapped position picks its class JSON. A tap
 * opens NeedSubmitLookResultActivity for that class. The list is loaded once in onCreate and not
 * refreshed on return.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/** The classes a homework went to, each with how many handed it in (21/215); a row opens that class. */
public class NeedSubmitMoreClassActivity extends BaseTitleActivity {
    /**
     * Kept index-for-index with rows for the click handler.
     */
    private final List<JSONObject> classes = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private int mes_send_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same "IntentData" int key that NeedSubmitLookResultActivity reads; 0 if missing.
        mes_send_id = getIntent().getIntExtra("IntentData", 0);
        setContentView(R.layout.activity_homework_need_submit);
        // Reuses the per-student layout but hides its count line.
        findViewById(R.id.homework_need_submit_count).setVisibility(View.GONE);
        ListView listView = findViewById(R.id.homework_need_submit_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Forwards the homework id under "IntentData" and the row's class_id, the keys the
                // student list reads.
                startActivity(new Intent(NeedSubmitMoreClassActivity.this, NeedSubmitLookResultActivity.class)
                        .putExtra("IntentData", mes_send_id).putExtra("class_id", classes.get(position).optInt("class_id")));
            }
        });
        // The lists are appended to without clearing, which is fine only because this load runs
        // once.
        JSONObject json = new JSONObject();
        try {
            json.put("mes_send_id", mes_send_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoad();
        mHostInterface.startTcp(this, 21, 215, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                if (!result.isSuccessed()) {
                    showMessage(result.getContent());
                    return;
                }
                try {
                    JSONArray list = new JSONObject(result.getContent()).optJSONArray("list");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject c = list.getJSONObject(i);
                        classes.add(c);
                        // Label from class_name plus submitted and total, e.g. 12 and 30 give
                        // "…12/30".
                        rows.add(c.optString("class_name") + "  已提交 " + c.optInt("submitted") + "/" + c.optInt("total"));
                    }
                } catch (JSONException e) {
                    showMessage("数据错误");
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("查看统计");
    }
}
