/*
 * A generic callback that hands back one object together with an int position.
 */
package garneRio.EduYunClient.plugin.plugin_live.interfaces;

public interface CallBackObjectTypeListener<T> {
    void callBack(T object, int position);
}
