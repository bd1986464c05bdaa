/*
 * Holds a class or room id and name linked to its parent structure. It travels between screens as
 * a Parcelable by flattening the parent into its id and name.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 人工考勤的下级结构：班级或宿舍，带着所属的上级
 */
public class AttendanceManualStructChildBean implements Parcelable {
    public int s_id;
    public String name;
    public AttendanceManualStructParentBean parent;

    public AttendanceManualStructChildBean(AttendanceManualStructParentBean parent, JSONObject object) {
        this.parent = parent;
        s_id = object.optInt("s_id");
        name = object.isNull("name") ? "" : object.optString("name");
    }

    /**
     * Reads in the exact order writeToParcel writes: child id, child name, parent id, parent name.
     * A change on one side needs the same change on the other.
     */
    protected AttendanceManualStructChildBean(Parcel in) {
        s_id = in.readInt();
        name = in.readString();
        // A new parent is built on every read. A parent written as null comes back with p_id 0 and
        // an empty name, and children that shared one parent get separate copies.
        parent = new AttendanceManualStructParentBean(in.readInt(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(s_id);
        dest.writeString(name);
        dest.writeInt(parent == null ? 0 : parent.p_id);
        dest.writeString(parent == null ? "" : parent.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttendanceManualStructChildBean> CREATOR = new Creator<AttendanceManualStructChildBean>() {
        @Override
        public AttendanceManualStructChildBean createFromParcel(Parcel in) {
            return new AttendanceManualStructChildBean(in);
        }

        @Override
        public AttendanceManualStructChildBean[] newArray(int size) {
            return new AttendanceManualStructChildBean[size];
        }
    };
}
