/*
 * Lets the user pick a grade and a class from options the server supplies, and shows that class's
 * week using the inherited grid. load reveals the filter bar, wires the two buttons and runs
 * query. query sends the current enum_one and enum_two with the filter request and adopts the ids
 * and names the server returns. It then asks for the week of the class id in enum_two. Each pick
 * in the pop-up updates the ids and runs query again, so the filter options and the timetable are
 * refetched together.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.home;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_timetable.StudentTimeTableActivity;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.QueryTimetableFilterResult;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.view.FloatPopWindow;

/**
 * 课程表详情: any class of the school, picked by grade and class (8/240), and its week (8/242).
 */
public class ClassTableDataliyHomeActivity extends StudentTimeTableActivity {
    /**
     * The selected grade and class ids; both start at 0 and are overwritten by whatever the server
     * reports as in force.
     */
    private int enum_one, enum_two;
    /**
     * The last filter reply; it is null until the first reply arrives, and the two buttons do
     * nothing until then.
     */
    private QueryTimetableFilterResult filter;

    @Override
    public void initTitle() {
        setTitleMiddle("课程表详情");
        setDefaultBack();
    }

    @Override
    protected void load() {
        findViewById(R.id.pop_ll).setVisibility(View.VISIBLE);
        findViewById(R.id.grade_rb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick((TextView) v, filter == null ? null : filter.list_one, "选择年级", true);
            }
        });
        findViewById(R.id.class_rb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick((TextView) v, filter == null ? null : filter.list_two, "选择班级", false);
            }
        });
        query();
    }

    private void pick(final TextView label, final List<SDEnum> enums, String title, final boolean grade) {
        if (enums == null) return;
        List<String> names = new ArrayList<>();
        for (SDEnum e : enums) names.add(e.name);
        final FloatPopWindow pop = new FloatPopWindow(this, names, label.getText().toString(), title);
        pop.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String str) {
                // Options are matched by name. With duplicate names the last match wins, and when
                // nothing matches the ids stay unchanged while query still runs.
                for (SDEnum e : enums)
                    if (e.name.equals(str)) {
                        if (grade) {
                            enum_one = (int) e.id;
                            // Picking a grade clears the class so that the old class id is not
                            // sent with the new grade; the server's reply then supplies the class
                            // in force.
                            enum_two = 0;
                        } else {
                            enum_two = (int) e.id;
                        }
                    }
                pop.dismiss();
                query();
            }
        });
        pop.showDownPopupWindow(getTitleBar());
    }

    private void query() {
        try {
            // enum_three is always 0 here, since this screen filters only by grade and class.
            JSONObject json = new JSONObject().put("uid", identity.uid).put("school_id", identity.school_id)
                    .put("user_type", identity.user_type).put("class_id", identity.class_id)
                    .put("enum_one", enum_one).put("enum_two", enum_two).put("enum_three", 0);
            QueryTimetableFilterResult.getQueryTimetableFilter(this, json, new OnNetRequestListener<QueryTimetableFilterResult>() {
                @Override
                public void onRequest(QueryTimetableFilterResult result, String message) {
                    if (result == null) {
                        showMessage(message);
                        return;
                    }
                    filter = result;
                    // Adopting the server's ids keeps the next query and the timetable request in
                    // step with the labels set below.
                    enum_one = result.enum_one;
                    enum_two = result.enum_two;
                    ((TextView) findViewById(R.id.grade_rb)).setText(result.enum_one_name);
                    ((TextView) findViewById(R.id.class_rb)).setText(result.enum_two_name);
                    try {
                        // Only class_id and school_id are sent, with class_id taken from the
                        // filter reply.
                        request(242, new JSONObject().put("class_id", enum_two).put("school_id", identity.school_id));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
