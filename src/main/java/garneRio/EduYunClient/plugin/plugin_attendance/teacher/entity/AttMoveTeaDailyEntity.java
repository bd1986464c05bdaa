/*
 * Loads the filter options for teachers' daily attendance from the server (21,123) and keeps them
 * in two static lists shared across the process. On a successful reply both lists are cleared and
 * refilled. The listener then receives copies of them, group list first and time-slot list second,
 * with an error text that is null on success. On failure the lists keep what an earlier call left
 * in them.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 教师日常考勤的筛选项(21,123)：考勤时段与教师用户组，取到后留在 att_list / teacher_group_list
 */
public class AttMoveTeaDailyEntity {
    /**
     * Static and mutable, so they keep the last loaded options between calls until a later
     * successful reply refills them.
     */
    public static final List<AttMoveTeaDailyType> att_list = new ArrayList<>();
    public static final List<AttMoveTeaDailyType> teacher_group_list = new ArrayList<>();

    public static class AttMoveTeaDailyType implements Serializable {
        public int id;
        public String name;

        public AttMoveTeaDailyType(JSONObject object) {
            id = object.optInt("id");
            name = object.optString("name");
        }
    }

    public interface onSelectDailyListener {
        void onSelectDaily(List<AttMoveTeaDailyType> grouplist, List<AttMoveTeaDailyType> attlist, String error_msg);
    }

    public static void getAttMoveTeaDaily(Context context, int school_id, final onSelectDailyListener listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("school_id", school_id);
            HostImpl.getHostInterface(context).startTcp(context, 21, 123, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    String error = null;
                    if (result.isSuccessed()) {
                        try {
                            JSONObject content = new JSONObject(result.getContent());
                            fill(att_list, content.optJSONArray("att_list"));
                            fill(teacher_group_list, content.optJSONArray("teacher_group_list"));
                        } catch (Exception e) {
                            // If parsing fails after att_list was refilled, att_list holds the new
                            // data and teacher_group_list the old; both are still passed on with
                            // the error.
                            error = e.getMessage();
                        }
                    } else {
                        // On a failed request the listener receives the previous contents, with
                        // the server's text as the error.
                        error = result.getContent();
                    }
                    if (listener != null)
                        listener.onSelectDaily(new ArrayList<>(teacher_group_list), new ArrayList<>(att_list), error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void fill(List<AttMoveTeaDailyType> list, JSONArray array) {
        // Clearing first keeps an earlier load's entries from piling up, and a missing array
        // leaves the list empty.
        list.clear();
        for (int i = 0; array != null && i < array.length(); i++)
            list.add(new AttMoveTeaDailyType(array.optJSONObject(i)));
    }
}
