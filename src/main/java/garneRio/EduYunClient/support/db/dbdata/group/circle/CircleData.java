/*
 * Row of the CircleData table plus a JSON constructor; the name is looked up through DBCacheImpl,
 * not stored.
 */
package garneRio.EduYunClient.support.db.dbdata.group.circle;

import org.json.JSONObject;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;

/**
 * 用户所在的一个圈子（亲属圈），圈子资料在BaseClass中
 */
@db_table(name = "CircleData")
public class CircleData {
    @db_primarykey
    @db_column(name = "class_id")
    public int class_id;

    @db_column(name = "version")
    public long version;

    /**
     * 4 is both the field default and the fallback when the JSON lacks user_identity.
     */
    @db_column(name = "user_identity")
    public int user_identity = 4;

    @db_column(name = "mode_type")
    public int mode_type;//消息提醒方式

    public CircleData() {
    }

    /**
     * version is not read from the JSON, so rows built here carry 0 until it is set separately.
     */
    public CircleData(JSONObject object) {
        class_id = object.optInt("class_id");
        user_identity = object.optInt("user_identity", 4);
        mode_type = object.optInt("mode_type");
    }

    public BaseClass getBaseClass() {
        return DBCacheImpl.getBaseClass(class_id);
    }

    public String getClassName() {
        BaseClass baseClass = getBaseClass();
        // Falls back to the id as text: a circle 57 with no cached BaseClass is named "57".
        return baseClass == null ? String.valueOf(class_id) : baseClass.getClassName();
    }
}
