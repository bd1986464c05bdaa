/*
 * Holds one custom attendance group, built from a server JSON object and passable between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor handle the fields
 * in the same order: id, name, target, school_id, class_id, is_merge, create_uid, then the time. A
 * field added to one of them must be added at the same place in the other, or every later field is
 * read shifted. create_time crosses the parcel as milliseconds.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 自定义考勤组
 */
public class AttendanceManualBean implements Parcelable
{
    public int id;
    public int class_id;//考勤的班级
    public int school_id;//发布学校
    public String name;//考勤组名
    public int target;//发布目标(0:老师, 2:班级, 3:宿舍)
    public int is_merge;//是否仅记录一次(0:否,1:是)
    public long create_uid;//创建人uid
    public Date create_time;//创建时间

    public static final int TARGET_TEACHER = 0;
    public static final int TARGET_CLASS = 2;
    public static final int TARGET_DORM = 3;

    public AttendanceManualBean(JSONObject object)
    {
        id = object.optInt("id");
        // name stays null when the key is missing or JSON null; optString alone would turn a JSON
        // null into the text "null".
        if (!object.isNull("name"))
            name = object.optString("name");
        // Missing numeric keys default to 0, which for target equals TARGET_TEACHER.
        target = object.optInt("target");
        school_id = object.optInt("school_id");
        class_id = object.optInt("class_id");
        is_merge = object.optInt("is_merge");
        create_uid = object.optLong("create_uid");
        // create_time is parsed only when the key is present and not null; otherwise it stays
        // null.
        if (!object.isNull("create_time"))
            create_time = StringFormatUtil.getDate(object.optString("create_time"));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(target);
        dest.writeInt(school_id);
        dest.writeInt(class_id);
        dest.writeInt(is_merge);
        dest.writeLong(create_uid);
        // A null create_time is written as 0, and the reader maps 0 back to null, so an actual
        // epoch-zero time would also come back as null.
        dest.writeLong(create_time != null ? create_time.getTime() : 0);
    }

    private AttendanceManualBean(Parcel in)
    {
        id = in.readInt();
        name = in.readString();
        target = in.readInt();
        school_id = in.readInt();
        class_id = in.readInt();
        is_merge = in.readInt();
        create_uid = in.readLong();
        long time = in.readLong();
        if (time != 0)
            create_time = new Date(time);
    }

    /**
     * Required by the Parcelable contract; Android uses it to rebuild single instances and arrays
     * from a parcel.
     */
    public static final Parcelable.Creator<AttendanceManualBean> CREATOR = new Parcelable.Creator<AttendanceManualBean>() {
        public AttendanceManualBean createFromParcel(Parcel in) {
            return new AttendanceManualBean(in);
        }

        public AttendanceManualBean[] newArray(int size) {
            return new AttendanceManualBean[size];
        }
    };
}
