package garneRio.EduYunClient.plugin.plugin_securitymap;

import java.io.Serializable;

/** The device MapActivity selects first. */
public class ActivityMapIntentData implements Serializable {
    public String imei;
    public long selectChild_uid;
}
