/*
 * Sends growth-list requests over the host's TCP channel and hands parsed results back on the main
 * thread. requestGrowth first loads filter settings through GrowthDBImpl when needed. request_g
 * then turns the stored filter into request fields, parses the reply on GrowthCatchUtil's cache
 * thread, caches the first page and reports through onRequestGrowthListener.
 * requestSomeoneGrowthList fetches one user's list, merges it into the list
 * GrowthPublishedBySomebodyActivity holds per uid, and notifies the static onSomeoneGrowthListener
 * registry before the per-call onRequestListener. Pages are chained by passing the last id seen,
 * with 0 asking for the first page of 10.
 */
package garneRio.EduYunClient.plugin.plugin_growth.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_growth.data.GrowthRangeEnum;
import garneRio.EduYunClient.plugin.plugin_growth.db.FilterData;
import garneRio.EduYunClient.plugin.plugin_growth.db.GrowthDBImpl;
import garneRio.EduYunClient.plugin.plugin_growth.someone.GrowthPublishedBySomebodyActivity;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.GrowthData_p;
import garneRio.EduYunClient.support.bean.growth.util.GrowthCatchUtil;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.topic.TopicBeanImpl;

public class GrowthRequest {

    /**
     * Callback for the filtered list. from_lastid echoes the request's lastid, so the receiver can
     * tell a first page (0) from an appended one. On failure both lists are null.
     */
    public interface onRequestGrowthListener{
        /**
         * 请求结果
         * @param errorMsg 请求失败的错误原因，null：请求成功
         */
        void onRequestGrowth(List<GrowthData> growthDatas, List<GrowthData_p> failGrowthDatas, int from_lastid, String errorMsg);
    }

    /**
     * size is the count of items just parsed for uid, not the held list's total, and lastid is the
     * cursor the page was requested with.
     */
    public interface onSomeoneGrowthListener{
        void onSomeoneGrowth(long uid,int size,int lastid);
    }


    /**
     * Shared by every caller and iterated on the main thread during the merge. It is created on
     * the first add and reset to null once emptied, so readers must check for null.
     */
    private static List<onSomeoneGrowthListener> onSomeoneGrowthListeners;

    public static void addOnSomeoneGrowthListener(onSomeoneGrowthListener listener){
        if(listener == null){
            return;
        }
        // Duplicates are ignored, so a listener added twice is still called once per page.
        if(onSomeoneGrowthListeners == null){
            onSomeoneGrowthListeners = new ArrayList<>();
            onSomeoneGrowthListeners.add(listener);
        }else if(!onSomeoneGrowthListeners.contains(listener)){
            onSomeoneGrowthListeners.add(listener);
        }
    }

    public static void removeOnSomeoneGrowthListener(onSomeoneGrowthListener listener){
        if(onSomeoneGrowthListeners != null){
            if(listener != null){
                onSomeoneGrowthListeners.remove(listener);
            }
            // Dropping the emptied list lets the merge step skip notification with a single null
            // check.
            if(onSomeoneGrowthListeners.size() == 0){
                onSomeoneGrowthListeners = null;
            }
        }
    }

