/*
 * Holds one saved row for each class of the user, keyed by class_id, with separate selection marks
 * for the view range and the publish range.
 */
package garneRio.EduYunClient.plugin.plugin_growth.db;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * 用户的一个班级在成长足迹范围中是否选中：flag_list查看，flag_publish发布（非0为选中）
 */
@db_table(name = "GrowthClassSelect")
public class ClassSelectData {
    @db_primarykey
    @db_column(name = "class_id")
    public int class_id;

    /**
     * New rows start selected in both ranges, so a class the user has just joined is included
     * until it is unticked.
     */
    @db_column(name = "flag_list")
    public int flag_list = 1;

    @db_column(name = "flag_publish")
    public int flag_publish = 1;
}
