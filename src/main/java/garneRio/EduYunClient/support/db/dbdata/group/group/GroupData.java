/*
 * Stores groups with the columns, primary key and JSON parsing it inherits from CircleData, while
 * its own db_table annotation gives it the GroupData table.
 */
package garneRio.EduYunClient.support.db.dbdata.group.group;

import org.json.JSONObject;

import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;

/**
 * 用户所在的一个群组，群组资料在BaseClass中；列与圈子（CircleData）相同，存在自己的表里
 */
@db_table(name = "GroupData")
public class GroupData extends CircleData {

    public GroupData() {
    }

    public GroupData(JSONObject object) {
        super(object);
    }

    /**
     * Same fallback as CircleData: the id as text when no BaseClass is cached.
     */
    public String getGroupName() {
        return getClassName();
    }
}
