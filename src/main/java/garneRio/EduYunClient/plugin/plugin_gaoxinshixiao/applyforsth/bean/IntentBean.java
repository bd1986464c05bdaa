package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean;

import java.io.Serializable;

/** What ApplyDetailActivity opens: the list's select_type (0 records, 1 review) and the request id. */
public class IntentBean implements Serializable {
    public int select_type;
    public int id;
}
