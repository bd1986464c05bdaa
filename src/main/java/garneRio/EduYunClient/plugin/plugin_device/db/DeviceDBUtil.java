/*
 * Keeps the current user's device list and children list in local database tables and refreshes
 * them from the server. getDeviceList and getChildren first read the cached rows on the shared
 * single-thread executor and, if any exist, post them to the main thread. They then call the
 * matching request method, which sends a TCP request, parses the reply back on that executor,
 * replaces the cached rows with truncateAndInsert and posts the final result or a reason string.
 * Device outcomes go to the one listener passed in, while children outcomes go to every listener
 * in the static childrenListeners list, so callers register with addChildrenListener before
 * calling getChildren.
 */
package garneRio.EduYunClient.plugin.plugin_device.db;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 设备绑定孩子信息到本地DB事务处理类
 */
public class DeviceDBUtil {
    /**
     * One worker thread runs every database read, reply parse and cache write in this class, so
     * these tasks run one at a time in submission order and one refresh's truncateAndInsert cannot
     * interleave with another task from here.
     */
    public static final ExecutorService DEVICE_THREAD = Executors.newSingleThreadExecutor();

    /**
     * Receives the server-backed outcome on the main thread: datas with a null reason on success,
     * or null datas with a reason string on failure.
     */
    public interface OnGetDevicesListener {
        void result(List<DeviceData> datas, String reason);
    }

    /**
     * Adds list, which getDeviceList calls with the cached rows before the server reply arrives;
     * requestDeviceList on its own never calls it.
     */
    public interface OnGetDevicesListenerEx extends OnGetDevicesListener {
        void list(List<DeviceData> datas);
    }

