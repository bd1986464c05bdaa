/*
 * Fetches one show's detail under TCP command 30, sub 241, or casts a vote, sub 242. Both go
 * through request, which sends {show_id, func_id} and parses the reply the same way, so a vote
 * reply is read as a full MoviesInfoResult. The detail page copies only vote_count from a vote
 * reply.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity;

import android.content.Context;

import org.json.JSONObject;

import java.util.Date;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * A show's detail (30,241, which also counts the view) and its vote (30,242).
 */
public class MoviesInfoResult {
    public int show_id;
    public int content_type;
    public int watch_times;
    public int vote_count;
    public int show_no;
    public String show_title;
    public String publish_dept;
    public String content;
    public String video_url;
    public String img;
    public Date date;
    public String share_url;
    public String share_title;
    public String share_content;

    /**
     * Package-private, so instances come only from request here. Missing fields default to 0 or
     * empty, and date is null when MoviesEntity.parseDate fails.
     */
    MoviesInfoResult(JSONObject o) {
        show_id = o.optInt("show_id");
        content_type = o.optInt("content_type");
        watch_times = o.optInt("watch_times");
        vote_count = o.optInt("vote_count");
        show_no = o.optInt("show_no");
        show_title = o.optString("show_title");
        publish_dept = o.optString("publish_dept");
        content = o.optString("content");
        video_url = o.optString("video_url");
        img = o.optString("img");
        date = MoviesEntity.parseDate(o.optString("date"));
        share_url = o.optString("share_url");
        share_title = o.optString("share_title");
        share_content = o.optString("share_content");
    }

    public static void getMoviesInfo(Context context, int show_id, int func_id, OnNetRequestListener<MoviesInfoResult> listener) {
        request(context, 241, show_id, func_id, listener);
    }

    public static void vote(Context context, int show_id, int func_id, OnNetRequestListener<MoviesInfoResult> listener) {
        request(context, 242, show_id, func_id, listener);
    }

    /**
     * sub selects the operation. The callback pattern matches MoviesEntity.getMovies: result and
     * null on success, null and a message otherwise.
     */
    private static void request(Context context, int sub, int show_id, int func_id, final OnNetRequestListener<MoviesInfoResult> listener) {
        try {
            JSONObject json = new JSONObject().put("show_id", show_id).put("func_id", func_id);
            HostImpl.getHostInterface(context).startTcp(context, 30, sub, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // A failed call passes its content through as the message.
                    if (!result.isSuccessed()) {
                        listener.onRequest(null, result.getContent());
                        return;
                    }
                    try {
                        listener.onRequest(new MoviesInfoResult(new JSONObject(result.getContent())), null);
                    } catch (Exception e) {
                        // A reply that isn't a JSON object is reported as a parse error.
                        listener.onRequest(null, "数据解析出错");
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions while building or starting the request reach the listener before this
            // method returns.
            listener.onRequest(null, e.getMessage());
        }
    }
}
