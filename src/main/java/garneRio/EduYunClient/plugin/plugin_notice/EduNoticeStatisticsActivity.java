/*
 * Builds a request from the notice id, class id and school id passed in the intent (each 0 if
 * absent), sends it over TCP, and fills one list with the receivers who have read the notice and
 * those who have not, plus a count line above it. All work happens in onCreate and its callback;
 * add only appends to rows, so the adapter is refreshed once after both groups are in.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.content.Context;
import android.os.Bundle;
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
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/** Who of a sent notice's receivers has read it (21,100 with the notice id, class and school). */
public class EduNoticeStatisticsActivity extends BaseTitleActivity {
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView summary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu_notice_statistics);
        summary = findViewById(R.id.notice_statistics_summary);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        ((ListView) findViewById(R.id.notice_statistics_list)).setAdapter(adapter);
        try {
            JSONObject json = new JSONObject();
            // sendId is read as a long extra and classId and schoolId as int extras; an extra
            // stored under another type yields the default 0.
            json.put("send_id", getIntent().getLongExtra("sendId", 0));
            json.put("class_id", getIntent().getIntExtra("classId", 0));
            json.put("school_id", getIntent().getIntExtra("schoolId", 0));
            showLoad();
            mHostInterface.startTcp(this, 21, 100, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(result.getContent());
                        JSONArray read = json.optJSONArray("read"), unread = json.optJSONArray("unread");
                        // Example: 12 read and 3 unread show 已读 12 人，未读 3 人; the read rows are
                        // added first, so they head the list.
                        summary.setText(String.format("已读 %d 人，未读 %d 人", read.length(), unread.length()));
                        add(read, "已读");
                        add(unread, "未读");
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // A parse error is only logged; the list stays empty and no message is
                        // shown.
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void add(JSONArray users, String state) {
        // Each row is the user's name, two spaces and the state; a user without a name gives an
        // empty name part.
        for (int i = 0; i < users.length(); i++)
            rows.add(users.optJSONObject(i).optString("name") + "  " + state);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("阅读统计");
        setDefaultBack();
    }
}
