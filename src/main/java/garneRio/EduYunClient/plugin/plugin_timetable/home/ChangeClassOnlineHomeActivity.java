/*
 * Lists the courses the student can pick and lets a tap take or drop one. onCreate sends sub 244
 * to load the list, and each tap sends sub 245 with the course id and the toggled choice. Both go
 * through send, whose reply carries the full course list; that list replaces courses and refreshes
 * the adapter. The raw JSON objects are kept as list items, so the adapter reads the name,
 * teacher, time, counts and chosen state straight from them.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 选班上课: the elective (walking) classes open to the student (8/244); a tap takes a place or
 * gives it back (8/245), which the server refuses when the class is full.
 */
public class ChangeClassOnlineHomeActivity extends BaseTitleActivity {
    /**
     * Shared between the reply handler and the adapter. It is cleared and refilled on each
     * successful reply rather than edited in place.
     */
    final List<JSONObject> courses = new ArrayList<>();
    private CourseAdapter adapter;
    private IdentityBean identity;

    @Override
    public void initTitle() {
        setTitleMiddle("选班上课");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_class_online);
        identity = BaseData.getInstance(this).getIdentity();
        ListView list = findViewById(R.id.course_list);
        adapter = new CourseAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject course = courses.get(position);
                // choose is the opposite of the course's current chosen flag: 1 becomes 0 (drop),
                // and any other value becomes 1 (take).
                send(245, course.optInt("course_id"), course.optInt("chosen") == 1 ? 0 : 1);
            }
        });
        // The first load sends course_id 0 and choose 0 with sub 244.
        send(244, 0, 0);
    }

    private void send(int sub, int course_id, int choose) {
        try {
            JSONObject json = new JSONObject().put("uid", identity.uid).put("school_id", identity.school_id)
                    .put("class_id", identity.class_id).put("course_id", course_id).put("choose", choose);
            // The loading indicator is dismissed at the start of the callback, on success and on
            // failure alike.
            showLoad();
            mHostInterface.startTcp(this, 8, sub, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // On failure the current list stays on screen unchanged.
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        return;
                    }
                    try {
                        JSONArray array = new JSONObject(result.getContent()).optJSONArray("list");
                        // The list is replaced only after the reply body has parsed as JSON.
                        courses.clear();
                        for (int i = 0; array != null && i < array.length(); i++) courses.add(array.getJSONObject(i));
                        adapter.notifyDataSetChanged();
                        // The empty-state view follows the list, so it shows for a reply with no
                        // list or an empty one.
                        findViewById(R.id.no_data).setVisibility(courses.isEmpty() ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                        showMessage("数据解析异常");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class CourseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return courses.size();
        }

        @Override
        public Object getItem(int position) {
            return courses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled rows are reused; a row is inflated only the first time.
            if (view == null)
                view = getLayoutInflater().inflate(R.layout.item_change_class_online, parent, false);
            JSONObject c = courses.get(position);
            ((TextView) view.findViewById(R.id.course_name)).setText(c.optString("name"));
            ((TextView) view.findViewById(R.id.course_info)).setText(String.format(Locale.getDefault(), "%s %s  %d/%d",
                    c.optString("teacher_name"), c.optString("time"), c.optInt("chosen_count"), c.optInt("capacity")));
            ((TextView) view.findViewById(R.id.course_state)).setText(c.optInt("chosen") == 1 ? "已选" : "选择");
            return view;
        }
    }
}
