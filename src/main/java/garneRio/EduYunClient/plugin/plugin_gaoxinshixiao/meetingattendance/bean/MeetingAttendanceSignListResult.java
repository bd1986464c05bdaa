/*
 * Fetches one page of a meeting's sign-in rows as TCP request 4/234 and maps the reply with Gson
 * onto this class. The request joins the identity fields from UserDateBean, the meeting id and
 * filter from a MeetingAttendanceSignListEntity, and the caller's paging cursor.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/** A meeting's sign-ins (4/234), 20 a page after last_order_id: head count text, signed count, rows. */
public class MeetingAttendanceSignListResult {
    public int res;
    public String reason;
    public String meeting_num;
    public int sign_num;
    /**
     * Starts empty, so an instance never begins with a null list. A reply that explicitly holds a
     * null list can still overwrite it, which the callback repairs.
     */
    public List<MeetingAttendanceSignList> list = new ArrayList<>();

    /**
     * One sign-in row. Gson fills these fields by matching names to the reply's JSON keys.
     */
    public static class MeetingAttendanceSignList {
        public int order_id;
        public long uid;
        public String attendee_name;
        public String img_thumbnail;
        public int status;
        public String status_mes;
        public String sign_time;
    }

    public static void getMeetingAttendanceSignListResult(Context ctx, MeetingAttendanceSignListEntity entity, int last_order_id,
                                                          final OnResultListener<MeetingAttendanceSignListResult> listener) {
        JSONObject json = new JSONObject();
        try {
            UserDateBean.updateAlldate(json, BaseData.getInstance(ctx).getIdentity());
            // select_type is the entity's filter value, 99 unless the caller changed it.
            json.put("id", entity.id).put("select_type", entity.select_type).put("last_order_id", last_order_id).put("page_size", 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HostImpl.getHostInterface(ctx).startTcp(ctx, 4, 234, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    listener.onResult(null, result.getContent());
                    return;
                }
                try {
                    MeetingAttendanceSignListResult r = new Gson().fromJson(result.getContent(), MeetingAttendanceSignListResult.class);
                    // Replaces a null list, so anyone holding a delivered result can iterate the
                    // rows without a null check.
                    if (r.list == null)
                        r.list = new ArrayList<>();
                    // Data is delivered only when res is positive. A zero res still yields null,
                    // even after the list was repaired.
                    listener.onResult(r.res > 0 ? r : null, r.reason);
                } catch (Exception e) {
                    listener.onResult(null, "数据错误");
                }
            }
        });
    }
}
