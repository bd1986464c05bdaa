/*
 * Holds one child record that can come from server JSON, a copy of another ChildBean, a database
 * row (through the column annotations) or a Parcel. birth is stored as epoch milliseconds with 0
 * meaning unknown, and getBirth and setBirth convert between that and a Date, mapping 0 to and
 * from null. The parcel constructor reads the fields in the same order that writeToParcel writes
 * them.
 */
package garneRio.EduYunClient.support.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * A cared-for child of the user (7/43 careSelResult), cached per user by ChildBeanDBImpl.
 * birth is kept as milliseconds, 0 when unknown; the server sends it as yyyyMMdd.
 */
@db_table(name = "ChildBean")
public class ChildBean implements Parcelable {
    @db_primarykey
    @db_column(name = "uid_child")
    public long uid_child;
    @db_column(name = "real_name")
    public String real_name;
    @db_column(name = "nick_name")
    public String nick_name;
    /**
     * -1 means the gender is not known; the JSON constructor also falls back to -1 when the key is
     * missing.
     */
    @db_column(name = "gender")
    public int gender = -1;
    @db_column(name = "birth")
    public long birth;
    @db_column(name = "img")
    public String img;
    @db_column(name = "img_thumbnail")
    public String img_thumbnail;
    @db_column(name = "address")
    public String address;
    @db_column(name = "is_in_class")
    public int is_in_class;
    /**
     * Selection flag for lists only: it has no column, is not copied by the copy constructor and
     * is not parcelled, so every copy starts with it false.
     */
    public boolean bChosed;

    public ChildBean() {
    }

    /**
     * Copies each stored field but not bChosed, so the copy starts unselected.
     */
    public ChildBean(ChildBean c) {
        uid_child = c.uid_child;
        real_name = c.real_name;
        nick_name = c.nick_name;
        gender = c.gender;
        birth = c.birth;
        img = c.img;
        img_thumbnail = c.img_thumbnail;
        address = c.address;
        is_in_class = c.is_in_class;
    }

    public ChildBean(JSONObject o, SimpleDateFormat format) {
        uid_child = o.optLong("uid_child");
        real_name = o.optString("real_name");
        nick_name = o.optString("nick_name");
        gender = o.optInt("gender", -1);
        img = o.optString("img");
        img_thumbnail = o.optString("img_thumbnail");
        address = o.optString("address");
        is_in_class = o.optInt("is_in_class");
        // optInt gives 0 when birth is missing or not a number, which leaves birth at 0. A value
        // such as 20150601 is turned back into text and parsed with the caller's format; a parse
        // failure lands in the catch and also gives 0.
        int b = o.optInt("birth");
        try {
            birth = b > 0 ? format.parse(String.valueOf(b)).getTime() : 0;
        } catch (Exception e) {
            birth = 0;
        }
    }

    public Date getBirth() {
        // Builds a new Date on each call; the 0 marker comes back as null.
        return birth == 0 ? null : new Date(birth);
    }

    public void setBirth(Date date) {
        birth = date == null ? 0 : date.getTime();
    }

    /**
     * Must read the nine fields in the same order and with the same types as writeToParcel writes
     * them; adding a field means changing both methods.
     */
    protected ChildBean(Parcel in) {
        uid_child = in.readLong();
        real_name = in.readString();
        nick_name = in.readString();
        gender = in.readInt();
        birth = in.readLong();
        img = in.readString();
        img_thumbnail = in.readString();
        address = in.readString();
        is_in_class = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid_child);
        dest.writeString(real_name);
        dest.writeString(nick_name);
        dest.writeInt(gender);
        dest.writeLong(birth);
        dest.writeString(img);
        dest.writeString(img_thumbnail);
        dest.writeString(address);
        dest.writeInt(is_in_class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChildBean> CREATOR = new Creator<ChildBean>() {
        public ChildBean createFromParcel(Parcel in) {
            return new ChildBean(in);
        }

        public ChildBean[] newArray(int size) {
            return new ChildBean[size];
        }
    };
}