    public static void requestSomeoneGrowthList(Context context, final long uid2, final int lastid, onRequestListener listener) {
        try {
            // uid is the signed-in user and uid2 the user whose posts are listed. Topics are reset
            // only when they are equal and this is a first page.
            final long uid = BaseData.getInstance(context).uid;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid",uid);
            jsonObject.put("uid2",uid2);
            jsonObject.put("last_grow_up_id", lastid);
            jsonObject.put("page_size", 10);
            // The reply callback parses both arrays before any main-thread work. On a server
            // failure, the reply content is forwarded as the error message.
            HostImpl.getHostInterface(context).startTcp(18, 30, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context context, final TcpResult result) {
                    if (result.isSuccessed()) {
                        final List<GrowthData> templist = new ArrayList<>();
                        final List topics = new ArrayList<>();
                        // A parse error discards parsed items and reports the failure as "json".
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            JSONArray jsonArray = jsonObject.optJSONArray("list");
                            if (jsonArray != null) {
                                JSONObject tempJO;
                                for (int i = 0, length = jsonArray.length(); i < length; i++) {
                                    tempJO = jsonArray.optJSONObject(i);
                                    templist.add(new GrowthData(tempJO));
                                }
                            }
                            jsonArray = jsonObject.optJSONArray("topics");
                            if (jsonArray != null) {
                                JSONObject tempJO;
                                for (int i = 0, length = jsonArray.length(); i < length; i++) {
                                    tempJO = jsonArray.optJSONObject(i);
                                    topics.add(new TopicBeanImpl(tempJO));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            doResult(listener,false,"json");
                            return;
                        }
                        // The held list and the listeners are touched only on the main looper. The
                        // merge is posted before doResult posts its callback to the same looper,
                        // so the onRequestListener runs after the merge.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (lastid == 0 && uid == uid2) {//重置主题
                                    HostImpl.getHostInterface(context).resetTopicBeans(topics);
                                }
                                // The target list is reached through a weak reference keyed by
                                // uid2. If the map, the entry or the list is gone, the page is
                                // dropped silently, yet the success callback still fires.
                                if (GrowthPublishedBySomebodyActivity.uid_GrowthDatas == null) {
                                    return;
                                }
                                WeakReference<List<GrowthData>> weakReference = GrowthPublishedBySomebodyActivity.uid_GrowthDatas.get(uid2);
                                if (weakReference == null) {
                                    return;
                                }
                                List<GrowthData> l = weakReference.get();
                                if (l == null) {
                                    return;
                                }
                                // A first page (lastid 0) replaces the held items; later pages are
                                // appended.
                                if (lastid == 0) {
                                    l.clear();
                                }
                                l.addAll(templist);
                                if (onSomeoneGrowthListeners == null) {
                                    return;
                                }
                                int size = templist.size();
                                for (onSomeoneGrowthListener listener : onSomeoneGrowthListeners) {
                                    listener.onSomeoneGrowth(uid2, size, lastid);
                                }
                            }
                        });
                        //调用监听器
                        doResult(listener,true,null);
                    } else {
                        doResult(listener,false,result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            // A failure while building the request JSON is only logged, and no listener is called.
            e.printStackTrace();
        }
    }

