/*
 * Carries one bound device between server JSON, a database row (through the column annotations on
 * each stored field) and a Parcel. The JSON constructor reads every field with the opt getters, so
 * a missing key gives 0 for numbers and empty text for strings instead of an exception. imei is
 * the primary key.
 */
package garneRio.EduYunClient.support.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * A device (watch, card, badge...) the user has bound (7/45 allTerminalSelResult), cached by
 * DeviceDataDBImpl. type is the product type (3 watch, 2 G-ring, 4 badge, 1/6/8 card, 5 yunban).
 */
@db_table(name = "DeviceData")
public class DeviceData implements Parcelable {
    @db_primarykey
    @db_column(name = "imei")
    public String imei;
    @db_column(name = "type")
    public int type;
    @db_column(name = "status")
    public int status;//在线状态
    @db_column(name = "main_user")
    public int main_user;//1 主监护人
    /**
     * 0 when the JSON has no bind_child_uid key.
     */
    @db_column(name = "bind_child_uid")
    public long bind_child_uid;
    @db_column(name = "bind_child_name")
    public String bind_child_name;
    @db_column(name = "img")
    public String img;
    @db_column(name = "img_thumbnail")
    public String img_thumbnail;
    @db_column(name = "tel")
    public String tel;

    public DeviceData() {
    }

    /**
     * optString returns "" for a missing key, so strings built here are empty rather than null,
     * while a default-constructed instance keeps them null.
     */
    public DeviceData(JSONObject o) {
        imei = o.optString("imei");
        type = o.optInt("type");
        status = o.optInt("status");
        main_user = o.optInt("main_user");
        bind_child_uid = o.optLong("bind_child_uid");
        bind_child_name = o.optString("bind_child_name");
        img = o.optString("img");
        img_thumbnail = o.optString("img_thumbnail");
        tel = o.optString("tel");
    }

    /**
     * Reads in the order writeToParcel writes: imei, the three ints, bind_child_uid, then the four
     * strings; any change must touch both methods.
     */
    protected DeviceData(Parcel in) {
        imei = in.readString();
        type = in.readInt();
        status = in.readInt();
        main_user = in.readInt();
        bind_child_uid = in.readLong();
        bind_child_name = in.readString();
        img = in.readString();
        img_thumbnail = in.readString();
        tel = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imei);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeInt(main_user);
        dest.writeLong(bind_child_uid);
        dest.writeString(bind_child_name);
        dest.writeString(img);
        dest.writeString(img_thumbnail);
        dest.writeString(tel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceData> CREATOR = new Creator<DeviceData>() {
        public DeviceData createFromParcel(Parcel in) {
            return new DeviceData(in);
        }

        public DeviceData[] newArray(int size) {
            return new DeviceData[size];
        }
    };
}
