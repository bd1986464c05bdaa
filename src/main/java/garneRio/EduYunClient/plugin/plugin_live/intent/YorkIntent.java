/*
 * Bundles a one-to-one course's name and id and its teacher's id into one Serializable extra.
 */
package garneRio.EduYunClient.plugin.plugin_live.intent;

import java.io.Serializable;

/**
 * 预约一对一课程：课程名、课程id、老师id
 */
public class YorkIntent implements Serializable {
    public String course_name;
    public int course_id;
    public int teacher_id;
}
