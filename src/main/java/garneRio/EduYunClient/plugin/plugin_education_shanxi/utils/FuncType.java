package garneRio.EduYunClient.plugin.plugin_education_shanxi.utils;

/**
 * The sections of the Shanxi education content (func_id sent with every list and detail request).
 */
public class FuncType {
    public static final int RESOURCE_CENTER = 1;//资源中心
    public static final int MOVIES_EDU = 2;//影视教育
    public static final int SAFETY_EDU = 3;//安全教育
}
