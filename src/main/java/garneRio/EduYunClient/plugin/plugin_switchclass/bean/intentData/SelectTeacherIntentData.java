/*
 * Copies a request's id and its now_teacher_uid out of a LessonChangeApplyDetail so the pair can
 * travel as a Serializable Intent extra.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData;

import java.io.Serializable;

import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeApplyDetail;

public class SelectTeacherIntentData implements Serializable {
    public int request_id;
    public long teacher_uid;

    public SelectTeacherIntentData(LessonChangeApplyDetail detail) {
        request_id = detail.request_id;
        teacher_uid = detail.now_teacher_uid;
    }
}
