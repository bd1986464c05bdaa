/*
 * Holds the saved publish-range mark for one school of the user's classes, keyed by school_id; a
 * new school starts selected with flag 1.
 */
package garneRio.EduYunClient.plugin.plugin_growth.db;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * 孩子班级所在的学校，发布范围用：flag非0为选中
 */
@db_table(name = "GrowthSchoolP")
public class SchoolP {
    @db_primarykey
    @db_column(name = "school_id")
    public int school_id;

    @db_column(name = "flag")
    public int flag = 1;
}
