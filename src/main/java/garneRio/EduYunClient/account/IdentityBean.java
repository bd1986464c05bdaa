/*
 * Describes one identity row, keyed by uid, user_type, school_id and uid_child together. It
 * converts that row to and from JSON, table columns and a push message. The JSON constructor and
 * toJson use the same keys, so BaseData can save identities as JSON and load them with the same
 * values. getShowName builds the label for the identity. The two interfaces carry a switch of
 * identity, or a fetched list, to callers.
 */
package garneRio.EduYunClient.account;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * One identity of the logged-in account: the school, class and role it acts in (a parent has one
 * per child, a teacher one per school). IdentityBeanDB keeps them as rows of this table.
 */
@db_table(name = "IdentityBean")
public class IdentityBean implements Serializable {
    /**
     * The four primary-key columns together name a row, so two children at one school give two
     * rows that differ only in uid_child.
     */
    @db_primarykey
    @db_column(name = "uid")
    public long uid;
    @db_primarykey
    @db_column(name = "user_type")
    public int user_type;
    @db_primarykey
    @db_column(name = "school_id")
    public int school_id;
    @db_column(name = "school_name")
    public String school_name = "";
    @db_column(name = "grade_id")
    public int grade_id;
    @db_column(name = "class_id")
    public int class_id;
    @db_column(name = "class_name")
    public String class_name = "";
    @db_primarykey
    @db_column(name = "uid_child")
    public long uid_child;
    @db_column(name = "child_name")
    public String child_name = "";
    @db_column(name = "has_class")
    public int has_class;
    @db_column(name = "has_classcheck")
    public int has_classcheck;
    @db_column(name = "has_course_test")
    public int has_course_test;
    @db_column(name = "show_item_apply")
    public int show_item_apply;
    @db_column(name = "is_shanxi")
    public int is_shanxi;
    @db_column(name = "no_modules")
    public String no_modules = "";//不显示的模块，逗号分隔

    public IdentityBean() {
    }

    public IdentityBean(JSONObject json) {
        // Missing keys read as 0 or "", so a partial reply still builds a bean.
        uid = json.optLong("uid");
        user_type = json.optInt("user_type");
        school_id = json.optInt("school_id");
        school_name = json.optString("school_name");
        grade_id = json.optInt("grade_id");
        class_id = json.optInt("class_id");
        class_name = json.optString("class_name");
        uid_child = json.optLong("uid_child");
        child_name = json.optString("child_name");
        has_class = json.optInt("has_class");
        has_classcheck = json.optInt("has_classcheck");
        has_course_test = json.optInt("has_course_test");
        show_item_apply = json.optInt("show_item_apply");
        is_shanxi = json.optInt("is_shanxi");
        no_modules = json.optString("no_modules");
    }

    /**
     * The identity that a push was sent to, for the screen it opens.
     */
    public IdentityBean(PushInfoEntity push) {
        // Only the five routing fields are copied. Names and flags keep their defaults, so
        // getShowName for such an identity returns "".
        uid = push.uid;
        user_type = push.identityType;
        school_id = push.schoolID;
        class_id = push.classID;
        uid_child = push.uid_child;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid).put("user_type", user_type).put("school_id", school_id)
                    .put("school_name", school_name).put("grade_id", grade_id).put("class_id", class_id)
                    .put("class_name", class_name).put("uid_child", uid_child).put("child_name", child_name)
                    .put("has_class", has_class).put("has_classcheck", has_classcheck)
                    .put("has_course_test", has_course_test).put("show_item_apply", show_item_apply)
                    .put("is_shanxi", is_shanxi).put("no_modules", no_modules);
        } catch (Exception e) {
            // After an exception the object keeps the keys put so far and is returned anyway.
            e.printStackTrace();
        }
        return json;
    }

    public boolean isShanxi() {
        return is_shanxi != 0;
    }

    /**
     * The school's name, with the child's name for a parent.
     */
    public String getShowName() {
        // Only user_type 1 adds the child's name: school "A" with child "B" gives "A(B)". Other
        // types, or an empty child name, give the school name alone.
        if (user_type == 1 && child_name != null && child_name.length() > 0)
            return school_name + "(" + child_name + ")";
        return school_name;
    }

    public interface onIdentityChangeListener {
        void onIdentityChange(IdentityBean identityBean);
    }

    /**
     * IdentityBeanDB calls this on its worker thread, so a listener that touches views must switch
     * to the main thread.
     */
    public interface onIdentityBeansListener {
        void onIdentityBeans(List<IdentityBean> list, String error);
    }
}
