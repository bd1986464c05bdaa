/*
 * Lists who bought a course. The course_type and course_id from the intent are posted with request
 * 206, and each element of the reply array becomes a row of nickname and purchase time. The header
 * shows the row count.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_live.ui.LiveListActivity;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveRequest;

/**
 * 一门课的购买情况（25,206）：course_type 1 班课、2 一对一
 */
public class PurchaseDetailsActivity extends LiveListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LiveRequest.post(this, 206, new LiveRequest.Listener() {
            @Override
            public void onReply(String content) {
                List<String> rows = new ArrayList<>();
                try {
                    // The reply must be a bare JSON array. A parse failure is only logged, and the
                    // rows read before it are still shown.
                    JSONArray array = new JSONArray(content);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        rows.add(o.optString("nick_name") + "  " + o.optString("buy_time"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Counts the rows built, not the size the server meant to send.
                mHeader.setText(rows.size() + "人购买");
                setRows(rows);
            }
        }, "course_type", getIntent().getIntExtra("course_type", 1), "course_id", getIntent().getIntExtra("course_id", 0));
    }

    @Override
    public void initTitle() {
        setTitleMiddle("购买详情");
        setDefaultBack();
    }
}
