/*
 * Stores one row per account with five load states, one per data kind; isInitFinish is true only
 * when all five equal 2.
 */
package garneRio.EduYunClient.support.db.dbdata.init;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * 一个账号的数据初始化状态：0未加载，1需要重新请求，2已加载
 */
@db_table(name = "DataInit")
public class DataInit {
    /**
     * uid is the primary key, so each account has at most one row.
     */
    @db_primarykey
    @db_column(name = "uid")
    public long uid;

    @db_column(name = "data_school")
    public int data_school;

    @db_column(name = "data_class")
    public int data_class;

    @db_column(name = "data_circle")
    public int data_circle;

    @db_column(name = "data_group")
    public int data_group;

    @db_column(name = "data_friend")
    public int data_friend;

    public boolean isInitFinish() {
        return data_school == 2 && data_class == 2 && data_circle == 2 && data_group == 2 && data_friend == 2;
    }
}
