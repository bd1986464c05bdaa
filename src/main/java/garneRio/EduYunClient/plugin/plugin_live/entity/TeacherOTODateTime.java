/*
 * Fetches a teacher's one-to-one time slots from the server and groups them by calendar day. The
 * static request builds a JSON body and sends it over TCP. The reply callback parses each slot's
 * begin and end timestamps, reformats them to hour and minute, and files the slot under its begin
 * day in the order the days first appear. Alongside the map it collects the days that have any
 * slot and the days that hold a bought slot. It hands all three to the listener, or null
 * collections and a message when anything fails.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 一对一老师的一个上课时段：time 为 "HH:mm-HH:mm"，begin_time/end_time 为 "HH:mm"；
 * bought 非0 是我已买的时段，soldout 非0 已被别人买下
 */
public class TeacherOTODateTime {
    public int time_id;
    public String time;
    public String begin_time;
    public String end_time;
    public int bought;
    public int soldout;

    public interface onTeacherOTOCoursesListener {
        /**
         * courses: the slots by day ("yyyy-MM-dd"); begin_days: the days with slots; end_days: the
         * days with a slot of mine. courses is null when the request failed (error says why).
         */
        void teacherOTOCourses(Map<String, List<TeacherOTODateTime>> courses, List<Date> begin_days, List<Date> end_days, String error);
    }

    /** The time slots of the teacher's one-to-one course (25,201). */
    public static void requestTeacherOTOCourses(Context context, int teacher_id, int course_id, final onTeacherOTOCoursesListener listener) {
        JSONObject json = new JSONObject();
        // If a put fails, the error is only printed; the request still goes out with whatever
        // fields were set before the failure.
        try {
            json.put("uid", BaseData.getInstance(context).uid);
            json.put("teacher_id", teacher_id);
            json.put("course_id", course_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each path through this callback calls the listener exactly once: for a failed request,
        // for a parse error, or with the full result.
        HostImpl.getHostInterface(context).startTcp(context, 25, 201, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    listener.teacherOTOCourses(null, null, null, result.getContent());
                    return;
                }
                // The day format produces the map key and the day lists, and the hour format
                // produces the displayed times. Both use the default locale, and both are created
                // fresh for each reply.
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.getDefault());
                // A LinkedHashMap keeps the days in the order the server first lists them, so its
                // keys run in the same order as begin.
                Map<String, List<TeacherOTODateTime>> map = new LinkedHashMap<>();
                List<Date> begin = new ArrayList<>(), end = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(result.getContent());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        // Both timestamps must parse. A slot whose begin or end gives null is
                        // skipped silently and never reported to the listener.
                        Date b = StringFormatUtil.getDate(o.optString("begin_time"));
                        Date e = StringFormatUtil.getDate(o.optString("end_time"));
                        if (b == null || e == null)
                            continue;
                        TeacherOTODateTime t = new TeacherOTODateTime();
                        t.time_id = o.optInt("time_id");
                        t.begin_time = hm.format(b);
                        t.end_time = hm.format(e);
                        // For example, a begin of 08:00 and an end of 08:45 give the time
                        // "08:00-08:45".
                        t.time = t.begin_time + "-" + t.end_time;
                        t.bought = o.optInt("bought");
                        t.soldout = o.optInt("soldout");
                        // Slots are grouped by the day their begin falls on, so a slot that runs
                        // past midnight stays under the day it starts.
                        String key = day.format(b);
                        List<TeacherOTODateTime> list = map.get(key);
                        if (list == null) {
                            map.put(key, list = new ArrayList<>());
                            // Parsing the key back gives that day at midnight, so the Date lists
                            // hold whole days, and each day is added only once, when its list is
                            // created.
                            begin.add(day.parse(key));
                        }
                        list.add(t);
                        // A day is added to end at most once, even when several bought slots share
                        // it. Date.equals compares the parsed midnight values.
                        if (t.bought != 0 && !end.contains(day.parse(key)))
                            end.add(day.parse(key));
                    }
                } catch (Exception e) {
                    // Any JSON or date parse error throws away the whole reply, including the
                    // slots read so far. The exception's message is passed on as the error.
                    listener.teacherOTOCourses(null, null, null, e.getMessage());
                    return;
                }
                // On success the error is null. An empty array yields an empty map and empty
                // lists, never nulls.
                listener.teacherOTOCourses(map, begin, end, null);
            }
        });
    }
}
