/*
 * Reuses the JSON and Parcel constructors of AttMoveGetType unchanged and adds only its own type.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import android.os.Parcel;

import org.json.JSONObject;

import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetType;

/**
 * 一个考勤时段(考勤组)：id 和名称，同走班考勤的选项
 */
public class AttendanceBean extends AttMoveGetType {

    public AttendanceBean(JSONObject object) {
        super(object);
    }

    protected AttendanceBean(Parcel in) {
        super(in);
    }

    /**
     * Has its own CREATOR because Android unparcels through the CREATOR field of the concrete
     * class, so reading this object back yields an AttendanceBean and not the parent type.
     */
    public static final Creator<AttendanceBean> CREATOR = new Creator<AttendanceBean>() {
        @Override
        public AttendanceBean createFromParcel(Parcel in) {
            return new AttendanceBean(in);
        }

        @Override
        public AttendanceBean[] newArray(int size) {
            return new AttendanceBean[size];
        }
    };
}
