package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean;

/** The five fields of a new item request. */
public class ItemApplyAddRequest {
    public String item_name;
    public String addr;
    public String apply_from;
    public String tel;
    public String apply_reason;
}
