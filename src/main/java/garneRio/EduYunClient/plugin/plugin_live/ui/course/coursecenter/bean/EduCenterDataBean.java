/*
 * A plain serializable holder for one course entry in the teaching-centre lists, with public
 * fields and matching getters and setters that read and write them directly. Because it is
 * Serializable, an instance can travel in an Intent extra or a Bundle. EduCenterCourseListAdapter
 * reads name, grade_name, subject_name, price, salevolume, begintime, endtime and student_name;
 * the other fields are carried but not read there. Nothing here checks or converts values, so
 * unset fields keep the Java defaults: 0 for numbers and null for strings.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean;

import java.io.Serializable;

/**
 * 教学中心课程列表的一项（25,43 / 45 / 61）
 */
public class EduCenterDataBean implements Serializable {
    public int course_id;
    public int course_summary_id;
    /**
     * Named course_type here, whereas EduCourseCenterDetailResultBean and the course JSON in the
     * list activities use coursetype.
     */
    public int course_type;
    public String name;
    public String subject_name;
    public String grade_name;
    /**
     * Kept as the strings received; the adapter shows no time when begintime is null or empty, and
     * otherwise passes both begintime and endtime to MyCourseInfoUtils.
     */
    public String begintime;
    public String endtime;
    public int lessontime;
    /**
     * A double; the adapter prints it with at most two decimals.
     */
    public double price;
    public int salevolume;
    /**
     * An int here, while EduCourseCenterDetailResultBean holds applause_rate as a double.
     */
    public int applause_rate;
    public int recommended;
    public int over_status;
    public String createtime;
    public int live_status;
    /**
     * A long, unlike the int ids above.
     */
    public long student_uid;
    /**
     * Shown by the adapter in the row view named for the teacher.
     */
    public String student_name;
    public String img;
    public String img_thumbnail;
    public int undo_course;
    public int is_score_course;

    /**
     * Each accessor only returns or assigns its field, so using it has the same effect as using
     * the public field.
     */
    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public int getCourse_summary_id() {
        return course_summary_id;
    }

    public void setCourse_summary_id(int course_summary_id) {
        this.course_summary_id = course_summary_id;
    }

    public int getCourse_type() {
        return course_type;
    }

    public void setCourse_type(int course_type) {
        this.course_type = course_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public void setGrade_name(String grade_name) {
        this.grade_name = grade_name;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public int getLessontime() {
        return lessontime;
    }

    public void setLessontime(int lessontime) {
        this.lessontime = lessontime;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getSalevolume() {
        return salevolume;
    }

    public void setSalevolume(int salevolume) {
        this.salevolume = salevolume;
    }

    public int getApplause_rate() {
        return applause_rate;
    }

    public void setApplause_rate(int applause_rate) {
        this.applause_rate = applause_rate;
    }

    public int getRecommended() {
        return recommended;
    }

    public void setRecommended(int recommended) {
        this.recommended = recommended;
    }

    public int getOver_status() {
        return over_status;
    }

    public void setOver_status(int over_status) {
        this.over_status = over_status;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getLive_status() {
        return live_status;
    }

    public void setLive_status(int live_status) {
        this.live_status = live_status;
    }

    public long getStudent_uid() {
        return student_uid;
    }

    public void setStudent_uid(long student_uid) {
        this.student_uid = student_uid;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImg_thumbnail() {
        return img_thumbnail;
    }

    public void setImg_thumbnail(String img_thumbnail) {
        this.img_thumbnail = img_thumbnail;
    }

    public int getUndo_course() {
        return undo_course;
    }

    public void setUndo_course(int undo_course) {
        this.undo_course = undo_course;
    }

    public int getIs_score_course() {
        return is_score_course;
    }

    public void setIs_score_course(int is_score_course) {
        this.is_score_course = is_score_course;
    }
}
