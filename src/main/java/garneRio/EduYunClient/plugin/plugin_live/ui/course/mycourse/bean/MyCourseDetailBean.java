/*
 * Holds the details of one bought lesson, filled from a JSON object by the second constructor.
 * Unlike MyCourseBean, start_time and end_time are parsed into Date objects at construction with
 * StringFormatUtil.getDate. Other keys use org.json opt reads, so missing numbers become 0 and
 * missing text an empty string. price and rate get an explicit 0 fallback instead of NaN.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean;

import java.io.Serializable;
import java.util.Date;
import org.json.JSONObject;

/**
 * 一节已购课程的详情（25,59）：record_url_board/record_url_camera 为回放的板书与摄像头视频，record_msg 非空时为不能观看的原因；undo_course 0 表示作业未完成
 */
public class MyCourseDetailBean implements Serializable {
    public long uid;
    public int live_id;
    public int coursetype;
    public int live_status;
    public int change_status;
    public String course_name;
    /**
     * Parsed once here. CourseCalendarActivity checks the same parser's result for null, so code
     * using these fields should expect null when the text does not parse.
     */
    public Date start_time;
    public Date end_time;
    public String grade_name;
    public String subject_name;
    public int teacher_id;
    public long teacher_uid;
    public String teacher_name;
    public String teacher_img_thumbnail;
    public double price;
    public double rate;
    public int time_span;
    public int undo_course;
    public String title;
    public String homeclasstest;
    public String how_to_learn_url;
    public String record_msg;
    public String record_url_board;
    public String record_url_camera;

    /**
     * Leaves all fields at Java defaults, including null dates and strings.
     */
    public MyCourseDetailBean() {
    }

    public MyCourseDetailBean(JSONObject o) {
        uid = o.optLong("uid");
        live_id = o.optInt("live_id");
        coursetype = o.optInt("coursetype");
        live_status = o.optInt("live_status");
        change_status = o.optInt("change_status");
        course_name = o.optString("course_name");
        start_time = garneRio.EduYunClient.support.util.StringFormatUtil.getDate(o.optString("start_time"));
        end_time = garneRio.EduYunClient.support.util.StringFormatUtil.getDate(o.optString("end_time"));
        grade_name = o.optString("grade_name");
        subject_name = o.optString("subject_name");
        teacher_id = o.optInt("teacher_id");
        teacher_uid = o.optLong("teacher_uid");
        teacher_name = o.optString("teacher_name");
        teacher_img_thumbnail = o.optString("teacher_img_thumbnail");
        price = o.optDouble("price", 0);
        rate = o.optDouble("rate", 0);
        time_span = o.optInt("time_span");
        undo_course = o.optInt("undo_course");
        title = o.optString("title");
        homeclasstest = o.optString("homeclasstest");
        how_to_learn_url = o.optString("how_to_learn_url");
        record_msg = o.optString("record_msg");
        record_url_board = o.optString("record_url_board");
        record_url_camera = o.optString("record_url_camera");
    }
}
