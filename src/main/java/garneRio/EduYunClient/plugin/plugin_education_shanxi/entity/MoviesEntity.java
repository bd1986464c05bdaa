/*
 * Requests one page of a section's list over TCP 30/240 and turns the reply's list array into
 * Movies rows. getMovies builds the request JSON, passes it to the host's startTcp, and reports
 * through the listener with either the entity and a null message, or null and a message. The
 * message covers a failed call, a parse error, or an exception while building or starting the
 * request. parseDate is shared with MoviesInfoResult for its date field.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * One page of a section's list (30,240): {func_id, movie_type, txt, last_order_id, page_size}.
 */
public class MoviesEntity {
    /**
     * Sent as page_size, and compared by the list screen against the reply size: fewer than 20
     * rows means the last page.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Stays empty rather than null when the reply has no list array.
     */
    public List<Movies> list = new ArrayList<>();

    /**
     * One list row. Missing numeric fields become 0 and missing text fields become empty strings,
     * through the opt calls.
     */
    public static class Movies {
        public int show_id;
        public int func_id;
        public int movie_type;
        public int content_type;
        public int order_id;
        public int show_no;
        public int rank_no;
        public int watch_times;
        public int vote_count;
        public String show_title;
        public String publish_dept;
        public String img;
        public String img_thumbnail;
        public Date date;

        public Movies(JSONObject o) {
            show_id = o.optInt("show_id");
            func_id = o.optInt("func_id");
            movie_type = o.optInt("movie_type");
            content_type = o.optInt("content_type");
            order_id = o.optInt("order_id");
            show_no = o.optInt("show_no");
            rank_no = o.optInt("rank_no");
            watch_times = o.optInt("watch_times");
            vote_count = o.optInt("vote_count");
            show_title = o.optString("show_title");
            publish_dept = o.optString("publish_dept");
            img = o.optString("img");
            img_thumbnail = o.optString("img_thumbnail");
            // A missing or unparsable date leaves date null.
            date = parseDate(o.optString("date"));
        }
    }

    /**
     * Expects yyyy-MM-dd HH:mm:ss and returns null on any failure instead of throwing. A new
     * SimpleDateFormat per call means no formatter is shared between callers.
     */
    static Date parseDate(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(s);
        } catch (Exception e) {
            return null;
        }
    }

    public static void getMovies(Context context, int func_id, int movie_type, String txt, int last_order_id,
                                 final OnNetRequestListener<MoviesEntity> listener) {
        try {
            // A last_order_id of 0 asks for the first page. Otherwise it is the order_id the next
            // page continues from.
            JSONObject json = new JSONObject().put("func_id", func_id).put("movie_type", movie_type)
                    .put("txt", txt).put("last_order_id", last_order_id).put("page_size", PAGE_SIZE);
            HostImpl.getHostInterface(context).startTcp(context, 30, 240, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // On failure the result content is passed on as the error message.
                    if (!result.isSuccessed()) {
                        listener.onRequest(null, result.getContent());
                        return;
                    }
                    try {
                        MoviesEntity entity = new MoviesEntity();
                        JSONArray array = new JSONObject(result.getContent()).optJSONArray("list");
                        // The null check turns a reply without a list into an empty page.
                        for (int i = 0; array != null && i < array.length(); i++)
                            entity.list.add(new Movies(array.getJSONObject(i)));
                        listener.onRequest(entity, null);
                    } catch (Exception e) {
                        // Any bad element discards the whole page, so no partly filled entity is
                        // delivered.
                        listener.onRequest(null, "数据解析出错");
                    }
                }
            });
        } catch (Exception e) {
            // Errors while building or starting the request reach the listener before getMovies
            // returns.
            listener.onRequest(null, e.getMessage());
        }
    }
}
