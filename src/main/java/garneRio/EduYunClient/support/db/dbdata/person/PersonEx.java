/*
 * Parses the extended profile object from a person lookup; every key is optional, and absent
 * values keep their defaults.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页的扩展资料：性别、签名、相册、亲密度、家教信息与收到的礼物
 */
public class PersonEx {
    public int gender = -1;//0女 1男
    public String remark;//签名
    public List<String> albumlist = new ArrayList<>();
    public int closeness_amount;
    public int is_home_tutor;
    public int train_center_id;
    public List<Gift> gifts = new ArrayList<>();

    public PersonEx(JSONObject object) {
        // The default -1 marks a gender that is unknown when the key is missing.
        gender = object.optInt("gender", -1);
        if (!object.isNull("remark"))
            remark = object.optString("remark");
        JSONArray array = object.optJSONArray("albumlist");
        // The null check in the loop condition lets a missing array leave the list empty, so
        // neither list is ever null.
        for (int i = 0; array != null && i < array.length(); i++)
            albumlist.add(array.optString(i));
        closeness_amount = object.optInt("closeness_amount");
        is_home_tutor = object.optInt("is_home_tutor");
        train_center_id = object.optInt("train_center_id");
        array = object.optJSONArray("gifts");
        for (int i = 0; array != null && i < array.length(); i++)
            gifts.add(new Gift(array.optJSONObject(i)));
    }

    public static class Gift {
        public String product_name;
        public String product_img;
        public String score;
        public String request;//礼物详情页

        /**
         * Missing keys become empty strings, not null, because optString is used without an isNull
         * check.
         */
        public Gift(JSONObject object) {
            product_name = object.optString("product_name");
            product_img = object.optString("product_img");
            score = object.optString("score");
            request = object.optString("request");
        }
    }
}
