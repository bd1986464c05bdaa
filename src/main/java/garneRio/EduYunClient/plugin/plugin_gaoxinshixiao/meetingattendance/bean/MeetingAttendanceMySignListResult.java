/*
 * Loads one page of the current user's meeting sign-ins as TCP request 4/194 and maps the reply
 * with Gson onto res, reason and a list of row objects. The caller drives paging by passing the
 * order_id of the last row it already holds.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/** The current user's own meeting sign-ins (4/194), 20 a page after last_order_id. */
public class MeetingAttendanceMySignListResult {
    public int res;
    public String reason;
    public List<MeetingAttendanceMySignList> list;

    /**
     * One row of the reply. Gson fills these fields only where their names equal the JSON keys.
     */
    public static class MeetingAttendanceMySignList {
        public int order_id;
        public String meeting_name;
        public String create_name;
        public String sign_time;
    }

    public static void getMeetingAttendanceMySignListResult(Context ctx, int last_order_id, final OnResultListener<MeetingAttendanceMySignListResult> listener) {
        IdentityBean identity = BaseData.getInstance(ctx).getIdentity();
        JSONObject json = new JSONObject();
        try {
            // Page size is fixed at 20 here, so a caller can treat a page with fewer than 20 rows
            // as the end.
            json.put("uid", BaseData.getInstance(ctx).uid).put("school_id", identity.school_id)
                    .put("last_order_id", last_order_id).put("page_size", 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HostImpl.getHostInterface(ctx).startTcp(ctx, 4, 194, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    listener.onResult(null, result.getContent());
                    return;
                }
                try {
                    MeetingAttendanceMySignListResult r = new Gson().fromJson(result.getContent(), MeetingAttendanceMySignListResult.class);
                    // Unlike the other meeting calls, success here depends on a present list, not
                    // on res. A reply without list gives null data, while an empty list is still
                    // delivered as a valid empty page.
                    listener.onResult(r.list == null ? null : r, r.reason);
                } catch (Exception e) {
                    listener.onResult(null, "数据错误");
                }
            }
        });
    }
}
