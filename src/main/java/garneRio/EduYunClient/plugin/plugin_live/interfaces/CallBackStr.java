/*
 * A single-method callback that receives the chosen text as one string.
 */
package garneRio.EduYunClient.plugin.plugin_live.interfaces;

/**
 * 选中一项文字后的回调
 */
public interface CallBackStr {
    void callBack(String str);
}
