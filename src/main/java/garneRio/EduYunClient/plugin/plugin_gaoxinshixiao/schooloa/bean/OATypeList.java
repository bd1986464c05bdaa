package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import java.io.Serializable;

/** One list of applications the home screen offers (mine, to audit, audited): its id and title. */
public class OATypeList implements Serializable {
    public int type_id;
    public String type_name;
}
