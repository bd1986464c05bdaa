/*
 * Requests one page of applications from the list type_id and parses its rows. The identity comes
 * from the current account in BaseData, and each request asks for 20 rows after last_order_id with
 * sub-command 189. The listener gets either a result holding the rows in server order or a null
 * result with a message.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/** A page (20 rows after last_order_id) of one list of applications (4/189). */
public class OAApplyListResult {
    public final List<OAApplyList> list = new ArrayList<>();

    /**
     * Missing keys become 0 or an empty string through optInt and optString.
     */
    public static class OAApplyList implements Serializable {
        public int form_id;
        public int type_id;
        public int status;
        public int order_id;
        public String form_code;
        public String form_name;
        public String apply_time;
        public String apply_name;

        OAApplyList(JSONObject o) {
            form_id = o.optInt("form_id");
            type_id = o.optInt("type_id");
            status = o.optInt("status");
            order_id = o.optInt("order_id");
            form_code = o.optString("form_code");
            form_name = o.optString("form_name");
            apply_time = o.optString("apply_time");
            apply_name = o.optString("apply_name");
        }
    }

    public static void getOAApplyListResult(Activity activity, int type_id, int last_order_id, final OnResultListener<OAApplyListResult> listener) {
        JSONObject json = new JSONObject();
        try {
            UserDateBean.updateAlldate(json, BaseData.getInstance(activity).getIdentity());
            // The page size is fixed here, so callers cannot ask for more or fewer rows.
            json.put("type_id", type_id).put("last_order_id", last_order_id).put("page_size", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HostImpl.getHostInterface(activity).startTcp(activity, 4, 189, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // On a transport failure, the content is passed as the message, with a null
                // result.
                if (!result.isSuccessed()) {
                    listener.onResult(null, result.getContent());
                    return;
                }
                try {
                    JSONObject o = new JSONObject(result.getContent());
                    // res 0 or below is a refusal carrying the server's reason.
                    if (o.optInt("res") <= 0) {
                        listener.onResult(null, o.optString("reason"));
                        return;
                    }
                    OAApplyListResult r = new OAApplyListResult();
                    JSONArray array = o.optJSONArray("list");
                    for (int i = 0; array != null && i < array.length(); i++)
                        r.list.add(new OAApplyList(array.getJSONObject(i)));
                    listener.onResult(r, null);
                } catch (JSONException e) {
                    listener.onResult(null, "数据错误");
                }
            }
        });
    }
}
