/*
 * Restores the profile, saved account, password, identity list and selected index from a
 * preferences file named after the process as soon as it is built. SaveData writes the profile and
 * identities together as one JSON string under "data". The setters write account and password
 * under their own keys straight away. setIdentity(list) keeps the current identity by matching
 * school, role and child. setIdentity(int) then saves and calls every registered listener, which
 * is how screens learn of a switch.
 */
package garneRio.EduYunClient.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;

/**
 * The logged-in account of this process: user data, saved account and the identities it can act
 * in. One instance per process, held by EduYunClientApp; it is kept in the process's preferences.
 */
public class BaseData {
    public long uid;
    public String img = "";
    public String img_thumbnail = "";
    public String nick_name = "";
    public String realName = "";
    public String tel = "";
    public String weixin = "";
    public String remark = "";
    public String login_key_mark = "";
    public int id_userType;
    public int is_tel_published;
    public int is_receive_stranger;
    public int id_classId;
    public int gender;
    public int integral;
    public int gift_number;
    public int today_task;
    public int care_num;
    public int device_num;
    public int is_home_tutor;
    public int train_center_id;

    private String account = "";
    private String pwd = "";
    private final SharedPreferences sp;
    private final List<IdentityBean> identityList = new ArrayList<>();
    private int identityIndex;
    private final List<IdentityBean.onIdentityChangeListener> listeners = new ArrayList<>();

    public BaseData(Context context, String processName) {
        // The process name is part of the file name, so each process keeps its own copy of this
        // data.
        sp = context.getSharedPreferences("BaseData_" + processName, Context.MODE_PRIVATE);
        load();
    }

    public static BaseData getInstance(Context context) {
        return EduYunClientApp.getInstance(context).baseData;
    }

