/*
 * Fetches a week of lessons with command 8 and the sub passed by the caller, then parses the title
 * and the lesson list. On success the listener gets the result with a null message. Otherwise it
 * gets null with the transport error text, or a fixed message when parsing fails.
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
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * A week's lessons: a class's or student's (8/242 with class_id / uid) or a teacher's (8/243).
 */
public class TimeTableResult {
    public String title;
    public List<Lesson> list = new ArrayList<>();

    public static class Lesson {
        public int week;//1-7
        public int section;//第几节, from 1
        /**
         * Each of these becomes an empty string when the reply lacks it.
         */
        public String subject, teacher_name, class_name, classroom;
    }

    public static void getTimeTable(Context context, int sub, JSONObject entity, final OnNetRequestListener<TimeTableResult> listener) {
        HostImpl.getHostInterface(context).startTcp(context, 8, sub, entity.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    listener.onRequest(null, result.getContent());
                    return;
                }
                try {
                    JSONObject o = new JSONObject(result.getContent());
                    TimeTableResult r = new TimeTableResult();
                    r.title = o.optString("title");
                    JSONArray array = o.optJSONArray("list");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        // A non-object entry throws here, and the whole reply is then treated as a
                        // parse error.
                        JSONObject l = array.getJSONObject(i);
                        Lesson lesson = new Lesson();
                        // A missing week or section reads as 0, which the timetable grid then
                        // skips.
                        lesson.week = l.optInt("week");
                        lesson.section = l.optInt("section");
                        lesson.subject = l.optString("subject");
                        lesson.teacher_name = l.optString("teacher_name");
                        lesson.class_name = l.optString("class_name");
                        lesson.classroom = l.optString("classroom");
                        r.list.add(lesson);
                    }
                    listener.onRequest(r, null);
                } catch (Exception e) {
                    listener.onRequest(null, "数据解析出错");
                }
            }
        });
    }
}
