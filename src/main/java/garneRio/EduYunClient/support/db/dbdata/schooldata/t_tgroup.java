/*
 * Holds one teacher group row: its id, owning school and name.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

/**
 * 学校通讯录：教师分组
 */
public class t_tgroup {
    public int teacher_group_id;
    public int school_id;
    public String name;
}