    public static void getDeviceList(Context context, final OnGetDevicesListenerEx listener) {
        // The application context is kept instead of the caller's because it is used later on the
        // worker thread and in the TCP callback.
        final Context appContext = context.getApplicationContext();
        DEVICE_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                DeviceDataDBImpl deviceDataDBImpl = new DeviceDataDBImpl(appContext, BaseData.getInstance(appContext).uid);
                final List<DeviceData> results = deviceDataDBImpl.find();
                // An empty or missing cache skips the early list callback; result is still
                // delivered once the request finishes.
                if (listener != null && results != null && results.size() > 0) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.list(results);
                        }
                    });
                }
                // The request starts on the worker thread after the cached list has been posted,
                // so on the main thread list arrives before result from this refresh.
                requestDeviceList(appContext, listener);
            }
        });
    }

    /**
     * Can be used without getDeviceList; only result is called here, so a plain
     * OnGetDevicesListener is enough.
     */
    public static void requestDeviceList(final Context context, final OnGetDevicesListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("school_id", 0);
            object.put("user_type", 1);
            object.put("class_id", 0);
            object.put("uid", BaseData.getInstance(context).uid);
            HostImpl.getHostInterface(context).startTcp(7, 45, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The TCP callback only checks success; parsing and the database write are
                    // handed to DEVICE_THREAD.
                    if (result.isSuccessed()) {
                        final String content = result.getContent();
                        DEVICE_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject object = new JSONObject(content);
                                    // getJSONArray throws when allTerminalSelResult is absent,
                                    // which lands in the catch and reports a parse failure without
                                    // touching the cached rows.
                                    JSONArray ary = object.getJSONArray("allTerminalSelResult");
                                    int size = ary.length();
                                    List<DeviceData> list = new ArrayList<>();
                                    for (int i = 0; i < size; i++) {
                                        list.add(new DeviceData(ary.getJSONObject(i)));
                                    }
                                    DeviceDataDBImpl deviceDataDBImpl = new DeviceDataDBImpl(context, BaseData.getInstance(context).uid);
                                    // The table is replaced with exactly the server's list, so an
                                    // empty array clears the cache.
                                    deviceDataDBImpl.truncateAndInsert(list);
                                    deviceresult(list, null, listener);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any exception while parsing or writing is reported with the
                                    // same parse-failure reason.
                                    deviceresult(null, "数据解析异常", listener);
                                }
                            }
                        });
                    } else
                        deviceresult(null, result.getContent(), listener);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            deviceresult(null, "json异常", listener);
        }
    }

    /**
     * Does nothing without a listener; otherwise the outcome is posted so result runs on the main
     * thread.
     */
    private static void deviceresult(List<DeviceData> results, String reason, OnGetDevicesListener listener) {
        if (listener == null) {
            return;
        }
        final List<DeviceData> list = results;
        final String msg = reason;
        final OnGetDevicesListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.result(list, msg);
            }
        });
    }

    /**
     * Shared by getChildren and childresult; it is created on the first add and set back to null
     * when the last listener is removed, so every reader checks for null.
     */
    private static List<onGetChildrenListener> childrenListeners;

    public interface onGetChildrenListener {
        void result(List<ChildBean> resluts, String reason);
    }

    public interface onGetChildrenListenerEx extends onGetChildrenListener {
        void list(List<ChildBean> children);
    }

    /**
     * Null listeners are ignored and one already present is not added again, so each is notified
     * at most once per post.
     */
    public static void addChildrenListener(onGetChildrenListener listener) {
        if (listener != null) {
            if (childrenListeners == null)
                childrenListeners = new ArrayList<>();
            if (!childrenListeners.contains(listener)) {
                childrenListeners.add(listener);
            }
        }
    }

    /**
     * Removing an unregistered listener changes nothing, though an empty list is still reset to
     * null.
     */
    public static void removeChildrenListener(onGetChildrenListener listener) {
        if (listener != null && childrenListeners != null) {
            if (childrenListeners.contains(listener)) {
                childrenListeners.remove(listener);
            }
            if (childrenListeners.size() == 0) {
                childrenListeners = null;
            }
        }
    }

    /**
     * Takes no listener; results reach whoever is in childrenListeners when each post runs, so a
     * listener added afterwards misses them.
     */
    public static void getChildren(Context context) {
        final Context appContext = context.getApplicationContext();
        DEVICE_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                ChildBeanDBImpl childBeanDBImpl = new ChildBeanDBImpl(appContext, BaseData.getInstance(appContext).uid);
                final List<ChildBean> results = childBeanDBImpl.find();
                if (results != null && results.size() > 0) {
                    // cached children go only to listeners that accept a list
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener list is read when the post runs on the main thread, not
                            // when the cache was read.
                            if (childrenListeners != null) {
                                for (onGetChildrenListener l : childrenListeners) {
                                    if (l instanceof onGetChildrenListenerEx) {
                                        ((onGetChildrenListenerEx) l).list(results);
                                    }
                                }
                            }
                        }
                    });
                }
                requestChildren(appContext);
            }
        });
    }

    /**
     * Can be called alone to refresh from the server; its outcome reaches the registered listeners
     * through childresult.
     */
    public static void requestChildren(final Context context) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(context).uid);
            HostImpl.getHostInterface(context).startTcp(7, 43, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        final String content = result.getContent();
                        DEVICE_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject object = new JSONObject(content);
                                    // optJSONArray yields null for a missing careSelResult; the
                                    // loop's null check then gives an empty list, which still
                                    // clears the cached children and is reported as success.
                                    JSONArray ary = object.optJSONArray("careSelResult");
                                    List<ChildBean> children = new ArrayList<ChildBean>();
                                    // One formatter is built per reply and shared by every
                                    // ChildBean built from that reply on DEVICE_THREAD.
                                    SimpleDateFormat formatTo = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                                    for (int i = 0; ary != null && i < ary.length(); i++) {
                                        children.add(new ChildBean(ary.getJSONObject(i), formatTo));
                                    }
                                    ChildBeanDBImpl childBeanDBImpl = new ChildBeanDBImpl(context, BaseData.getInstance(context).uid);
                                    childBeanDBImpl.truncateAndInsert(children);
                                    childresult(children, null);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Only JSONException maps to the parse-failure reason here,
                                    // and the cached rows are left as they were.
                                    childresult(null, "数据解析异常");
                                }
                            }
                        });
                    } else
                        childresult(null, result.getContent());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            childresult(null, "json异常");
        }
    }

    /**
     * Posts to the main thread and calls result on each registered listener; with none registered
     * at that moment the outcome is dropped.
     */
    private static void childresult(List<ChildBean> children, String reason) {
        final List<ChildBean> list = children;
        final String msg = reason;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (childrenListeners != null) {
                    for (onGetChildrenListener l : childrenListeners) {
                        l.result(list, msg);
                    }
                }
            }
        });
    }

}
