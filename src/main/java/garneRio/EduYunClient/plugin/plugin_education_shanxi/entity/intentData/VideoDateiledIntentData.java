/*
 * Serializable so it fits in an Intent extra. The detail page reads all four fields.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.intentData;

import java.io.Serializable;

public class VideoDateiledIntentData implements Serializable {
    public int show_id;
    public int func_id;
    public int movies_type;
    public String img;
}
