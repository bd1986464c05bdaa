/*
 * Models one class, circle or group record that is filled either from a server JSON object or from
 * a database row, and that picks the name to show for it. The image list imgs has no column of its
 * own: writeformat packs it into the JSON text of imgs_db before a save, and readformat unpacks
 * imgs_db back into imgs after a load, so the two must be called around every write and read. The
 * creation time is kept as milliseconds in create_date_db, where 0 stands for no date.
 */
package garneRio.EduYunClient.support.db.dbdata.group.base;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.support.util.StringFormatUtil;

@db_table(name = "BaseClass")
public class BaseClass {

    /**
     * Values of class_type that getClassName switches on; 0, 3 and any value other than CIRCLE or
     * GROUP all take its default naming rule.
     */
    public static final int BASE_TYPE_CLASS = 0;
    public static final int BASE_TYPE_CIRCLE = 1;
    public static final int BASE_TYPE_GROUP = 2;//私有群聊
    public static final int BASE_TYPE_STUDENT = 3;//学生老师群

    @db_primarykey
    @db_column(name = "class_id")
    public int class_id;

    @db_column(name = "class_type")
    public int class_type;

    @db_column(name = "name")
    public String name;//圈子

    @db_column(name = "class_remark")
    public String class_remark;//圈子名称

    @db_column(name = "chatroom_user_count")
    public int chatroom_user_count;

    /**
     * Holds a JSON array of objects with uid and img keys, as built by writeformat; null when
     * there are no images or packing failed.
     */
    @db_column(name = "imgs_db")
    public String imgs_db;//班级默认学生头像,数据库字段
    /**
     * Carries no db_column annotation, so it reaches the database only as the text in imgs_db.
     */
    public List<Imgs> imgs;//班级默认学生头像

    @db_column(name = "creator_name")
    public String creator_name;

    @db_column(name = "creator_tel")
    public String creator_tel;

    @db_column(name = "class_addr")
    public String class_addr;

    @db_column(name = "creator")
    public long creator;

    @db_column(name = "create_date_db")
    public long create_date_db;

    @db_column(name = "news")
    public String news;//描述

    @db_column(name = "topic")
    public String topic;//班级详情网址

    @db_column(name = "is_gag")
    public int is_gag;//本班级是否禁言

    /**
     * Null maps to 0, the same value getCreate_date reads back as null, so a date at the epoch
     * itself also comes back as null.
     */
    private void setCreate_date(Date create_date) {
        if (create_date == null) {
            create_date_db = 0;
        } else {
            create_date_db = create_date.getTime();
        }
    }

    public Date getCreate_date() {
        if (create_date_db == 0) {
            return null;
        }
        return new Date(create_date_db);
    }

    /**
     * A null object leaves every field at its default of 0 or null.
     */
    public BaseClass(JSONObject object) {
        if (object == null) {
            return;
        }

        class_id = object.optInt("class_id");
        class_type = object.optInt("class_type");
        // The isNull guards stop a JSON null from being turned into the text "null" by optString;
        // a missing or null key leaves the field null.
        if(!object.isNull("name")) {
            name = object.optString("name");
        }
        if(!object.isNull("class_remark")) {
            class_remark = object.optString("class_remark");
        }
        setCreate_date(StringFormatUtil.getDate(object.optString("create_date")));
        chatroom_user_count = object.optInt("chatroom_user_count");
        if(!object.isNull("creator_name")) {
            creator_name = object.optString("creator_name");
        }
        if(!object.isNull("creator_tel")) {
            creator_tel = object.optString("creator_tel");
        }
        if(!object.isNull("class_addr")) {
            class_addr = object.optString("class_addr");
        }
        creator = object.optLong("creator");
        if(!object.isNull("news")) {
            news = object.optString("news");
        }

        // imgs stays null when the key is missing or the array is empty, rather than becoming an
        // empty list.
        JSONArray img_array = object.optJSONArray("imgs");
        if (img_array != null && img_array.length() > 0) {
            imgs = new ArrayList<>();
            for (int j = 0; j < img_array.length(); j++) {
                imgs.add(new Imgs(img_array.optJSONObject(j)));
            }
        }
        if(!object.isNull("topic")) {
            topic = object.optString("topic");
        }
        // Only overwritten when the key exists, so an absent key leaves 0.
        if(object.has("is_gag")){
            is_gag = object.optInt("is_gag");
        }
    }

    public BaseClass() {
    }


    /**
     * Always returns a new list, empty when there are no images; it holds each image's img value
     * in order, nulls included.
     */
    public List<String> getImgs() {
        List<String> strings = new ArrayList<>();
        if (imgs != null && !imgs.isEmpty()) {
            for (Imgs img : imgs) {
                strings.add(img.img);
            }
            return strings;
        }
        return strings;
    }

    /**
     * Must run before any write so imgs_db matches imgs; a null or empty list, or any exception
     * while building the array, leaves imgs_db null.
     */
    public void writeformat() {
        if (imgs != null && !imgs.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject;
                for (Imgs student_info : imgs) {
                    jsonObject = new JSONObject();
                    jsonObject.put("uid", student_info.uid);
                    jsonObject.put("img", student_info.img);
                    jsonArray.put(jsonObject);
                }
                imgs_db = jsonArray.toString();
            } catch (Exception e) {
                e.printStackTrace();
                imgs_db = null;
            }
        } else {
            imgs_db = null;
        }
    }

    /**
     * Runs after a row is loaded. Empty text or the literal "null" or "NULL" counts as no images:
     * an existing list is emptied in place, but a null imgs stays null. Text that fails to parse
     * sets imgs to null, while a valid "[]" gives an empty list.
     */
    public void readformat() {
        if (!TextUtils.isEmpty(imgs_db) && !"null".equals(imgs_db) && !"NULL".equals(imgs_db)) {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(imgs_db);
                imgs = new ArrayList<>();
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        imgs.add(new Imgs(jsonArray.optJSONObject(i)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                imgs = null;
            }
        } else {
            if (imgs != null) {
                imgs.clear();
            }
        }
    }

    /**
     * When the chosen branch finds no usable text it falls through to the class_id as text, e.g.
     * 1024 gives "1024".
     */
    public String getClassName() {
        switch (class_type) {
            // A circle prefers name, then class_remark.
            case BASE_TYPE_CIRCLE:
                if(!TextUtils.isEmpty(name)){
                    return name;//圈子：显示name
                }else if(!TextUtils.isEmpty(class_remark)) {
                    return class_remark;
                }
                break;
            // A group uses only class_remark; name is ignored here.
            case BASE_TYPE_GROUP:
                if(!TextUtils.isEmpty(class_remark)){
                    return class_remark;//群聊：显示class_remark
                }
                break;
            default://班级|家校群
                if(TextUtils.isEmpty(class_remark)){//class_remark为空，显示name
                    if(!TextUtils.isEmpty(name)) {
                        return name;
                    }
                }else{
                    if(TextUtils.isEmpty(name)){//name为空，显示class_remark
                        return class_remark;
                    }else{//name、class_remark都不为空，显示name(class_remark)
                        // e.g. name "Class 3" and remark "Math" give "Class 3(Math)".
                        return name+"("+class_remark+")";
                    }
                }
                break;
        }
        return String.valueOf(class_id);
    }
}
