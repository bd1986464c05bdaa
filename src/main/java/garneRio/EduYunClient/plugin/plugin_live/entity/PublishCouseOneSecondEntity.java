package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeEntity;

/** Second publish step: the day's span, lesson and break length (minutes), name and price. */
public class PublishCouseOneSecondEntity implements Serializable {
    public Date beginTime;
    public Date endTime;
    public int classTime;
    public int restTime;
    public String courseName;
    public String coursePrise;
    public int subject_id;
    public int teacher_id;
    public int coursetype;
    public List<GradeEntity> gradeEntities;

    /** Grade ids joined with commas, as 25,30 takes them. */
    public String getGradeIds() {
        StringBuilder b = new StringBuilder();
        if (gradeEntities != null)
            for (GradeEntity g : gradeEntities)
                b.append(b.length() == 0 ? "" : ",").append(g.grade_id);
        return b.toString();
    }
}
