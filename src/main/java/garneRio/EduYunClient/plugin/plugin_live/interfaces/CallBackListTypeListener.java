/*
 * A generic callback that delivers a list of results together with an int type supplied by the
 * caller.
 */
package garneRio.EduYunClient.plugin.plugin_live.interfaces;

import java.util.List;

public interface CallBackListTypeListener<T> {
    void callBack(List<T> object, int type);
}
