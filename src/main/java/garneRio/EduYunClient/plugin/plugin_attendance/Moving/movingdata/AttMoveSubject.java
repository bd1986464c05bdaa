/*
 * Parses a statistics subject into a tree. The subject holds its count and teachers, each teacher
 * holds its count and students, and each level reads its own list array. Teachers and students are
 * Parcelable, so a teacher can be passed along with its student list; the subject itself is not
 * Parcelable.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 走班/常规课考勤统计的一个科目：人数(count)与其下各位老师
 */
public class AttMoveSubject {
    public String name;
    public int count;
    /**
     * Filled once by the constructor; it stays empty when the JSON has no list.
     */
    public final List<AttMoveTeacher> list = new ArrayList<>();

    public AttMoveSubject(JSONObject object) {
        name = object.optString("name");
        count = object.optInt("count");
        // A missing or non-array list leaves the list empty, because the null test in the loop
        // condition stops the loop before any read.
        JSONArray array = object.optJSONArray("list");
        for (int i = 0; array != null && i < array.length(); i++)
            list.add(new AttMoveTeacher(array.optJSONObject(i)));
    }

    /** 一位老师(is_compatible 1:课程有重叠)及对应状态的学生 */
    public static class AttMoveTeacher implements Parcelable {
        public String name;
        public int count;
        public long teacher_uid;
        public int is_compatible;
        public final ArrayList<AttMoveStudent> list = new ArrayList<>();

        /**
         * Package-private, so code outside this package gets teachers only through CREATOR or a
         * subject.
         */
        AttMoveTeacher(JSONObject object) {
            name = object.optString("name");
            count = object.optInt("count");
            teacher_uid = object.optLong("teacher_uid");
            is_compatible = object.optInt("is_compatible");
            JSONArray array = object.optJSONArray("list");
            for (int i = 0; array != null && i < array.length(); i++)
                list.add(new AttMoveStudent(array.optJSONObject(i)));
        }

        AttMoveTeacher(Parcel in) {
            name = in.readString();
            count = in.readInt();
            teacher_uid = in.readLong();
            is_compatible = in.readInt();
            // Fills the final list in place from the parcel, after the four fields, in
            // writeToParcel's order.
            in.readTypedList(list, AttMoveStudent.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(count);
            dest.writeLong(teacher_uid);
            dest.writeInt(is_compatible);
            // Each student is written by its own writeToParcel, which is what readTypedList with
            // AttMoveStudent.CREATOR reads back.
            dest.writeTypedList(list);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AttMoveTeacher> CREATOR = new Creator<AttMoveTeacher>() {
            public AttMoveTeacher createFromParcel(Parcel in) {
                return new AttMoveTeacher(in);
            }

            public AttMoveTeacher[] newArray(int size) {
                return new AttMoveTeacher[size];
            }
        };
    }

    /** 一名学生 */
    public static class AttMoveStudent implements Parcelable {
        public long student_uid;
        public String name;

        AttMoveStudent(JSONObject object) {
            // Missing keys give uid 0 and an empty name.
            student_uid = object.optLong("student_uid");
            name = object.optString("name");
        }

        AttMoveStudent(Parcel in) {
            // Reads the uid, then the name, in the order writeToParcel writes them.
            student_uid = in.readLong();
            name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(student_uid);
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AttMoveStudent> CREATOR = new Creator<AttMoveStudent>() {
            public AttMoveStudent createFromParcel(Parcel in) {
                return new AttMoveStudent(in);
            }

            public AttMoveStudent[] newArray(int size) {
                return new AttMoveStudent[size];
            }
        };
    }
}
