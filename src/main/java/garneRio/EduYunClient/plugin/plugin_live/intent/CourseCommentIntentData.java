/*
 * Carries what the course-rating screen needs about one lesson, as a single Serializable Intent
 * extra. The rate is a float, so a previous rating can hold fractional stars.
 */
package garneRio.EduYunClient.plugin.plugin_live.intent;

import java.io.Serializable;

/**
 * 评价一节课：course_type 1 团课、2 一对一（to1_course_id 为一对一课程id，团课为0）；comment_rate 原有星级（-1 未评）
 */
public class CourseCommentIntentData implements Serializable {
    public int course_id;
    public int course_type;
    public int course_summary_id;
    public int to1_course_id;
    public int teacher_id;
    public float comment_rate;
}
