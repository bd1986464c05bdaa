package garneRio.EduYunClient.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.inf.onRequestListener;

/**
 * Requests about the logged-in account that several screens send.
 */
public class NetworkRequest {

    /**
     * Tells the server which module the user opened (SkipActivityUtil's ids, UserModuleRecordEnum),
     * with the identity it was opened in. Nobody waits for the answer.
     */
    public static void recordUserModule(Context context, int moduleId) {
        IdentityBean identity = BaseData.getInstance(context).getIdentity();
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(context).uid);
            json.put("module_id", moduleId);
            json.put("user_type", identity.user_type);
            json.put("school_id", identity.school_id);
            json.put("class_id", identity.class_id);
            new TcpClient(context, 3, 4, json.toString(), null).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the account's user data (3,2) into BaseData and saves it.
     */
    public static void requestUserData(Context context, long uid, final onRequestListener listener) {
        new TcpClient(context, 3, 2, "{\"uid\":" + uid + "}", new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                boolean success = result.isSuccessed();
                String message = result.getContent();
                if (success) {
                    try {
                        BaseData data = BaseData.getInstance(context);
                        data.setByJson(new JSONObject(result.getContent()));
                        data.SaveData();
                        message = null;
                    } catch (JSONException e) {
                        success = false;
                        message = "数据异常";
                    }
                }
                if (listener != null)
                    listener.onResult(success, message);
            }
        }).start();
    }
}
