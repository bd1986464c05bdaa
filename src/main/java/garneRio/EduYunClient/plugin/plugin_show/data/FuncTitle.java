/*
 * getFuncTitles answers twice. First it answers at once with a copy of the static cache. It
 * answers again with the server's list after a request carrying the user's uid. A successful parse
 * also refreshes the cache and ShowUtil.ATTENTION_FUNC_ID, while a failed request shows its
 * message. Two titles are equal when both id and name match.
 */
package garneRio.EduYunClient.plugin.plugin_show.data;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * A function (tab) of the talent show, as the server lists them (24/1).
 */
public class FuncTitle {
    public int func_id;
    public String func_name;

    public interface onFuncTitlesListener {
        /** The titles read last time, or null before the first answer. */
        void onFuncList(List<FuncTitle> funcTitles);

        /** The server's titles, or null when the request failed. */
        void onFuncResult(List<FuncTitle> funcTitles);
    }

    /**
     * Shared by every call in the process; replaced whole after each successful parse, and callers
     * only ever receive copies.
     */
    private static List<FuncTitle> cache;

    public static void getFuncTitles(Context context, final onFuncTitlesListener listener) {
        listener.onFuncList(cache == null ? null : new ArrayList<>(cache));
        // Built by concatenation, with the uid written as a bare JSON value.
        String json = "{\"uid\":" + BaseData.getInstance(context).uid + "}";
        HostImpl.getHostInterface(context).startTcp(context, 24, 1, json, new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                List<FuncTitle> list = null;
                if (result.isSuccessed()) {
                    try {
                        JSONObject json = new JSONObject(result.getContent());
                        JSONArray array = json.getJSONArray("list");
                        list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            FuncTitle title = new FuncTitle();
                            title.func_id = item.optInt("func_id");
                            title.func_name = item.optString("func_name");
                            list.add(title);
                        }
                        // Set from the same answer as the list; a missing key sets it to 0.
                        ShowUtil.ATTENTION_FUNC_ID = json.optInt("attention_func_id");
                        cache = new ArrayList<>(list);
                    } catch (Exception e) {
                        // A parse failure reports null just like a failed request, and the cache
                        // keeps its previous list.
                        list = null;
                    }
                } else {
                    // Only a failed request shows a message; a parse failure stays silent.
                    HostImpl.getHostInterface(context).showMessage(result.getContent());
                }
                // Reached on every path of a delivered answer, so each request gives one
                // onFuncResult call.
                listener.onFuncResult(list);
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FuncTitle))
            return false;
        FuncTitle other = (FuncTitle) o;
        return func_id == other.func_id && (func_name == null ? other.func_name == null : func_name.equals(other.func_name));
    }

    @Override
    public int hashCode() {
        // Uses only the id; titles equal by equals share an id, so the hash agrees with equals.
        return func_id;
    }
}
