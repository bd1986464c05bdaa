/*
 * Holds a dorm room read from JSON and can be passed between screens either as a Parcelable or
 * through Java serialization. Parcel writing and reading handle the three fields in the same fixed
 * order, and CREATOR rebuilds the object from a Parcel through the protected constructor.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 宿舍房间；room_id 0 是只用于占位的空格子
 */
public class roomBean implements Parcelable, Serializable {
    public int room_id;
    public String room_name;
    public int dorm_id;

    /**
     * Leaves room_id at 0 and the other fields at their defaults, which is the state the class
     * comment gives to a placeholder cell.
     */
    public roomBean() {
    }

    public roomBean(JSONObject object) {
        room_id = object.optInt("room_id");
        room_name = object.optString("room_name");
        dorm_id = object.optInt("dorm_id");
    }

    /**
     * Must read int, string, int in exactly the order writeToParcel writes them; changing one side
     * without the other would shift every field.
     */
    protected roomBean(Parcel in) {
        room_id = in.readInt();
        room_name = in.readString();
        dorm_id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(room_id);
        dest.writeString(room_name);
        dest.writeInt(dorm_id);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no special content flags are reported.
        return 0;
    }

    /**
     * Android uses this field to recreate roomBean objects from a Parcel, including arrays of
     * them.
     */
    public static final Creator<roomBean> CREATOR = new Creator<roomBean>() {
        @Override
        public roomBean createFromParcel(Parcel in) {
            return new roomBean(in);
        }

        @Override
        public roomBean[] newArray(int size) {
            return new roomBean[size];
        }
    };
}
