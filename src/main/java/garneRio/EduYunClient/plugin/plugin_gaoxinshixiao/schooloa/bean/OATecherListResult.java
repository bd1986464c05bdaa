/*
 * Parses a server teacher list and requests it over TcpClient. getOATecherListResult sends the
 * current user's uid, school, user type and class from BaseData, together with a search key. It
 * builds a result only when res is positive and hands it to the listener; otherwise the listener
 * gets null plus a reason or the raw content. Each OATecher works out its upper-cased pinyin and
 * initial when it is built, so lists can be sorted by pinyin and grouped by letter. isChecked
 * holds UI selection state.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.PinYinUtil;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

public class OATecherListResult implements Serializable {
    public long res;
    public String reason;

    public List<OATecher> list = new ArrayList<>();

    public OATecherListResult(JSONObject response){
        res = response.optLong("res");
        reason = response.optString("reason");
        // A response without "list" yields an empty list rather than null.
        JSONArray array = response.optJSONArray("list");
        if (array != null) {
            for (int i = 0, count = array.length(); i < count; i++) {
                JSONObject object = array.optJSONObject(i);
                OATecher oaBean = new OATecher(object);
                list.add(oaBean);
            }
        }
    }
    public class OATecher implements Serializable, Comparable{
        public long uid;
        public String name;

        public OATecher(JSONObject object){
            this.uid = object.optLong("uid");
            this.name = object.optString("name");
            // Upper-casing here makes compareTo ordering independent of letter case.
            this.pinyin = PinYinUtil.getPinYin(name).toUpperCase();
            PinYinUtil.getPinYinFirstLetter(name);
            // Only the first character is read later, by getFirst.
            this.headChar = PinYinUtil.getPinYinFirstLetter(name).toUpperCase().toCharArray();
        }

        public boolean isChecked = false;
        public boolean getChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }
        //拼音
        public String pinyin;
        //首字母
        public char[] headChar;
        //获取拼音
        public String getPinyin(){
            return pinyin;
        }
        //获取首字母
        public char getFirst()
        {
            // Names whose pinyin initial is not an upper-case A–Z letter, such as ones starting
            // with a digit, are grouped under '#'.
            if ( (headChar[0] >= 'A') && (headChar[0] <= 'Z') )
                return headChar[0];
            else
                return '#';
        }


        @Override
        public int compareTo(@NonNull Object o) {
            OATecher other = (OATecher) o;
            // Orders teachers by pinyin string, so sorting a list puts them alphabetically by
            // pronunciation rather than by character code of the name.
            return getPinyin().compareTo(other.getPinyin());
        }
    }

    /**
     * Asynchronous: the listener is called from the TcpClient callback, and a null first argument
     * always means failure, with the second argument carrying the message.
     */
    public static void getOATecherListResult(Context context, String key, OnResultListener<OATecherListResult> onResultListener) {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", BaseData.getInstance(context).uid);
            object.put("school_id", BaseData.getInstance(context).getIdentity().school_id);
            object.put("user_type", BaseData.getInstance(context).getIdentity().user_type);
            object.put("class_id", BaseData.getInstance(context).getIdentity().class_id);
            object.put("key", key);
            TcpClient tcpClient = new TcpClient(context, 4, 57, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {//只有当成功执行了method动作时，才说明请求成功。
                        try {
                            JSONObject response = new JSONObject(result.getContent());
                            int res = response.optInt("res");//这个res的值由服务器定义。主要在客户端执行失败时使用，可以根据res值显示不同的失败详情信息。
                            // Zero or negative res is a server-side failure, reported with the
                            // server's reason text.
                            if (res > 0) {
                                OATecherListResult oaTecherResutl = new OATecherListResult(response);
                                onResultListener.onResult(oaTecherResutl, result.getContent());
                            } else {
                                onResultListener.onResult(null, response.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        onResultListener.onResult(null, result.getContent());//客户端执行失败时，只能提示此信息。
                    }
                }
            });
            tcpClient.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
