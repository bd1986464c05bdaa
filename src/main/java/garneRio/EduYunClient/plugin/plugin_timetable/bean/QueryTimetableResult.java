/*
 * Sends a student search (command 8, sub 241) and turns the reply's list into QueryItem entries.
 * Unlike the other timetable requests, it reports through its own listener with a numeric code.
 * The code is -1 when the transport fails or the reply cannot be parsed; otherwise it is the
 * server's res, passed with its reason and the parsed page.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.bean;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * A page of students whose timetable can be looked up (8/241); errCode is the server's res
 * (0: nothing found).
 */
public class QueryTimetableResult {
    public List<QueryItem> list = new ArrayList<>();

    public static class QueryItem {
        public int order_id;
        public long uid;
        public int class_id;
        public int school_id;
        public int user_type;
        public String name;
        public String show;

        /**
         * Missing fields read as 0 or an empty string, so an entry never fails on an absent key.
         */
        QueryItem(JSONObject o) {
            order_id = o.optInt("order_id");
            uid = o.optLong("uid");
            class_id = o.optInt("class_id");
            school_id = o.optInt("school_id");
            user_type = o.optInt("user_type");
            name = o.optString("name");
            show = o.optString("show");
        }
    }

    public interface onTimeTableDataListener {
        void onTimeTableData(QueryTimetableResult result, long errCode, String errmsg);
    }

    public static void getTimeTableData(Context context, JSONObject entity, final onTimeTableDataListener listener) {
        HostImpl.getHostInterface(context).startTcp(context, 8, 241, entity.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    // The result is null whenever errCode is -1.
                    listener.onTimeTableData(null, -1, result.getContent());
                    return;
                }
                try {
                    JSONObject o = new JSONObject(result.getContent());
                    QueryTimetableResult r = new QueryTimetableResult();
                    JSONArray array = o.optJSONArray("list");
                    // getJSONObject throws on an entry that is not an object, which sends the
                    // whole page into the parse-error branch.
                    for (int i = 0; array != null && i < array.length(); i++)
                        r.list.add(new QueryItem(array.getJSONObject(i)));
                    // A missing res becomes 0 and a missing reason becomes an empty string.
                    listener.onTimeTableData(r, o.optLong("res"), o.optString("reason"));
                } catch (Exception e) {
                    listener.onTimeTableData(null, -1, "数据解析出错");
                }
            }
        });
    }
}
