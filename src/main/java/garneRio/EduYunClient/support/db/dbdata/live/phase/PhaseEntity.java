/*
 * Phase row keyed by phase_id holding only a display name; both fields map to columns of the same
 * names.
 */
package garneRio.EduYunClient.support.db.dbdata.live.phase;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * 学段（25,4 的 phase_list）
 */
@db_table(name = "PhaseEntity")
public class PhaseEntity implements Serializable {
    @db_column(name = "phase_id")
    @db_primarykey
    public int phase_id;
    @db_column(name = "name")
    public String name;
}
