/*
 * A single-method callback that passes true when checked and false when unchecked.
 */
package garneRio.EduYunClient.plugin.plugin_live.interfaces;

public interface OnCheckedListener {
    void onChecked(boolean check);
}
