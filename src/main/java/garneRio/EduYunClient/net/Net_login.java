package garneRio.EduYunClient.net;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.account.IdentityBeanDB;

/**
 * Logs in (3,1: account and password MD5 → token and uid), then loads the user data and the
 * identities (3,2) into BaseData. The context hears the outcome when it is an onLoginListener.
 */
public class Net_login implements onTcpListener {
    /**
     * The password's MD5, saved with the account once the user data has come.
     */
    public String password;
    private String account;
    private final Context mContext;
    private final onLoginListener mListener;

    public interface onLoginListener {
        /**
         * flag: 0 logged in, 1 data error, 2 msg tells why not, 4 password too simple (or
         * another refusal in msg), 5 logged in but the profile is not complete.
         */
        void logon(int flag, String msg);
    }

    public Net_login(Context context) {
        mContext = context;
        mListener = context instanceof onLoginListener ? (onLoginListener) context : null;
    }

    /**
     * Logs in again with the saved account and password; with none saved it reports "not logged
     * in" (flag 2) and sends nothing.
     */
    public void beginLogin() {
        BaseData data = BaseData.getInstance(mContext);
        if (TextUtils.isEmpty(data.getAccount()) || TextUtils.isEmpty(data.getPwd())) {
            logon(2, "未登录");
            return;
        }
        beginLogin(data.getAccount(), data.getPwd());
    }

    /**
     * @param md5 the password as EduYunClientApp.MD5Encrypt gives it
     */
    public void beginLogin(String account, String md5) {
        this.account = account;
        password = md5;
        try {
            JSONObject json = new JSONObject();
            json.put("account", account);
            json.put("pwd", md5);
            new TcpClient(mContext, 3, 1, json.toString(), this).start();
        } catch (JSONException e) {
            logon(1, e.getMessage());
        }
    }

    /**
     * Loads the user data of uid, whose token is saved already.
     */
    public void requestUserData(long uid) {
        new TcpClient(mContext, 3, 2, "{\"uid\":" + uid + "}", this).start();
    }

    @Override
    public void onResult(Context context, TcpResult result) {
        if (!result.isSuccessed()) {
            logon(2, result.getContent());
            return;
        }
        try {
            JSONObject json = new JSONObject(result.getContent());
            BaseData data = BaseData.getInstance(mContext);
            if (result.getSubcommond() == 1) {
                int res = json.optInt("res");
                if (res != 1) {// -2 no such user, -3 wrong password, -4 password too simple
                    logon(res == -4 ? 4 : 2, json.optString("message"));
                    return;
                }
                long uid = json.getLong("uid");
                TcpClient.saveToken(mContext, json.getString("token"));
                data.setUid(uid);
                data.SaveAccount(account, password);
                requestUserData(uid);
                return;
            }
            long uid = json.getLong("uid");
            data.setUid(uid);
            data.setByJson(json);
            if (!TextUtils.isEmpty(password))
                data.SaveAccount(password);
            List<IdentityBean> identities = IdentityBeanDB.parse(json.optJSONArray("identities"));
            IdentityBeanDB.saveUserIdentity(mContext, uid, identities);
            data.setIdentity(identities);
            EduYunClientApp.getInstance(mContext).setLoginStatus(true);
            logon(data.isDataPerfected() ? 0 : 5, json.optString("message"));
        } catch (JSONException e) {
            logon(1, e.getMessage());
        }
    }

    private void logon(int flag, String msg) {
        if (mListener != null)
            mListener.logon(flag, msg);
    }
}
