/*
 * Maps a home-grid module between its server JSON and a database row. The db_column fields are
 * what the database layer stores, while isExistMsg lives in memory only. setByJson and toJson use
 * the same five keys, so a module written by toJson reads back unchanged through setByJson.
 */
package garneRio.EduYunClient.db.module;

import org.json.JSONObject;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * One module of the home grid: its id, name, icon and, for web modules, the page it opens.
 */
@db_table(name = "ModuleEntity")
public class ModuleEntity implements Serializable {
    /**
     * Primary key of the table; ModuleStudentEntity inherits it for its own table.
     */
    @db_column(name = "module_id")
    @db_primarykey
    public int module_id;

    @db_column(name = "module_name")
    public String module_name = "";

    @db_column(name = "module_icon_url")
    public String module_icon_url = "";

    @db_column(name = "request")
    public String request = "";

    @db_column(name = "module_index")
    public int module_index;

    /**
     * Unread messages of the module, shown as its badge; not stored.
     */
    public int isExistMsg;

    /**
     * optInt and optString turn a missing key into 0 or "", so an absent key resets the field
     * instead of keeping its old value.
     */
    public void setByJson(JSONObject json) {
        module_id = json.optInt("module_id");
        module_name = json.optString("module_name");
        module_icon_url = json.optString("module_icon_url");
        request = json.optString("request");
        module_index = json.optInt("module_index");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("module_id", module_id).put("module_name", module_name)
                    .put("module_icon_url", module_icon_url).put("request", request)
                    .put("module_index", module_index);
        } catch (Exception e) {
            // On failure the keys already put stay in the object, and that partial object is still
            // returned.
            e.printStackTrace();
        }
        return json;
    }
}
