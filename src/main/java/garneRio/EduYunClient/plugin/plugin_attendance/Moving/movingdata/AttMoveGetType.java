/*
 * Carries one period option with an id and a name, built from JSON or rebuilt from a Parcel, and
 * also Serializable.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 走班考勤的课时(时段)选项
 */
public class AttMoveGetType implements Parcelable, Serializable {
    public int id;
    public String name;

    public AttMoveGetType(JSONObject object) {
        id = object.optInt("id");
        // Missing keys give id 0 and an empty name.
        name = object.optString("name");
    }

    protected AttMoveGetType(Parcel in) {
        // The read order, id then name, has to match writeToParcel.
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttMoveGetType> CREATOR = new Creator<AttMoveGetType>() {
        @Override
        public AttMoveGetType createFromParcel(Parcel in) {
            return new AttMoveGetType(in);
        }

        @Override
        public AttMoveGetType[] newArray(int size) {
            return new AttMoveGetType[size];
        }
    };
}
