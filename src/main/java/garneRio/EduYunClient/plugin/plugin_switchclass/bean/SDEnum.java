package garneRio.EduYunClient.plugin.plugin_switchclass.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A choice the server offers (a grade, class, student, subject, week...): its id and name.
 */
public class SDEnum implements Serializable {
    public long id;
    public String name;

    public SDEnum() {
    }

    public SDEnum(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public SDEnum(JSONObject object) {
        id = object.optLong("id");
        name = object.optString("name");
    }
}
