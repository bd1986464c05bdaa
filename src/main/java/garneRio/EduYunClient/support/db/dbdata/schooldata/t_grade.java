/*
 * Holds one grade row of a school's address book: its id, owning school and name.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

/**
 * 学校通讯录：年级
 */
public class t_grade {
    public int grade_id;
    public int school_id;
    public String grade_name;
}
