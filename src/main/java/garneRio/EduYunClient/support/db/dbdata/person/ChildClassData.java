/*
 * Maps one row of the ChildClassData table, which ties a parent and a child to a class and carries
 * the child's names and class remark.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * 班级中家长与其孩子的关系
 */
@db_table(name = "ChildClassData")
public class ChildClassData {
    /**
     * class_id, uid_parent and uid_child are all marked as key columns, so one child may have rows
     * under several parents and classes.
     */
    @db_primarykey
    @db_column(name = "class_id")
    public int class_id;

    @db_primarykey
    @db_column(name = "uid_parent")
    public long uid_parent;

    @db_primarykey
    @db_column(name = "uid_child")
    public long uid_child;

    @db_column(name = "gereach_id")
    public int gereach_id;//亲情号

    @db_column(name = "real_name")
    public String real_name;

    @db_column(name = "nick_name")
    public String nick_name;

    @db_column(name = "class_remark")
    public String class_remark;//班级中的备注
}
