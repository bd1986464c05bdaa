/*
 * Carries an attendance selection on top of the base attendance-type data: a date plus the chosen
 * attendance entries, classes and rooms. Each list can be read back as ids in two forms, a
 * comma-joined string or an ArrayList of Integer. The copy constructor gives the copy its own list
 * objects, so adding or removing items on one object does not change the other, and it leaves
 * rooms out when the attendance type is 1.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.roomBean;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;

public class AttendanceSelectIntentData extends AttendanceBaseIntentData {
    public Date mDate;
    public List<AttendanceBean> attendances;
    public List<t_class> classes;
    public List<roomBean> rooms;

    public AttendanceSelectIntentData(int attentype) {
        super(attentype);
    }

    public AttendanceSelectIntentData(AttendanceSelectIntentData intentData) {
        super(intentData);
        mDate = intentData.mDate;
        // A null or empty source list stays null in the copy rather than becoming an empty list;
        // the copied lists hold the same element objects.
        if (intentData.attendances != null && intentData.attendances.size() > 0) {
            attendances = new ArrayList<>(intentData.attendances);
        }
        if (intentData.classes != null && intentData.classes.size() > 0) {
            classes = new ArrayList<>(intentData.classes);
        }
        // Rooms are copied only for attendance types other than 1; for type 1 the copy's rooms
        // stays null.
        if (getAttendanceType() != 1) {
            if (intentData.rooms != null && intentData.rooms.size() > 0) {
                rooms = new ArrayList<>(intentData.rooms);
            }
        }
    }

    public String getAttendanceIds() {
        StringBuilder attendance_id = new StringBuilder();
        if (attendances != null && attendances.size() > 0) {
            for (AttendanceBean bean : attendances) {
                attendance_id.append(bean.id).append(',');
            }
            // Drops the trailing comma, so ids 4 and 9 give "4,9"; a null or empty list gives ""
            // because the guard skips the delete on an empty builder.
            attendance_id.deleteCharAt(attendance_id.length() - 1);
        }
        return attendance_id.toString();
    }

    public ArrayList<Integer> getAttendanceIdList() {
        ArrayList<Integer> attendance_id = new ArrayList<>();
        if (attendances != null && attendances.size() > 0) {
            for (AttendanceBean bean : attendances) {
                attendance_id.add(bean.id);
            }
        }
        // Never null: a null or empty source yields an empty list.
        return attendance_id;
    }

    public String getClassIds() {
        StringBuilder class_id = new StringBuilder();
        if (classes != null && classes.size() > 0) {
            for (t_class clazz : classes) {
                class_id.append(clazz.class_id).append(',');
            }
            // Same joining as getAttendanceIds, using each class's class_id.
            class_id.deleteCharAt(class_id.length() - 1);
        }
        return class_id.toString();
    }

    public ArrayList<Integer> getClassIdList() {
        ArrayList<Integer> class_id = new ArrayList<>();
        if (classes != null && classes.size() > 0) {
            for (t_class clazz : classes) {
                class_id.add(clazz.class_id);
            }
        }
        // Like getAttendanceIdList, returns an empty list rather than null when there are no
        // classes.
        return class_id;
    }

    public String getRoomIds() {
        StringBuilder room_id = new StringBuilder();
        if (rooms != null && rooms.size() > 0) {
            for (roomBean room : rooms) {
                room_id.append(room.room_id).append(',');
            }
            // Same joining, using each room's room_id; rooms may be null in a copy made for
            // attendance type 1, which yields "".
            room_id.deleteCharAt(room_id.length() - 1);
        }
        return room_id.toString();
    }

    public ArrayList<Integer> getRoomIdList() {
        ArrayList<Integer> room_id = new ArrayList<>();
        if (rooms != null && rooms.size() > 0) {
            for (roomBean room : rooms) {
                room_id.add(room.room_id);
            }
        }
        return room_id;
    }
}
