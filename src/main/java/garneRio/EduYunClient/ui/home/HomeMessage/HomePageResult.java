/*
 * A home-page message parsed from one JSON object, plus two static requests that fetch lists of
 * these messages over TcpClient. getHomePageResults and getMoreEduNewsResults each build a JSON
 * request and send it with their own pair of numeric codes. On success, each parses the reply as a
 * JSON array into HomePageResult objects. Every outcome reaches the listener through result(list,
 * msg): a list and a null message on success, or a null list and a message on failure. The nested
 * HomePageImgs holds the image and thumbnail URLs.
 */
package garneRio.EduYunClient.ui.home.HomeMessage;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class HomePageResult {
    /**
     * Private, so instances come only from parsing server replies. optInt and optLong leave
     * missing numeric keys at 0.
     */
    private HomePageResult(JSONObject json) {
        mes_send_id = json.optInt("mes_send_id");
        message_type_id=json.optInt("message_type_id");
        sender_uid = json.optLong("sender_uid");
        comment_times = json.optInt("comment_times");
        show_com_count = json.optInt("show_com_count");
        browse_count = json.optInt("browse_count");
        // The isNull check leaves title null when the key is absent or JSON null.
        if (!json.isNull("title")) {
            title = json.optString("title");
        }
        if (!json.isNull("context")) {
            context = json.optString("context");
        }
        // Consumers in the list adapter and the flipper treat a null send_time as having no date.
        send_time = StringFormatUtil.getDate(json.optString("send_time"));
        readstatus = json.optInt("readstatus");

        JSONArray imgArray = json.optJSONArray("imgs");
        // imgs stays null when the array is missing or empty; callers check for both null and
        // empty.
        if (imgArray != null && imgArray.length() > 0) {
            imgs = new ArrayList<>();
            for (int i = 0; i < imgArray.length(); i++) {
                JSONObject jimg = imgArray.optJSONObject(i);
                HomePageImgs img = new HomePageImgs(jimg);
                imgs.add(img);
            }
        }
        original_id = json.optInt("original_id");
        is_send = json.optInt("is_send");


    }

    public int mes_send_id;
    public int message_type_id;
    public long sender_uid;
    /**
     * Not read by the JSON constructor, so it stays 0 unless set elsewhere; mes_get_id and
     * mes_status are the same.
     */
    public long uid_child;
    public int comment_times;
    public int show_com_count;
    public int browse_count;
    public String title;
    public String context;
    public Date send_time;
    public int readstatus;
    public List<HomePageImgs> imgs;
    public int original_id;
    public int is_send;
    public int mes_get_id;
    public int mes_status;

    /**
     * A null listener makes the call do nothing. A null identityBean fails at once with "param
     * null". uid_child is always sent as 0.
     */
    public static void getHomePageResults(Context context, int is_only_mes,
                                          long uid, IdentityBean identityBean,
                                          final onHomePageResultsListener listener) {
        if (listener == null)
            return;
        if (identityBean == null) {
            listener.result(null, "param null");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("uid_child", 0);
            json.put("is_only_mes", is_only_mes);
            json.put("identity", identityBean.user_type);
            json.put("class_id", identityBean.class_id);
            json.put("school_id", identityBean.school_id);
            // Sent with codes 7 and 95; the reply arrives in onResult once start has been called.
            TcpClient tc = new TcpClient(context, 7, 95,
                    json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context c, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            // The whole reply must be one JSON array. Any bad element fails the
                            // batch with "数据解析异常", and no partial list is delivered.
                            JSONArray array = new JSONArray(result.getContent());
                            List<HomePageResult> resultList = new ArrayList<>();
                            int len = array.length();
                            JSONObject o;
                            for (int i = 0; i < len; i++) {
                                o = array.getJSONObject(i);
                                resultList.add(new HomePageResult(o));
                            }
                            listener.result(resultList, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.result(null, "数据解析异常");
                        }
                    } else {
                        // On a failed request, the reply content is passed on as the message.
                        listener.result(null, result.getContent());
                    }
                }
            });
            tc.start();
        } catch (Exception e) {
            e.printStackTrace();
            listener.result(null, "json异常");
        }
    }

    /**
     * Receives either a list with a null msg or a null list with an error message.
     */
    public interface onHomePageResultsListener {
        void result(List<HomePageResult> results, String msg);
    }

    /**
     * Pages through education news starting from first_original_id, at most size items, using
     * codes 7 and 96. There is no identity check here; parsing and error reporting match
     * getHomePageResults.
     */
    public static void getMoreEduNewsResults(Context context,
                                             long uid, int school_id, int first_original_id,
                                             int size, final onHomePageResultsListener listener) {
        if (listener == null)
            return;
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("school_id", school_id);
            json.put("first_original_id", first_original_id);
            json.put("size", size);

            TcpClient tc = new TcpClient(context, 7, 96,
                    json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context c, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONArray array = new JSONArray(result.getContent());
                            List<HomePageResult> resultList = new ArrayList<>();
                            int len = array.length();
                            JSONObject o;
                            for (int i = 0; i < len; i++) {
                                o = array.getJSONObject(i);
                                resultList.add(new HomePageResult(o));
                            }
                            listener.result(resultList, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.result(null, "数据解析异常");
                        }
                    } else {
                        listener.result(null, result.getContent());
                    }
                }
            });
            tc.start();
        } catch (Exception e) {
            e.printStackTrace();
            listener.result(null, "json异常");
        }
    }

    /**
     * Image URLs for one message. Either field stays null when its key is absent or JSON null.
     */
    public static class HomePageImgs {
        public String img, thumbnail_img;

        private HomePageImgs(JSONObject json) {
            if (!json.isNull("img")) {
                img = json.optString("img");
            }
            if (!json.isNull("thumbnail_img")) {
                thumbnail_img = json.optString("thumbnail_img");
            }
        }
    }
}
