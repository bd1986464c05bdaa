/*
 * Runs a name search and opens a timetable for the hit tapped. The search button trims the input,
 * rejects blank text and sends the stored identity with the text through
 * QueryTimetableResult.getTimeTableData; a reply replaces the parallel item list and the adapter's
 * display strings and toggles the empty view. A tap copies five fields of the matching item into
 * StudentTimeTableIntentData and starts StudentTimeTableActivity.
 */
package garneRio.EduYunClient.plugin.plugin_timetable;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.QueryTimetableResult;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.intentData.StudentTimeTableIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Finds students by name (8/241 with txt) and opens the one tapped in StudentTimeTableActivity.
 */
public class SearchCourseActivity extends BaseTitleActivity {
    /**
     * Kept in the same order as the adapter's strings so a tapped position finds its item.
     */
    final List<QueryTimetableResult.QueryItem> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void initTitle() {
        setTitleMiddle("搜索学生课表");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_course);
        ListView list = findViewById(R.id.search_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QueryTimetableResult.QueryItem item = items.get(position);
                // uid, class_id, school_id, user_type and name are copied one by one from the hit.
                StudentTimeTableIntentData data = new StudentTimeTableIntentData();
                data.uid = item.uid;
                data.class_id = item.class_id;
                data.school_id = item.school_id;
                data.user_type = item.user_type;
                data.name = item.name;
                startActivity(new Intent(SearchCourseActivity.this, StudentTimeTableActivity.class).putExtra(INTENT_DATA, data));
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit field is looked up on each tap and its text trimmed, so spaces alone
                // count as empty.
                search(((EditText) findViewById(R.id.search_edit)).getText().toString().trim());
            }
        });
    }

    private void search(String txt) {
        // Blank input shows a prompt and sends nothing.
        if (TextUtils.isEmpty(txt)) {
            showMessage("请输入学生姓名");
            return;
        }
        try {
            IdentityBean identity = BaseData.getInstance(this).getIdentity();
            JSONObject json = new JSONObject().put("uid", identity.uid).put("school_id", identity.school_id)
                    .put("user_type", identity.user_type).put("txt", txt).put("last_order_id", 0).put("page_size", 50);
            QueryTimetableResult.getTimeTableData(this, json, new QueryTimetableResult.onTimeTableDataListener() {
                @Override
                public void onTimeTableData(QueryTimetableResult result, long errCode, String errmsg) {
                    if (result == null) {
                        // On failure the old results stay on screen and only errmsg is shown.
                        showMessage(errmsg);
                        return;
                    }
                    items.clear();
                    items.addAll(result.list);
                    adapter.clear();
                    // Each item's show text is what its row displays.
                    for (QueryTimetableResult.QueryItem i : items) adapter.add(i.show);
                    // The empty view appears only after a successful search with no hits.
                    findViewById(R.id.search_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                }
            });
        } catch (Exception e) {
            // A JSON-building error is printed to the log and no message is shown.
            e.printStackTrace();
        }
    }
}
