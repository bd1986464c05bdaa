package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;
import java.util.List;

import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeEntity;

/** First publish step: one grade (class course) or several (one-to-one), the subject and teacher. */
public class PublishCouseEntity implements Serializable {
    public int grade_id;
    public int subject_id;
    public int teacher_id;
    public List<GradeEntity> gradeEntities;
}
