/*
 * A latitude and longitude pair passed to a screen as a Serializable extra.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap;

import java.io.Serializable;

public class ActivityPanoramaIntentData implements Serializable {
    public double lat;
    public double lon;
}
