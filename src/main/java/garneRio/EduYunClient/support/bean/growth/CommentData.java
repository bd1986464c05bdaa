/*
 * Converts one comment between server JSON, its own JSON form and a Parcel. The package helpers
 * string and put, also used by AmazingData, set the null rules: a key that is missing or JSON null
 * reads as null, and a null or empty string is not written. comment_time is held as epoch
 * milliseconds but crosses JSON as date text through StringFormatUtil, so toJSON output can be fed
 * back to the JSON constructor.
 */
package garneRio.EduYunClient.support.bean.growth;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Date;

import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * One comment of a growth record (GrowthData's "commentList"). A reply names the user it answers
 * in uid2 / nick_name2; uid2 is 0 otherwise.
 */
public class CommentData implements Parcelable {
    public int id;
    public long comment_uid;
    public String nick_name;
    public String real_name;
    public String remark;
    public String img_thumbnail;
    public String comment;
    public long comment_time;
    public long uid2;
    public String nick_name2;

    public CommentData() {
    }

    /** Same rules as GrowthData: null or missing strings stay null, comment_time is a date text. */
    public CommentData(JSONObject json) {
        if (json == null)
            return;
        id = json.optInt("id");
        comment_uid = json.optLong("comment_uid");
        nick_name = string(json, "nick_name");
        real_name = string(json, "real_name");
        remark = string(json, "remark");
        img_thumbnail = string(json, "img_thumbnail");
        comment = string(json, "comment");
        // When StringFormatUtil gives no Date for the text, comment_time stays 0.
        Date date = StringFormatUtil.getDate(string(json, "comment_time"));
        if (date != null)
            comment_time = date.getTime();
        // optLong gives 0 for a missing key, which marks a comment that replies to no one.
        uid2 = json.optLong("uid2");
        nick_name2 = string(json, "nick_name2");
    }

    private CommentData(Parcel source) {
        id = source.readInt();
        comment_uid = source.readLong();
        nick_name = source.readString();
        real_name = source.readString();
        remark = source.readString();
        img_thumbnail = source.readString();
        comment = source.readString();
        comment_time = source.readLong();
        uid2 = source.readLong();
        nick_name2 = source.readString();
    }

    /** The keys the JSON constructor reads; empty strings are left out. */
    public JSONObject toJSON() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("comment_uid", comment_uid);
            put(json, "nick_name", nick_name);
            put(json, "real_name", real_name);
            put(json, "remark", remark);
            put(json, "img_thumbnail", img_thumbnail);
            put(json, "comment", comment);
            // comment_time is turned back into date text here, and put writes it unless that text
            // is empty.
            put(json, "comment_time", StringFormatUtil.getDateTimeString(comment_time));
            json.put("uid2", uid2);
            put(json, "nick_name2", nick_name2);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * isNull is true both for a missing key and for a JSON null, so either case gives null;
     * otherwise optString returns the value as text, e.g. a number 5 becomes "5".
     */
    static String string(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * Skips null and empty values, so a field that held "" is absent from the output and reads
     * back as null.
     */
    static void put(JSONObject json, String key, String value) throws Exception {
        if (!TextUtils.isEmpty(value))
            json.put(key, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: id, comment_uid, five strings,
        // comment_time, uid2 and nick_name2.
        dest.writeInt(id);
        dest.writeLong(comment_uid);
        dest.writeString(nick_name);
        dest.writeString(real_name);
        dest.writeString(remark);
        dest.writeString(img_thumbnail);
        dest.writeString(comment);
        dest.writeLong(comment_time);
        dest.writeLong(uid2);
        dest.writeString(nick_name2);
    }

    public static final Creator<CommentData> CREATOR = new Creator<CommentData>() {
        @Override
        public CommentData createFromParcel(Parcel source) {
            return new CommentData(source);
        }

        @Override
        public CommentData[] newArray(int size) {
            return new CommentData[size];
        }
    };
}
