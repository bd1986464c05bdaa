/*
 * Requests one week's lesson grid for a lesson-change request and parses it into rows of cells
 * that DataAdapter draws and ChoseTimeTable snapshots. The caller's identity and a
 * SelectRequestData choose the class, request kind, table, week and request; the reply supplies
 * the week options, the current week label, three flags and the table. Parsing is nested: each row
 * reads its class hour, name and cell list, and each cell reads its date, label, ids and classroom
 * options. The listener gets the bean, or null and a message.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectRequestData;
import garneRio.EduYunClient.plugin.plugin_switchclass.utils.SwitchClassRequestUtils;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * A week's grid to pick lessons from (21/243): row 0 the weekday header, then one row per class
 * hour whose list holds 8 cells (cell 0 unused, 1-7 Monday to Sunday).
 */
public class LessonChangeTimeTableBean {
    public List<LessonChangeTimeTable> table = new ArrayList<>();
    public List<SDEnum> sep_weeks = new ArrayList<>();
    /**
     * The label of the week currently shown, as text.
     */
    public String sep_weeks_now;
    /**
     * Integer flags copied from the reply as they are; this class gives them no meaning.
     */
    public int has_finish_button, has_sep_week, op_status;

    public static class LessonChangeTimeTable implements Serializable {
        public int class_hour;
        public String class_hour_name;
        public List<LessonChangeTable> list = new ArrayList<>();
    }

    public static class LessonChangeTable implements Serializable {
        public String date, show_name;
        public int week, study_id, class_id, moving_id;
        public long teacher_uid;
        /**
         * Each cell carries its own classroom options, parsed with enums.
         */
        public List<SDEnum> classrooms = new ArrayList<>();
    }

    /**
     * Turns a JSON array into SDEnum values; a null array gives an empty list, never null.
     */
    static List<SDEnum> enums(JSONArray a) {
        List<SDEnum> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) list.add(new SDEnum(a.optJSONObject(i)));
        return list;
    }

    public static void getLessonChangeTimeTableBeanDate(Context context, long uid, int school_id, int user_type, int class_id,
                                                        SelectRequestData data, final OnResultListener<LessonChangeTimeTableBean> listener) {
        try {
            // A non-zero class_id in the request data overrides the caller's: data.class_id 0 with
            // class_id 12 sends 12, while data.class_id 5 sends 5.
            JSONObject json = new JSONObject().put("uid", uid).put("school_id", school_id).put("user_type", user_type)
                    .put("class_id", data.class_id != 0 ? data.class_id : class_id).put("request_type", data.CHANGE_CLASS_TYPE)
                    .put("table_num", data.table_num).put("sep_week", data.sep_week).put("request_id", data.request_id);
            SwitchClassRequestUtils.fetch(context, 243, json, new OnNetRequestListener<JSONObject>() {
                @Override
                public void onRequest(JSONObject o, String message) {
                    if (o == null) {
                        listener.onResult(null, message);
                        return;
                    }
                    LessonChangeTimeTableBean bean = new LessonChangeTimeTableBean();
                    // A missing sep_weeks array yields an empty list through enums.
                    bean.sep_weeks = enums(o.optJSONArray("sep_weeks"));
                    bean.sep_weeks_now = o.optString("sep_weeks_now");
                    bean.has_finish_button = o.optInt("has_finish_button");
                    bean.has_sep_week = o.optInt("has_sep_week");
                    bean.op_status = o.optInt("op_status");
                    JSONArray rows = o.optJSONArray("table");
                    // Rows are added in reply order, and DataAdapter turns that order into grid
                    // positions.
                    for (int i = 0; rows != null && i < rows.length(); i++) {
                        JSONObject r = rows.optJSONObject(i);
                        LessonChangeTimeTable row = new LessonChangeTimeTable();
                        row.class_hour = r.optInt("class_hour");
                        row.class_hour_name = r.optString("class_hour_name");
                        JSONArray cells = r.optJSONArray("list");
                        // Cells keep the reply's order too, so list index equals DataAdapter's
                        // column, and a short list leaves later columns blank.
                        for (int j = 0; cells != null && j < cells.length(); j++) {
                            JSONObject c = cells.optJSONObject(j);
                            LessonChangeTable cell = new LessonChangeTable();
                            cell.date = c.optString("date");
                            cell.show_name = c.optString("show_name");
                            cell.week = c.optInt("week");
                            cell.study_id = c.optInt("study_id");
                            cell.class_id = c.optInt("class_id");
                            cell.moving_id = c.optInt("moving_id");
                            cell.teacher_uid = c.optLong("teacher_uid");
                            cell.classrooms = enums(c.optJSONArray("classrooms"));
                            row.list.add(cell);
                        }
                        bean.table.add(row);
                    }
                    // A null message marks success for OnResultListener callers.
                    listener.onResult(bean, null);
                }
            });
        } catch (Exception e) {
            // Exceptions while building the body, including a null data argument, reach the
            // listener synchronously.
            listener.onResult(null, e.getMessage());
        }
    }
}
