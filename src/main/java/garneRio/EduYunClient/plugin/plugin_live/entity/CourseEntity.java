/*
 * Describes one course and is built in two ways. The JSON constructor reads every field with opt
 * getters, so missing keys fall back to 0, empty strings or empty lists, and the static parsers
 * wrap it for an array or a single object. Nested teacher and section arrays become TeacherEntity
 * and CourseSectionEntity lists. Equality rests on course_id together with teacher_id, so the same
 * course under two teachers counts as two entries.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一门课程（班课、专题课或一对一老师的课）：disstatus 1 有优惠价 disprice；over_status 非0 已下架；is_buy 1 已购买；have_unpaid 1 有待支付订单 order_number
 */
public class CourseEntity implements Serializable {
    public int course_id;
    /**
     * In ClassCourseAdapter, 2 shows as 专题课 and every other value as 班课.
     */
    public int coursemode;
    public String name;
    public int teacher_id;
    public long teacher_uid;
    public String img;
    public String show_video;
    public int over_status;
    public String begintime;
    public String endtime;
    public String grade_name;
    public String subject_name;
    public int grade_id;
    public int subject_id;
    public int lessontime;
    public int salevolume;
    /**
     * When 1, list rows show disprice in place of price.
     */
    public int disstatus;
    public double price;
    public double disprice;
    public int is_score_course;
    public int is_buy;
    public int live_status;
    public int have_unpaid;
    public String order_number;
    public String introduction;
    public String goal;
    public String need_to_know;
    public List<TeacherEntity> teacher_list;
    public List<CourseSectionEntity> course_section_list;

    /**
     * Leaves every field at its default, including both lists as null.
     */
    public CourseEntity() {
    }

    public CourseEntity(JSONObject o) {
        course_id = o.optInt("course_id");
        coursemode = o.optInt("coursemode");
        name = o.optString("name");
        teacher_id = o.optInt("teacher_id");
        teacher_uid = o.optLong("teacher_uid");
        img = o.optString("img");
        show_video = o.optString("show_video");
        over_status = o.optInt("over_status");
        begintime = o.optString("begintime");
        endtime = o.optString("endtime");
        grade_name = o.optString("grade_name");
        subject_name = o.optString("subject_name");
        grade_id = o.optInt("grade_id");
        subject_id = o.optInt("subject_id");
        lessontime = o.optInt("lessontime");
        salevolume = o.optInt("salevolume");
        disstatus = o.optInt("disstatus");
        // A default of 0 replaces the NaN that optDouble would give for a missing or non-numeric
        // price.
        price = o.optDouble("price", 0);
        disprice = o.optDouble("disprice", 0);
        is_score_course = o.optInt("is_score_course");
        is_buy = o.optInt("is_buy");
        live_status = o.optInt("live_status");
        have_unpaid = o.optInt("have_unpaid");
        order_number = o.optString("order_number");
        introduction = o.optString("introduction");
        goal = o.optString("goal");
        need_to_know = o.optString("need_to_know");
        // After this constructor both lists are never null, even when the reply has no such key.
        teacher_list = new ArrayList<>();
        JSONArray a = o.optJSONArray("teacher_list");
        // Testing a != null in the condition turns a missing array into an empty list.
        for (int i = 0; a != null && i < a.length(); i++)
            teacher_list.add(new TeacherEntity(a.optJSONObject(i)));
        course_section_list = new ArrayList<>();
        a = o.optJSONArray("course_section_list");
        for (int i = 0; a != null && i < a.length(); i++)
            course_section_list.add(new CourseSectionEntity(a.optJSONObject(i)));
    }

    /** A list of courses from a JSON array (an unreadable text gives an empty list). */
    public static List<CourseEntity> parseJson(String json) {
        // The result can be partial: if element 3 of 5 is not an object, getJSONObject throws and
        // the first three courses stay in the returned list.
        List<CourseEntity> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++)
                list.add(new CourseEntity(array.getJSONObject(i)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /** A course from a JSON object, or null. */
    public static CourseEntity parseJsonObject(String json) {
        // Any exception during parsing gives null, so callers test for null instead of catching.
        try {
            return new CourseEntity(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two entries are equal when course_id and teacher_id both match; every other field, price
        // included, is ignored.
        return o instanceof CourseEntity && ((CourseEntity) o).course_id == course_id
                && ((CourseEntity) o).teacher_id == teacher_id;
    }

    @Override
    public int hashCode() {
        // Uses the same two ids as equals; course 12 with teacher 3 hashes to 12 × 31 + 3 = 375.
        return course_id * 31 + teacher_id;
    }
}
