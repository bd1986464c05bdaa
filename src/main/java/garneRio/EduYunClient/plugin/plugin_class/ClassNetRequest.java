package garneRio.EduYunClient.plugin.plugin_class;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;

/**
 * Class requests shared by the join screens.
 */
public class ClassNetRequest {

    /**
     * Joins classId, or asks its owner to let one in (20,161 {uid, class_id, reason, child_ids});
     * childIds is "0" for a teacher, the student's own uid, or a parent's children comma-joined.
     */
    public static void requestJoinClass(Context context, int classId, String reason, String childIds,
                                        final onRequestListener listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(context).uid);
            json.put("class_id", classId);
            json.put("reason", reason == null ? "" : reason);
            json.put("child_ids", childIds == null ? "0" : childIds);
            HostImpl.getHostInterface(context).startTcp(context, 20, 161, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (!result.isSuccessed()) {
                        listener.onResult(false, result.getContent());
                        return;
                    }
                    boolean ok = "1".equals(result.getContent().trim());
                    listener.onResult(ok, ok ? "" : "申请失败");
                }
            });
        } catch (JSONException e) {
            listener.onResult(false, "数据异常");
        }
    }
}
