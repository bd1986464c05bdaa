package garneRio.EduYunClient.plugin.plugin_securitymap.beans;

/** One child the user cares for, from the 15,8 care list. */
public class ParentCarePersonInfo {
    public long uid_child;
    public String imei;
    public String avatar;
}
