package garneRio.EduYunClient.plugin.plugin_timetable;

import org.json.JSONObject;

import garneRio.EduYunClient.plugin.plugin_timetable.bean.TimeTableResult;

/**
 * A teacher's (or school admin's) own week: the lessons they give, with the class (8/243).
 */
public class TeacherTimeTableActivity extends StudentTimeTableActivity {
    @Override
    protected void load() {
        try {
            request(243, new JSONObject().put("uid", identity.uid).put("school_id", identity.school_id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String cellText(TimeTableResult.Lesson lesson) {
        return lesson.subject + "\n" + lesson.class_name;
    }
}
