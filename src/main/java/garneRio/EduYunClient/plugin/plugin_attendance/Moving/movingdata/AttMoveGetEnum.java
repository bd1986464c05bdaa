/*
 * Carries one selectable option with id, name and can_chose. It is built from a JSON object or
 * rebuilt from a Parcel, and is also Serializable, so it can travel either way.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 走班考勤的班级或老师选项(can_chose 0:不可选)
 */
public class AttMoveGetEnum implements Parcelable, Serializable {
    public int id;
    public String name;
    public int can_chose = 1;

    public AttMoveGetEnum(JSONObject object) {
        id = object.optInt("id");
        name = object.optString("name");
        // A missing can_chose key falls back to 1, the same as the field's initial value.
        can_chose = object.optInt("can_chose", 1);
    }

    protected AttMoveGetEnum(Parcel in) {
        // Reads must follow writeToParcel's order: id, name, can_chose.
        id = in.readInt();
        name = in.readString();
        can_chose = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(can_chose);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttMoveGetEnum> CREATOR = new Creator<AttMoveGetEnum>() {
        @Override
        public AttMoveGetEnum createFromParcel(Parcel in) {
            return new AttMoveGetEnum(in);
        }

        @Override
        public AttMoveGetEnum[] newArray(int size) {
            return new AttMoveGetEnum[size];
        }
    };
}
