/*
 * Holds a subject's id and name from JSON, plus an isCheck flag for selection.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import org.json.JSONObject;

/**
 * 科目实体
 */

public class SubjectBean {
    public long id;
    public String name;
    public boolean isCheck = false;

    public SubjectBean() {
    }

    public SubjectBean(JSONObject object) {
        id = object.optInt("id");
        // Skipping JSON null keeps name null instead of org.json's "null" string.
        if (!object.isNull("name")) {
            name = object.optString("name");
        }
    }
}
