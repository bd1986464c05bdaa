/*
 * Holds the detail of one teaching-centre lesson, filled from a JSONObject by the second
 * constructor; the no-argument constructor leaves every field at its default. CourseDownloadDialog
 * uses its name as the dialog title.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean;

import java.io.Serializable;
import org.json.JSONObject;

/**
 * 教学中心一节课的详情（25,60），字段同 MyCourseDetailBean；student_uid 为一对一课的学生
 */
public class EduCourseCenterDetailResultBean implements Serializable {
    public int course_id;
    public int live_id;
    public int coursetype;
    public int live_status;
    public String name;
    public String begintime;
    public String endtime;
    public String grade_name;
    public String subject_name;
    public int teacher_id;
    public String teacher_name;
    public long student_uid;
    public double price;
    public int salevolume;
    public double applause_rate;
    public int undo_course;
    public String title;
    public String homeclasstest;
    public String how_to_teach;
    public String record_msg;
    public String record_url_board;
    public String record_url_camera;

    public EduCourseCenterDetailResultBean() {
    }

    /**
     * Every field is read with an opt getter, so a missing key gives 0 for numbers and an empty
     * string for strings instead of throwing; price and applause_rate fall back to 0 the same way.
     * No key is required.
     */
    public EduCourseCenterDetailResultBean(JSONObject o) {
        course_id = o.optInt("course_id");
        live_id = o.optInt("live_id");
        coursetype = o.optInt("coursetype");
        live_status = o.optInt("live_status");
        name = o.optString("name");
        begintime = o.optString("begintime");
        endtime = o.optString("endtime");
        grade_name = o.optString("grade_name");
        subject_name = o.optString("subject_name");
        teacher_id = o.optInt("teacher_id");
        teacher_name = o.optString("teacher_name");
        // Read as a long, so a uid beyond the int range is kept whole.
        student_uid = o.optLong("student_uid");
        price = o.optDouble("price", 0);
        salevolume = o.optInt("salevolume");
        applause_rate = o.optDouble("applause_rate", 0);
        undo_course = o.optInt("undo_course");
        title = o.optString("title");
        homeclasstest = o.optString("homeclasstest");
        how_to_teach = o.optString("how_to_teach");
        record_msg = o.optString("record_msg");
        record_url_board = o.optString("record_url_board");
        record_url_camera = o.optString("record_url_camera");
    }
}
