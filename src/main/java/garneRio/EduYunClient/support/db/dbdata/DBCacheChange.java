/*
 * Sends cache-change events to registered listeners. Callers register an onDBCacheChangeListener,
 * then call dataChange with a DATA_CHANGE_* code and an optional id and uid. Each registered
 * listener's change() then runs synchronously on the calling thread, in the order the listeners
 * were added.
 */
package garneRio.EduYunClient.support.db.dbdata;

import java.util.ArrayList;
import java.util.List;

//数据缓存的改变
public class DBCacheChange {
    /**
     * Null until the first successful add, which is why removal and dispatch check for null first.
     */
    public static List<onDBCacheChangeListener> dataChangeListeners;

    /**
     * 第一次登陆账号后的加载数据通知
     */
    public static final int DATA_CHANGE_ONE_INIT_STATE = 1;//登陆账号第一次加载数据状态改变
    public static final int DATA_CHANGE_CLASS_LIST = 2;
    public static final int DATA_CHANGE_CIRCLE_LIST = 3;
    public static final int DATA_CHANGE_GROUP_LIST = 4;
    public static final int DATA_CHANGE_CLASS_MEMBER = 5;
    public static final int DATA_CHANGE_CIRCLE_MEMBER = 6;
    public static final int DATA_CHANGE_GROUP_MEMBER = 7;
    public static final int DATA_CHANGE_FRIEND_DATA = 8;
    public static final int DATA_CHANGE_WATCH_CHILDREN = 9;
    public static final int DATA_CHANGE_SCHOOL_LIST = 10;
    public static final int DATA_CHANGE_SCHOOL_MEMBER = 11;
    public static final int DATA_CHANGE_UNREADCOUNT = 12;

    public interface onDBCacheChangeListener {
        void change(int type, int id, long uid);
    }


    /**
     * 添加数据缓存改变监听
     *
     * @param listener 监听
     */
    public static void addDBCacheChangeListener(onDBCacheChangeListener listener) {
        if (listener == null) return;
        if (dataChangeListeners == null) {
            dataChangeListeners = new ArrayList<>();
        }
        // contains() uses equals, so adding the same listener twice does not make it receive
        // events twice.
        if (!dataChangeListeners.contains(listener))
            dataChangeListeners.add(listener);
    }

    /**
     * 删除数据缓存改变监听
     */
    public static void removeDBCacheChangeListener(onDBCacheChangeListener listener) {
        if (dataChangeListeners == null) return;
        if (listener != null)
            dataChangeListeners.remove(listener);
    }

    /**
     * 数据改变通知
     *
     * @param type  具体哪一类数据
     */
    public static void dataChange(int type) {
        // Passes 0 and 0L, which listeners receive as "no specific id or uid".
        dataChange(type, 0, 0L);
    }

    /**
     * 数据改变通知
     *
     * @param type  具体哪一类数据
     * @param id 可传入具体改变的班级id或群组id
     * @param uid 可传入具体改变的uid
     */
    public static void dataChange(int type, int id, long uid) {
        if (dataChangeListeners != null) {
            // The list is iterated directly, so a listener must not add or remove listeners inside
            // change(); ArrayList's iterator would throw ConcurrentModificationException.
            for (onDBCacheChangeListener listener : dataChangeListeners) {
                listener.change(type, id, uid);
            }
        }
    }
}
