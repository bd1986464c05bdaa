/*
 * Holds a static listener list. Registering the same listener twice adds it once.
 * recordLiveViewCount copies the list under the class lock and calls each listener outside it, so
 * a listener may unregister itself during the call.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Spreads a show's new view count (read back when its detail page opens) to the list rows.
 */
public class EduUtils {
    /**
     * Static, so a registered listener stays until it is removed explicitly.
     */
    private static final List<onRecordLiveViewCountListener> listeners = new ArrayList<>();

    public interface onRecordLiveViewCountListener {
        void onRecordLiveViewCount(int show_id, int watch_times);
    }

    public static synchronized void addOnRecordLiveViewCountListener(onRecordLiveViewCountListener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    public static synchronized void removeOnRecordLiveViewCountListener(onRecordLiveViewCountListener l) {
        listeners.remove(l);
    }

    public static void recordLiveViewCount(int show_id, int watch_times) {
        List<onRecordLiveViewCountListener> copy;
        synchronized (EduUtils.class) {
            copy = new ArrayList<>(listeners);
        }
        for (onRecordLiveViewCountListener l : copy) l.onRecordLiveViewCount(show_id, watch_times);
    }
}
