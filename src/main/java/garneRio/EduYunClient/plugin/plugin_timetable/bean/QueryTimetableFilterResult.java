/*
 * Requests the grade, class and student filter options (command 8, sub 240) and parses the reply
 * into three option lists, plus the selected id and name at each level. The callback receives
 * either a filled result with a null message, or null with the server's error text or a fixed
 * parse-error message.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.bean;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.SDEnum;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * The grade / class / student choices of the timetable query (8/240) and the ones in force.
 */
public class QueryTimetableFilterResult {
    /**
     * Options for the first, second and third levels; each stays empty when its array is absent
     * from the reply.
     */
    public List<SDEnum> list_one = new ArrayList<>();
    public List<SDEnum> list_two = new ArrayList<>();
    public List<SDEnum> list_three = new ArrayList<>();
    /**
     * The ids the server says are in force. optInt yields 0 when a field is missing, and the names
     * default to an empty string.
     */
    public int enum_one, enum_two, enum_three;
    public String enum_one_name, enum_two_name, enum_three_name;

    /**
     * A null array gives an empty list rather than null, so callers can iterate without checks.
     */
    static List<SDEnum> list(JSONArray array) {
        List<SDEnum> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++)
            list.add(new SDEnum(array.optJSONObject(i)));
        return list;
    }

    public static void getQueryTimetableFilter(Context context, JSONObject entity, final OnNetRequestListener<QueryTimetableFilterResult> listener) {
        HostImpl.getHostInterface(context).startTcp(context, 8, 240, entity.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    listener.onRequest(null, result.getContent());
                    return;
                }
                try {
                    JSONObject o = new JSONObject(result.getContent());
                    QueryTimetableFilterResult r = new QueryTimetableFilterResult();
                    r.list_one = list(o.optJSONArray("list_one"));
                    r.list_two = list(o.optJSONArray("list_two"));
                    r.list_three = list(o.optJSONArray("list_three"));
                    r.enum_one = o.optInt("enum_one");
                    r.enum_two = o.optInt("enum_two");
                    r.enum_three = o.optInt("enum_three");
                    r.enum_one_name = o.optString("enum_one_name");
                    r.enum_two_name = o.optString("enum_two_name");
                    r.enum_three_name = o.optString("enum_three_name");
                    listener.onRequest(r, null);
                } catch (Exception e) {
                    listener.onRequest(null, "数据解析出错");
                }
            }
        });
    }
}
