/*
 * Row of the ClassData table plus a JSON constructor; the class name is looked up through
 * DBCacheImpl rather than stored in the row.
 */
package garneRio.EduYunClient.support.db.dbdata.group.class_;

import org.json.JSONObject;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;

/**
 * 用户所在的一个班级：用户在班级中的身份与成员版本号，班级资料在BaseClass中
 */
@db_table(name = "ClassData")
public class ClassData {
    @db_primarykey
    @db_column(name = "class_id")
    public int class_id;

    @db_column(name = "version")
    public long version;//本地成员数据的版本号

    @db_column(name = "user_identity")
    public int user_identity = 4;

    @db_column(name = "is_student")
    public int is_student;//1 用户以学生身份加入

    @db_column(name = "school_id")
    public int school_id;

    @db_column(name = "school_name")
    public String school_name;

    @db_column(name = "vali_status")
    public int vali_status;//学校认证：1已认证 0未申请 -1未通过

    @db_column(name = "mode_type")
    public int mode_type;//消息提醒方式

    public ClassData() {
    }

    /**
     * Missing numeric keys give 0 except user_identity, which defaults to 4; version is not read
     * from the JSON.
     */
    public ClassData(JSONObject object) {
        class_id = object.optInt("class_id");
        user_identity = object.optInt("user_identity", 4);
        is_student = object.optInt("is_student");
        school_id = object.optInt("school_id");
        if (!object.isNull("school_name"))
            school_name = object.optString("school_name");
        // An absent key reads as 0, the not-applied state in the field's note.
        vali_status = object.optInt("vali_status");
        mode_type = object.optInt("mode_type");
    }

    public BaseClass getBaseClass() {
        return DBCacheImpl.getBaseClass(class_id);
    }

    public String getClassName() {
        BaseClass baseClass = getBaseClass();
        // With no cached BaseClass the id becomes the name, so class 57 shows as "57".
        return baseClass == null ? String.valueOf(class_id) : baseClass.getClassName();
    }
}
