/*
 * Lists the teachers the user follows, with one row of name and subject per entry. The request
 * runs in onResume, so the list reloads after returning from a teacher's page. A row's position
 * indexes the teachers array stored with the reply.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_live.ui.LiveListActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveRequest;

/** 我关注的老师（25,209）：a tap opens the teacher's page, where the follow can be undone. */
public class AttentionTeacherActivity extends LiveListActivity {
    private JSONArray teachers = new JSONArray();

    @Override
    public void onResume() {
        super.onResume();
        LiveRequest.post(this, 209, new LiveRequest.Listener() {
            @Override
            public void onReply(String content) {
                // A reply without a list gives an empty array and no rows rather than null.
                JSONArray list = LiveRequest.object(content).optJSONArray("list");
                // The array is replaced, not appended to, so row positions match the latest reply.
                teachers = list == null ? new JSONArray() : list;
                List<String> rows = new ArrayList<>();
                for (int i = 0; i < teachers.length(); i++) {
                    JSONObject t = teachers.optJSONObject(i);
                    rows.add(t.optString("real_name") + "  " + t.optString("subject_name"));
                }
                setRows(rows);
            }
        });
    }

    @Override
    protected void onRowClick(int position) {
        JSONObject t = teachers.optJSONObject(position);
        Intent intent = new Intent(this, TeacherDetailAcitivty.class);
        // The teacher page gets type 1 together with both the teacher id and the uid.
        intent.putExtra("type", 1);
        intent.putExtra("teacher_id", t.optInt("teacher_id"));
        intent.putExtra("teacher_uid", t.optLong("uid"));
        startActivity(intent);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("我关注的老师");
        setDefaultBack();
    }
}
