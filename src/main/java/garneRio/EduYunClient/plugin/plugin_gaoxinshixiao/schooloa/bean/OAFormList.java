package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import java.io.Serializable;

/** One form the OA home offers to fill in (4/193): its id and name. */
public class OAFormList implements Serializable {
    public int form_id;
    public String form_name;
}
