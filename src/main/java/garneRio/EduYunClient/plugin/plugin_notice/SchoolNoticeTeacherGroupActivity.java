/*
 * Loads the school's teacher groups over TCP, shows them as a single-choice list with the
 * previously chosen group ticked, and returns the tapped group at once. groups and names are
 * filled together in server order, so a tapped position picks its entity from groups at the same
 * index. There is no confirm button; tapping a row both selects and closes.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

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
import garneRio.EduYunClient.plugin.plugin_notice.beans.TeacherGroupEntity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/** Picks the school's teacher group that signs a notice (21,104); the TeacherGroupEntity in and out in "IntentData". */
public class SchoolNoticeTeacherGroupActivity extends BaseTitleActivity {
    private final List<TeacherGroupEntity> groups = new ArrayList<>();
    private final List<String> names = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_select);
        // The earlier choice, null when none was passed; it is matched to the loaded rows by id
        // only.
        final TeacherGroupEntity old = (TeacherGroupEntity) getIntent().getSerializableExtra("IntentData");
        final ListView list = findViewById(R.id.notice_select_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap ends the screen right away with that group as the result.
                setResult(RESULT_OK, new Intent().putExtra("IntentData", groups.get(position)));
                finish();
            }
        });
        try {
            showLoad();
            // Only the school_id of the current identity is sent.
            JSONObject json = new JSONObject().put("school_id", BaseData.getInstance(this).getIdentity().school_id);
            mHostInterface.startTcp(this, 21, 104, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        return;
                    }
                    try {
                        JSONArray array = new JSONObject(result.getContent()).getJSONArray("groups");
                        for (int i = 0; i < array.length(); i++) {
                            TeacherGroupEntity group = new TeacherGroupEntity();
                            // id is required, so a row without it throws and stops the loop; name
                            // falls back to an empty string.
                            group.id = array.getJSONObject(i).getInt("id");
                            group.name = array.getJSONObject(i).optString("name");
                            groups.add(group);
                            names.add(group.name);
                            // Index i matches the row's list position because both lists start
                            // empty and grow in step.
                            if (old != null && old.id == group.id)
                                list.setItemChecked(i, true);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("选择分组");
        setDefaultBack();
    }
}
