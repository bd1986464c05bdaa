/*
 * Grade row keyed by grade_id, with the phase it belongs to and a display name.
 */
package garneRio.EduYunClient.support.db.dbdata.live.grade;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * 年级（25,4 的 grade_list）
 */
@db_table(name = "GradeEntity")
public class GradeEntity implements Serializable {
    @db_column(name = "grade_id")
    @db_primarykey
    public int grade_id;
    @db_column(name = "phase_id")
    public int phase_id;
    @db_column(name = "name")
    public String name;

    public GradeEntity() {
    }

    /**
     * Copies all three fields, so the copy can be edited without changing the source.
     */
    public GradeEntity(GradeEntity e) {
        grade_id = e.grade_id;
        phase_id = e.phase_id;
        name = e.name;
    }

    @Override
    public String toString() {
        // String conversion yields only the name, which is null when the field is unset.
        return name;
    }
}
