/*
 * One teaching-experience entry stored in its own table; field names differ from columns, e.g.
 * begin maps to begin_time and desc to description.
 */
package garneRio.EduYunClient.support.db.dbdata.live.certification;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * 教学经历：起止时间（结束为 9999 表示至今）、描述、审核状态（2 未通过）与原因
 */
@db_table(name = "EducationSpResult")
public class EducationSpResult implements Serializable {
    @db_column(name = "begin_time")
    public String begin;
    @db_column(name = "end_time")
    public String end;
    @db_column(name = "description")
    public String desc;
    @db_column(name = "audit_status")
    public int audit_status;
    @db_column(name = "failure_reason")
    public String failure_reason;
}
