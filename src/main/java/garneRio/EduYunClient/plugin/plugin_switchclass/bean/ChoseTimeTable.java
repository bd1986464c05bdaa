/*
 * Holds one picked lesson slot and moves it between the timetable grid, request bodies and server
 * replies. It can be built from a grid row and cell plus an optional classroom, from a JSON
 * object, or empty, and toJson writes the same seven keys the JSON constructor reads.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One chosen lesson (a date and class hour) of a lesson change; equal when date and hour match.
 */
public class ChoseTimeTable implements Serializable {
    public String date = "";
    public int class_hour;
    public int study_id;
    public long teacher_uid;
    public int class_id;
    public int classroom_id;
    public int moving_id;

    public ChoseTimeTable() {
    }

    public ChoseTimeTable(LessonChangeTimeTableBean.LessonChangeTimeTable hour, LessonChangeTimeTableBean.LessonChangeTable lesson, SDEnum classroom) {
        date = lesson.date;
        class_hour = hour.class_hour;
        study_id = lesson.study_id;
        teacher_uid = lesson.teacher_uid;
        class_id = lesson.class_id;
        moving_id = lesson.moving_id;
        // With no classroom the id stays 0; a classroom's long id is narrowed to int.
        classroom_id = classroom == null ? 0 : (int) classroom.id;
    }

    public ChoseTimeTable(JSONObject o) {
        // Missing keys fall back to the optX defaults: an empty string or 0.
        date = o.optString("date");
        class_hour = o.optInt("class_hour");
        study_id = o.optInt("study_id");
        teacher_uid = o.optLong("teacher_uid");
        class_id = o.optInt("class_id");
        classroom_id = o.optInt("classroom_id");
        moving_id = o.optInt("moving_id");
    }

    public JSONObject toJson() throws Exception {
        return new JSONObject().put("date", date).put("class_hour", class_hour).put("study_id", study_id)
                .put("teacher_uid", teacher_uid).put("class_id", class_id).put("classroom_id", classroom_id).put("moving_id", moving_id);
    }

    @Override
    public boolean equals(Object o) {
        // Only date and class_hour count, so slots with different teachers or classes compare
        // equal; String.valueOf turns a null date into text instead of throwing.
        return o instanceof ChoseTimeTable && class_hour == ((ChoseTimeTable) o).class_hour
                && String.valueOf(date).equals(((ChoseTimeTable) o).date);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal slots hash alike in sets and match in
        // contains.
        return String.valueOf(date).hashCode() * 31 + class_hour;
    }
}
