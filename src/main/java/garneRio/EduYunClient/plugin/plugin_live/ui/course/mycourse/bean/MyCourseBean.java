/*
 * Holds one entry of the user's course list as public fields with getters and setters. The JSON
 * constructor reads each field by key with org.json opt methods, so a missing key never throws:
 * numbers fall back to 0 and text to an empty string. RecordCourseActivity builds one instance per
 * reply element and reads the name, start time, type and ids through the getters to build rows and
 * detail intents. CourseCalendarActivity parses start_time into dates for the calendar.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean;

import java.io.Serializable;
import org.json.JSONObject;

/**
 * 我的课程列表的一项（25,3）：coursetype 1 班课、2 专题课、3 一对一；live_status 0 未开始、1 直播中、2 已结束
 */
public class MyCourseBean implements Serializable {
    public int course_id;
    public int course_summary_id;
    public int coursetype;
    public String course_name;
    /**
     * Kept as the server's text. Screens parse it with StringFormatUtil.getDate when they need a
     * date, and the calendar skips entries whose parse gives null.
     */
    public String start_time;
    public String end_time;
    public String grade_name;
    public String teacher_img;
    public String teacher_img_thumbnail;
    public String teacher_name;
    /**
     * Read with optLong rather than optInt like the other ids, so a value beyond the int range is
     * kept whole.
     */
    public long uid;
    /**
     * Read with an explicit 0 fallback, because optDouble without one returns NaN for a missing
     * key.
     */
    public double rate;
    public int live_id;
    public int bought;
    public int change_status;
    public int grade_list_id;
    public int live_status;
    public int live_type;
    public int member_count;
    public int phase_list_id;
    public int time_span;
    public int undo_course;
    /**
     * Uses the same explicit 0 fallback as rate, so a missing price is 0 rather than NaN.
     */
    public double price;
    /**
     * The only field whose name differs from its key: it is read from "subject_name".
     */
    public String subjectName;
    public int is_score_course;

    /**
     * Leaves every number at 0 and every text field null, unlike the JSON constructor, which
     * stores empty strings for missing text.
     */
    public MyCourseBean() {
    }

    public MyCourseBean(JSONObject o) {
        course_id = o.optInt("course_id");
        course_summary_id = o.optInt("course_summary_id");
        coursetype = o.optInt("coursetype");
        course_name = o.optString("course_name");
        start_time = o.optString("start_time");
        end_time = o.optString("end_time");
        grade_name = o.optString("grade_name");
        teacher_img = o.optString("teacher_img");
        teacher_img_thumbnail = o.optString("teacher_img_thumbnail");
        teacher_name = o.optString("teacher_name");
        uid = o.optLong("uid");
        rate = o.optDouble("rate", 0);
        live_id = o.optInt("live_id");
        bought = o.optInt("bought");
        change_status = o.optInt("change_status");
        grade_list_id = o.optInt("grade_list_id");
        live_status = o.optInt("live_status");
        live_type = o.optInt("live_type");
        member_count = o.optInt("member_count");
        phase_list_id = o.optInt("phase_list_id");
        time_span = o.optInt("time_span");
        undo_course = o.optInt("undo_course");
        price = o.optDouble("price", 0);
        subjectName = o.optString("subject_name");
        is_score_course = o.optInt("is_score_course");
    }

    /**
     * Sent as the "courseId" extra when a row is opened, which CourseHomeActivity reads back.
     */
    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    /**
     * Sent as the "course_summary_id" extra when a row is opened.
     */
    public int getCourse_summary_id() {
        return course_summary_id;
    }

    public void setCourse_summary_id(int course_summary_id) {
        this.course_summary_id = course_summary_id;
    }

    /**
     * RecordCourseActivity uses a value of 3 to pick CourseDetailsActivity and to set
     * is_class_course to false; every other value goes to CourseHomeActivity.
     */
    public int getCoursetype() {
        return coursetype;
    }

    public void setCoursetype(int coursetype) {
        this.coursetype = coursetype;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    /**
     * Used as row text in RecordCourseActivity and as the source of the day key in
     * CourseCalendarActivity.
     */
    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public void setGrade_name(String grade_name) {
        this.grade_name = grade_name;
    }

    public String getTeacher_img() {
        return teacher_img;
    }

    public void setTeacher_img(String teacher_img) {
        this.teacher_img = teacher_img;
    }

    public String getTeacher_img_thumbnail() {
        return teacher_img_thumbnail;
    }

    public void setTeacher_img_thumbnail(String teacher_img_thumbnail) {
        this.teacher_img_thumbnail = teacher_img_thumbnail;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    /**
     * Sent as the "liveId" extra when a row is opened.
     */
    public int getLive_id() {
        return live_id;
    }

    public void setLive_id(int live_id) {
        this.live_id = live_id;
    }

    public int getBought() {
        return bought;
    }

    public void setBought(int bought) {
        this.bought = bought;
    }

    public int getChange_status() {
        return change_status;
    }

    public void setChange_status(int change_status) {
        this.change_status = change_status;
    }

    public int getGrade_list_id() {
        return grade_list_id;
    }

    public void setGrade_list_id(int grade_list_id) {
        this.grade_list_id = grade_list_id;
    }

    public int getLive_status() {
        return live_status;
    }

    public void setLive_status(int live_status) {
        this.live_status = live_status;
    }

    public int getLive_type() {
        return live_type;
    }

    public void setLive_type(int live_type) {
        this.live_type = live_type;
    }

    public int getMember_count() {
        return member_count;
    }

    public void setMember_count(int member_count) {
        this.member_count = member_count;
    }

    public int getPhase_list_id() {
        return phase_list_id;
    }

    public void setPhase_list_id(int phase_list_id) {
        this.phase_list_id = phase_list_id;
    }

    public int getTime_span() {
        return time_span;
    }

    public void setTime_span(int time_span) {
        this.time_span = time_span;
    }

    public int getUndo_course() {
        return undo_course;
    }

    public void setUndo_course(int undo_course) {
        this.undo_course = undo_course;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getIs_score_course() {
        return is_score_course;
    }

    public void setIs_score_course(int is_score_course) {
        this.is_score_course = is_score_course;
    }
}
