/*
 * Lists each student of a class for one homework, with a handed-in state and a total count;
 * class_id 0 asks for every class. load sends 21/214 and refills students and rows together, so a
 * row's position indexes its JSON object. Tapping a row with a positive submit_id opens
 * HomeworkMoreDetailsActivity in CORRECT_CONTENT mode. onRestart reloads, so states changed by a
 * correction show on return.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.MesStatus;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Who of a class (class_id 0: every class of the homework) handed a homework in (21/214). A
 * handed-in row opens it for correcting.
 */
public class NeedSubmitLookResultActivity extends BaseTitleActivity {
    /**
     * Kept index-for-index with rows; the click handler relies on this.
     */
    private final List<JSONObject> students = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView countText;
    private int mes_send_id, class_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The homework's send id arrives as an int under the "IntentData" key; 0 if missing.
        mes_send_id = getIntent().getIntExtra("IntentData", 0);
        class_id = getIntent().getIntExtra("class_id", 0);
        setContentView(R.layout.activity_homework_need_submit);
        countText = findViewById(R.id.homework_need_submit_count);
        ListView listView = findViewById(R.id.homework_need_submit_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject s = students.get(position);
                // Rows with no positive submit_id, shown as not handed in, ignore taps.
                if (s.optLong("submit_id") > 0)
                    startActivity(new Intent(NeedSubmitLookResultActivity.this, HomeworkMoreDetailsActivity.class)
                            .putExtra("submit_id", s.optLong("submit_id")).putExtra("page", HomeworkMoreDetailsActivity.CORRECT_CONTENT));
            }
        });
        load();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reload on return from the detail screen so a just-corrected student's state is current.
        load();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("查看统计");
    }

    private void load() {
        JSONObject json = new JSONObject();
        try {
            json.put("mes_send_id", mes_send_id).put("class_id", class_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoad();
        mHostInterface.startTcp(this, 21, 214, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                if (!result.isSuccessed()) {
                    showMessage(result.getContent());
                    return;
                }
                // Both lists are cleared before parsing. A parse error leaves them partly filled
                // or empty, but they stay in step.
                students.clear();
                rows.clear();
                try {
                    JSONObject reply = new JSONObject(result.getContent());
                    JSONArray list = reply.optJSONArray("list");
                    int submitted = 0;
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject s = list.getJSONObject(i);
                        students.add(s);
                        // A positive submit_id counts as handed in. For example, 30 students with
                        // 12 submit ids gives 12 submitted and 18 not.
                        if (s.optLong("submit_id") > 0)
                            submitted++;
                        String state = s.optLong("submit_id") > 0 ? MesStatus.text(s.optInt("mes_status")) : "未提交";
                        rows.add(s.optString("real_name") + "  " + state);
                    }
                    countText.setText("已提交 " + submitted + " 人，未提交 " + (students.size() - submitted) + " 人");
                } catch (JSONException e) {
                    showMessage("数据错误");
                }
                // Called outside the try, so the adapter also sees cleared or partial lists after
                // a parse error.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