    private void load() {
        account = sp.getString("account", "");
        pwd = sp.getString("pwd", "");
        try {
            // An exception here keeps whatever was already read, including any identities added
            // before the failing element.
            JSONObject json = new JSONObject(sp.getString("data", "{}"));
            setByJson(json);
            identityList.clear();
            JSONArray identities = json.optJSONArray("identities");
            for (int i = 0; identities != null && i < identities.length(); i++)
                identityList.add(new IdentityBean(identities.getJSONObject(i)));
            // A missing index reads as 0, the first identity.
            identityIndex = json.optInt("identity_index");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the user-data fields that the login and user-data replies carry.
     */
    public void setByJson(JSONObject json) {
        // Each key falls back to the field's current value, so a partial reply changes only what
        // it carries; for example {"nick_name":"A"} updates nick_name alone.
        uid = json.optLong("uid", uid);
        img = json.optString("img", img);
        img_thumbnail = json.optString("img_thumbnail", img_thumbnail);
        nick_name = json.optString("nick_name", nick_name);
        realName = json.optString("real_name", realName);
        tel = json.optString("tel", tel);
        weixin = json.optString("weixin", weixin);
        remark = json.optString("remark", remark);
        login_key_mark = json.optString("login_key_mark", login_key_mark);
        id_userType = json.optInt("user_type", id_userType);
        is_tel_published = json.optInt("is_tel_published", is_tel_published);
        is_receive_stranger = json.optInt("is_receive_stranger", is_receive_stranger);
        id_classId = json.optInt("class_id", id_classId);
        gender = json.optInt("gender", gender);
        integral = json.optInt("integral", integral);
        gift_number = json.optInt("gift_number", gift_number);
        today_task = json.optInt("today_task", today_task);
        care_num = json.optInt("care_num", care_num);
        device_num = json.optInt("device_num", device_num);
        is_home_tutor = json.optInt("is_home_tutor", is_home_tutor);
        train_center_id = json.optInt("train_center_id", train_center_id);
    }

    public synchronized void SaveData() {
        try {
            JSONObject json = new JSONObject();
            // identity_index is saved in the same object as the profile, so load restores the
            // selection together with the data.
            json.put("uid", uid).put("img", img).put("img_thumbnail", img_thumbnail)
                    .put("nick_name", nick_name).put("real_name", realName).put("tel", tel)
                    .put("weixin", weixin).put("remark", remark).put("login_key_mark", login_key_mark)
                    .put("user_type", id_userType).put("is_tel_published", is_tel_published)
                    .put("is_receive_stranger", is_receive_stranger).put("identity_index", identityIndex)
                    .put("class_id", id_classId).put("gender", gender).put("integral", integral)
                    .put("gift_number", gift_number).put("today_task", today_task).put("care_num", care_num)
                    .put("device_num", device_num).put("is_home_tutor", is_home_tutor)
                    .put("train_center_id", train_center_id);
            JSONArray identities = new JSONArray();
            for (IdentityBean bean : identityList)
                identities.put(bean.toJson());
            json.put("identities", identities);
            // commit writes before returning, so the data is stored by the time setIdentity goes
            // on to notify listeners.
            sp.edit().putString("data", json.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void SaveAccount(String account, String pwd) {
        // A null account or password becomes "", so the getters and hasData never see null.
        this.account = account == null ? "" : account;
        this.pwd = pwd == null ? "" : pwd;
        sp.edit().putString("account", this.account).putString("pwd", this.pwd).commit();
    }

    /**
     * Saves the password (its MD5) for the account already set.
     */
    public void SaveAccount(String pwd) {
        SaveAccount(account, pwd);
    }

    public void setAccount(String account) {
        this.account = account == null ? "" : account;
        sp.edit().putString("account", this.account).commit();
    }

    public String getAccount() {
        return account;
    }

    public String getPwd() {
        return pwd;
    }

    public void clearPwd() {
        pwd = "";
        // Removing the key means a restart also loads "", so hasData stays false until a new
        // password is saved.
        sp.edit().remove("pwd").commit();
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * A saved account with its password and a user id: enough to log in again without asking.
     */
    public boolean hasData() {
        // For example, after clearPwd the uid and account are still set, but this returns false.
        return uid != 0 && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd);
    }

    /**
     * The profile is complete once the real name is set.
     */
    public boolean isDataPerfected() {
        return !TextUtils.isEmpty(realName);
    }

    /**
     * The identity in use; an empty one (only uid set) before any identity is known.
     */
    public synchronized IdentityBean getIdentity() {
        // An index outside the list, such as 0 with an empty list, gives a new empty identity on
        // every call, so changes made to that object are not kept.
        if (identityIndex >= 0 && identityIndex < identityList.size())
            return identityList.get(identityIndex);
        IdentityBean empty = new IdentityBean();
        empty.uid = uid;
        return empty;
    }

    public synchronized List<IdentityBean> getIdentityList() {
        // Returns a copy, so callers can iterate over it while setIdentity replaces the list.
        return new ArrayList<>(identityList);
    }

    /**
     * Replaces the identities; the one in use stays if it is still among them.
     */
    public void setIdentity(List<IdentityBean> list) {
        // The current identity is read before the list is cleared; reading it afterwards would
        // find the new list.
        IdentityBean current = getIdentity();
        int index = 0;
        synchronized (this) {
            identityList.clear();
            if (list != null)
                identityList.addAll(list);
            // The loop runs to the end, so the last match wins and no match leaves index 0. For
            // example, if the current school 5, type 1, child 9 sits at position 2 of the new
            // list, index becomes 2.
            for (int i = 0; i < identityList.size(); i++) {
                IdentityBean bean = identityList.get(i);
                if (bean.school_id == current.school_id && bean.user_type == current.user_type
                        && bean.uid_child == current.uid_child)
                    index = i;
            }
        }
        setIdentity(index);
    }

    /**
     * Switches to the identity at this index and tells the listeners.
     */
    public void setIdentity(int index) {
        // The index is stored as given; if it lies outside the list, getIdentity hands out the
        // empty identity.
        identityIndex = index;
        SaveData();
        IdentityBean bean = getIdentity();
        // Listeners are called over a copy, so one may add or remove listeners during the call.
        for (IdentityBean.onIdentityChangeListener listener : new ArrayList<>(listeners))
            listener.onIdentityChange(bean);
    }

    public void addOnIdentityChangeListener(IdentityBean.onIdentityChangeListener listener) {
        // Adding the same listener twice has no effect, so it is called once per change.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeOnIdentityChangeListener(IdentityBean.onIdentityChangeListener listener) {
        listeners.remove(listener);
    }
}
