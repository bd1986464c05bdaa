/*
 * One honour entry stored in its own table; desc maps to the description column, and
 * TeacherDetailEntity fills it from the JSON keys desc, pic, audit_status and failure_reason.
 */
package garneRio.EduYunClient.support.db.dbdata.live.certification;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * 荣誉：描述、图片、审核状态（2 未通过）与原因
 */
@db_table(name = "RewardResult")
public class RewardResult implements Serializable {
    @db_column(name = "description")
    public String desc;
    @db_column(name = "pic")
    public String pic;
    @db_column(name = "audit_status")
    public int audit_status;
    @db_column(name = "failure_reason")
    public String failure_reason;
}
