/*
 * Subject row keyed by subject_id, with a display name and the phase_ids text that ties it to
 * phases.
 */
package garneRio.EduYunClient.support.db.dbdata.live.subject;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * 科目（25,4 的 subject_list）；phase_ids 为所属学段，逗号分隔
 */
@db_table(name = "SubjectEntity")
public class SubjectEntity implements Serializable {
    @db_column(name = "subject_id")
    @db_primarykey
    public int subject_id;
    @db_column(name = "name")
    public String name;
    @db_column(name = "phase_ids")
    public String phase_ids;

    public SubjectEntity() {
    }

    /**
     * Copies all three fields, so the copy can be edited without changing the source.
     */
    public SubjectEntity(SubjectEntity e) {
        subject_id = e.subject_id;
        name = e.name;
        phase_ids = e.phase_ids;
    }

    @Override
    public String toString() {
        // String conversion yields only the name, which is null when the field is unset.
        return name;
    }
}
