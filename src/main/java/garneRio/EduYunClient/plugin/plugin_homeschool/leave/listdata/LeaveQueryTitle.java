/*
 * One leave-list row parsed from JSON, where missing keys become empty strings or 0. It is
 * Parcelable, so LeaveAdapter can pass a whole row to LeaveExamainActivity in an intent.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One row of the leave list (21/64).
 */
public class LeaveQueryTitle implements Parcelable {
    public int leave_id;
    public String real_name;
    public String img;
    public String start_time;
    public String end_time;
    public String remark;
    public int status;
    /**
     * 1 means the row gets a long-press delete in LeaveAdapter; any other value means no delete.
     */
    public int can_delete;

    public LeaveQueryTitle(JSONObject json) {
        leave_id = json.optInt("leave_id");
        real_name = json.optString("real_name");
        img = json.optString("img");
        start_time = json.optString("start_time");
        end_time = json.optString("end_time");
        remark = json.optString("remark");
        status = json.optInt("status");
        can_delete = json.optInt("can_delete");
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; a new field has to be
     * added at the same place in both.
     */
    protected LeaveQueryTitle(Parcel in) {
        leave_id = in.readInt();
        real_name = in.readString();
        img = in.readString();
        start_time = in.readString();
        end_time = in.readString();
        remark = in.readString();
        status = in.readInt();
        can_delete = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(leave_id);
        dest.writeString(real_name);
        dest.writeString(img);
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeString(remark);
        dest.writeInt(status);
        dest.writeInt(can_delete);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild rows and arrays from a Parcel.
     */
    public static final Creator<LeaveQueryTitle> CREATOR = new Creator<LeaveQueryTitle>() {
        @Override
        public LeaveQueryTitle createFromParcel(Parcel in) {
            return new LeaveQueryTitle(in);
        }

        @Override
        public LeaveQueryTitle[] newArray(int size) {
            return new LeaveQueryTitle[size];
        }
    };
}
