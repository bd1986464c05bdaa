package garneRio.EduYunClient;

/**
 * The app's keys for the share, sign-in and push SDKs. This build reaches none of those services:
 * their stand-ins in stubs/ take these values and keep them.
 */
public class AppKeyConfig {
    public static final String WECHAT_ID = "wx_local_app";
    public static final String WECHAT_SECRET = "wx_local_secret";
    public static final String QQ_ID = "qq_local_app";
    public static final String QQ_SECRET = "qq_local_secret";
    public static final String SINA_ID = "sina_local_app";
    public static final String SINA_SECRET = "sina_local_secret";
    public static final String MI_APP_ID = "mi_local_app";
    public static final String MI_APP_KEY = "mi_local_key";
}
