package garneRio.EduYunClient.ui.home.bean;

import org.json.JSONObject;

/**
 * The special module that the module configuration names besides the grid (e.g. the online
 * course entry), kept as the server sends it.
 */
public class SpecialModule {
    public final JSONObject data;

    public SpecialModule(JSONObject data) {
        this.data = data;
    }
}
