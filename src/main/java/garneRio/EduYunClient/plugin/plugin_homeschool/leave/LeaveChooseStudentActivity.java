/*
 * Lets a teacher pick one student from their classes, loaded by request 21/181 with the account
 * uid. students and names are filled together so a tapped position maps to its JSON. choose packs
 * the class and child into extras and returns to AddRequestActivity.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave;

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
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.LeaveClassStudentResult;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * A teacher picks a student of their classes (21/181); the pick goes back to AddRequestActivity's
 * onNewIntent as child_data and class_data.
 */
public class LeaveChooseStudentActivity extends BaseTitleActivity {
    /**
     * Kept index-for-index with names for the click handler.
     */
    private final List<JSONObject> students = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("选择学生");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_choose_student);
        ListView listView = (ListView) findViewById(R.id.leave_student_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(students.get(position));
            }
        });
        load();
    }

    private void load() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(this).uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoad();
        mHostInterface.startTcp(this, 21, 181, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                if (!result.isSuccessed()) {
                    showMessage(result.getContent());
                    return;
                }
                try {
                    JSONArray list = new JSONObject(result.getContent()).optJSONArray("list");
                    // Cleared only after the reply parses as an object, so a bad reply keeps the
                    // earlier rows.
                    students.clear();
                    names.clear();
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject s = list.getJSONObject(i);
                        students.add(s);
                        // Each row shows class name then child name, so one child in two classes
                        // appears twice.
                        names.add(s.optString("class_name") + "  " + s.optString("child_name"));
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // Parse errors are only logged; no message is shown.
                    e.printStackTrace();
                }
            }
        });
    }

    private void choose(JSONObject s) {
        // Only class_id, grade_id and class_name are filled in the t_class passed back.
        t_class c = new t_class();
        c.class_id = s.optInt("class_id");
        c.grade_id = s.optInt("grade_id");
        c.class_name = s.optString("class_name");
        Intent intent = new Intent(this, AddRequestActivity.class);
        // CLEAR_TOP with SINGLE_TOP removes activities above an existing AddRequestActivity and
        // delivers this intent to that instance instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("child_data", new LeaveClassStudentResult(s.optString("child_name"), s.optLong("uid_child")));
        intent.putExtra("class_data", c);
        startActivity(intent);
        // Finishing ensures this picker is not left on the back stack.
        finish();
    }
}
