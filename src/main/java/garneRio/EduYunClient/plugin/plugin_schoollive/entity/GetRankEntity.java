/*
 * Requests an anchor's guard rankings by live id and parses the reply's this_rank and all_rank
 * arrays into Guard lists. Both lists and a reason string go to the listener on every reply,
 * including failed ones. The static lists are not read or written by getGetRankList.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.dialog.Loading;

/**
 * An anchor's guard rankings: this week's (this_rank) and the all-time contribution list
 * (all_rank), read with 27/GET_RANK {live_id}. The screens share the last lists through the static
 * fields.
 */
public class GetRankEntity {
    public static List<Guard> this_rank = new ArrayList<>();
    public static List<Guard> all_rank = new ArrayList<>();

    public static class Guard {
        public int rank;
        public long uid;
        public String nick_name;
        public String img_thumbnail;
        public int gender;
        public int score;

        Guard(JSONObject o) {
            rank = o.optInt("rank");
            uid = o.optLong("uid");
            nick_name = o.optString("nick_name");
            img_thumbnail = o.optString("img_thumbnail");
            // Defaults to -1 when missing, so "no gender" stays distinct from 0. The other numbers
            // default to 0.
            gender = o.optInt("gender", -1);
            score = o.optInt("score");
        }
    }

    public interface onGuardListener {
        /** reason is "ok_json" on success, otherwise the error. */
        void onGuard(List<Guard> this_rank, List<Guard> all_rank, String reason);
    }

    public static void getGetRankList(Context context, final Loading.LoadUtil load, int live_id, final onGuardListener listener) {
        try {
            // The task is 0 without a loader, and dismissLoad only runs when a loader was given.
            final int task = load == null ? 0 : load.showLoad();
            new TcpClient(context, 27, Sub_SchoolLive.GET_RANK, new JSONObject().put("live_id", live_id).toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (load != null)
                        load.dismissLoad(task);
                    // Both lists start empty, so on failure the listener gets empty lists rather
                    // than null.
                    List<Guard> week = new ArrayList<>(), all = new ArrayList<>();
                    // A null result gives "". A failed result gives its content. A JSON error
                    // replaces the reason with the exception message.
                    String reason = result == null ? "" : result.getContent();
                    if (result != null && result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            read(json.optJSONArray("this_rank"), week);
                            read(json.optJSONArray("all_rank"), all);
                            // Set only after both arrays have been read.
                            reason = "ok_json";
                        } catch (JSONException e) {
                            reason = e.getMessage();
                        }
                    }
                    listener.onGuard(week, all, reason);
                }
            }).start();
        } catch (JSONException e) {
            // If building the request body fails, nothing is sent and the listener is not called.
            e.printStackTrace();
        }
    }

    private static void read(JSONArray array, List<Guard> list) {
        // A missing array (null) adds nothing.
        for (int i = 0; array != null && i < array.length(); i++)
            list.add(new Guard(array.optJSONObject(i)));
    }
}