    /**
     * Posts the outcome to the main looper; a null listener means the caller wants no result.
     */
    private static void doResult(final onRequestListener listener, final boolean resuslt, final String msg){
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(resuslt,msg);
            }
        });
    }

    public static void requestGrowth(final Context context, final int topic_id, int lastid, final onRequestGrowthListener listener) {
        // Without a topic, the request depends on the stored filter, so a missing filterArray is
        // loaded first and the request runs in initData's callback. With a topic id the request
        // goes straight out, and request_g falls back to default fields if no filter exists.
        if (GrowthDBImpl.filterArray == null && topic_id == 0) {//请求参数没有初始化
            GrowthDBImpl.initData(context, new Runnable() {
                @Override
                public void run() {
                    request_g(context,topic_id,lastid,listener);
                }
            });
        } else {
            request_g(context,topic_id,lastid,listener);
        }
    }

    private static void request_g(final Context context, final int topic_id, final int lastid, final onRequestGrowthListener listener) {
        try {
            JSONObject jsonObject = new JSONObject();
            // uid, cursor, page size 10 and topic id are always sent; the range fields below
            // depend on the list filter.
            jsonObject.put("uid", BaseData.getInstance(context).uid);
            jsonObject.put("last_grow_up_id", lastid);
            jsonObject.put("page_size", 10);
            jsonObject.put("topic_id", topic_id);
            FilterData filterData = null;
            if (GrowthDBImpl.filterArray != null) {
                // The list filter sits under key 1 of filterArray, while getPublishRangeText reads
                // key 2.
                filterData = GrowthDBImpl.filterArray.get(1, null);
            }
            // With no filter the request asks for everything: all range ids, all identities, no
            // class or school restriction, and is_all 1.
            if (filterData == null) {
                jsonObject.put("range_ids", "0,1,2");
                jsonObject.put("range", GrowthRangeEnum.IdentityAll());
                jsonObject.put("class_ids", "");
                jsonObject.put("school_ids", "");
                jsonObject.put("is_all", 1);
            } else {
                // is_all mirrors the range: 1 for all, 2 for partial, 3 for own only. Any other
                // range value is sent with the range-1 fields, but getRangeStr yields an empty
                // range_ids for it.
                switch (filterData.range) {
                    case 1://全部可见
                    default:
                        jsonObject.put("range_ids", FilterDataUtil.getRangeStr(filterData));
                        jsonObject.put("range", GrowthRangeEnum.IdentityAll());
                        jsonObject.put("class_ids", "");
                        jsonObject.put("school_ids", "");
                        jsonObject.put("is_all", 1);//全部可见
                        break;
                    case 2://部分可见
                        // Only the partial range sends the identity mask and the selected class
                        // and school ids. range_ids contains 1 or 2 only when those id strings are
                        // non-empty.
                        String classids = GrowthDBImpl.getGrowthListClassids();
                        String schoolids = GrowthDBImpl.getGrowthListSchoolids();
                        jsonObject.put("range_ids", FilterDataUtil.getRangeStr(filterData, classids, schoolids));
                        jsonObject.put("range", filterData.flag_identity);
                        jsonObject.put("class_ids", classids);
                        jsonObject.put("school_ids", schoolids);
                        jsonObject.put("is_all", 2);//部分可见
                        break;
                    case 3://仅自己可见
                        jsonObject.put("range_ids", FilterDataUtil.getRangeStr(filterData));
                        // Own-only sends identity 0; range_ids is "3" only when range_id is 2,
                        // otherwise it is empty.
                        jsonObject.put("range", 0);
                        jsonObject.put("class_ids", "");
                        jsonObject.put("school_ids", "");
                        jsonObject.put("is_all", 3);
                        break;
                }
            }
            HostImpl.getHostInterface(context).startTcp(18, 29, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context context, final TcpResult result) {
                    if (result.isSuccessed()) {
                        // Parsing, caching and reading the send list run on the cache thread
                        // instead of the TCP callback; only the listener call returns to the main
                        // looper.
                        GrowthCatchUtil.GROWTH_CACHE_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                List<GrowthData> templist = new ArrayList<>();
                                List topics = new ArrayList<>();
                                try {
                                    JSONObject jsonObject = new JSONObject(result.getContent());
                                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                                    if (jsonArray != null) {
                                        JSONObject tempJO;
                                        for (int i = 0, length = jsonArray.length(); i < length; i++) {
                                            tempJO = jsonArray.optJSONObject(i);
                                            templist.add(new GrowthData(tempJO));
                                        }
                                    }
                                    jsonArray = jsonObject.optJSONArray("topics");
                                    if (jsonArray != null) {
                                        JSONObject tempJO;
                                        for (int i = 0, length = jsonArray.length(); i < length; i++) {
                                            tempJO = jsonArray.optJSONObject(i);
                                            topics.add(new TopicBeanImpl(tempJO));
                                        }
                                    }
                                } catch (Exception e) {
                                    // As in the someone-list path, any parse error discards
                                    // partial items and reports the failure as "json".
                                    e.printStackTrace();
                                    doResultFail(listener, lastid, "json");
                                    return;
                                }
                                // Only a first page is handed to the cache; later pages are not
                                // stored there.
                                if (lastid == 0) {
                                    //缓存成果信息列表
                                    GrowthCatchUtil.getInstance(context).CatchList(templist);
                                }
                                // Read on every successful page and passed as failGrowthDatas, so
                                // the listener gets the locally kept items along with the server
                                // list.
                                final List<GrowthData_p> localList = GrowthCatchUtil.getInstance(context).getSendList();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Topics are reset on every first page here, whatever the
                                        // topic; the someone-list path also requires uid == uid2.
                                        if (lastid == 0) {
                                            HostImpl.getHostInterface(context).resetTopicBeans(topics);
                                        }
                                        // listener is called without a null check, here and in
                                        // doResultFail, so callers must pass one.
                                        listener.onRequestGrowth(templist, localList, lastid, null);
                                    }
                                });
                            }
                        });
                    } else {
                        // On a server failure, the reply content becomes the reason passed to the
                        // listener.
                        doResultFail(listener, lastid, result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always posts to the main looper with both lists null, echoing lastid so the caller knows
     * which page failed.
     */
    private static void doResultFail(@NonNull final onRequestGrowthListener listener, final int lastid, final String reason) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestGrowth(null, null, lastid, reason);
            }
        });
    }
}
