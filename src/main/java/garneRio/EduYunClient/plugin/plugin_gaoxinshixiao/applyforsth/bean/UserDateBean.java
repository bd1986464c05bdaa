/*
 * Static helpers that copy fields of the user's IdentityBean into an outgoing JSON request under
 * fixed keys: uid, school_id, user_type and class_id. updateAlldate writes all four, and the other
 * helpers write one each. A JSONException is only printed. If it happens part way through
 * updateAlldate, the keys put before the failure stay in the object.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;

public class UserDateBean {
    /**
     * Mutates the caller's object in place and returns nothing. An existing value under any of the
     * four keys is overwritten.
     */
    public static void updateAlldate(JSONObject o, IdentityBean identityBean){
        try {
            o.put("uid", identityBean.uid);
            o.put("school_id", identityBean.school_id);
            o.put("user_type", identityBean.user_type);
            o.put("class_id", identityBean.class_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static  void updateUID(JSONObject o, IdentityBean identityBean ){
        try {
            o.put("uid", identityBean.uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static  void updateSchoolId(JSONObject o, IdentityBean identityBean ){
        try {
            o.put("school_id", identityBean.school_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static  void updateUserType(JSONObject o, IdentityBean identityBean ){
        try {
            o.put("user_type", identityBean.user_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static  void updateClassID(JSONObject o, IdentityBean identityBean ){
        try {
            o.put("class_id", identityBean.class_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
