/*
 * Holds one school row of the address book: its id and name.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

/**
 * 学校通讯录：学校
 */
public class t_school {
    public int school_id;
    public String school_name;
}
