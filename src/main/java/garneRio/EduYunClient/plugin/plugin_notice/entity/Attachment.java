package garneRio.EduYunClient.plugin.plugin_notice.entity;

import org.json.JSONObject;

import java.io.Serializable;

/** A file attached to a school notice: its shown name and download address. */
public class Attachment implements Serializable {
    public String name;
    public String url;

    public Attachment(JSONObject json) {
        name = json.optString("name");
        url = json.optString("url");
    }
}
