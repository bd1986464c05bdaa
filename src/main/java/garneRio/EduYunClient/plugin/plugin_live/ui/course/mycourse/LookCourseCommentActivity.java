/*
 * Shows every comment on one course. The course identifiers from the "IntentData" extra are posted
 * with request 207, and each element of the reply array becomes one row of nickname, star count
 * and text. The header shows how many rows were built. Without the extra the screen closes before
 * any request is made.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_live.intent.CourseCommentIntentData;
import garneRio.EduYunClient.plugin.plugin_live.ui.LiveListActivity;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveRequest;

/**
 * 一门课的全部评价（25,207）
 */
public class LookCourseCommentActivity extends LiveListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CourseCommentIntentData data = (CourseCommentIntentData) getIntent().getSerializableExtra("IntentData");
        if (data == null) {
            finish();
            return;
        }
        LiveRequest.post(this, 207, new LiveRequest.Listener() {
            @Override
            public void onReply(String content) {
                List<String> rows = new ArrayList<>();
                try {
                    // The reply must be a bare JSON array. If it is not, or an element is not an
                    // object, the exception is only logged and the rows parsed so far are still
                    // shown.
                    JSONArray array = new JSONArray(content);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        // Each row has two lines: a rate of 4 gives "nick  4星" on top and the
                        // comment text below. Missing fields become empty text or 0.
                        rows.add(o.optString("nick_name") + "  " + o.optInt("rate") + "星\n" + o.optString("content"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The count is of rows actually built, so a reply that fails to parse shows 0 or
                // the partial count.
                mHeader.setText(rows.size() + "条评价");
                setRows(rows);
            }
        }, "course_id", data.course_id, "course_type", data.course_type, "course_summary_id", data.course_summary_id,
                "to1_course_id", data.to1_course_id);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("课程评价");
        setDefaultBack();
    }
}
