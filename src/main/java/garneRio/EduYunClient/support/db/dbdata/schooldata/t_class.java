/*
 * Holds one class of the school address book, gives it a display name, and lets it travel between
 * Android components as a Parcelable.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 学校通讯录：班级
 */
public class t_class implements Parcelable {
    public int class_id;
    public int grade_id;
    public int school_id;
    public String class_name;//年级加班级名，如“一年级1班”
    public String class_name_single;//班级名，如“1班”
    public String class_remark;

    /**
     * Falls back from class_name to class_remark and then to the id, so both empty with class_id
     * 12 gives 12.
     */
    public String getClassName() {
        if (!TextUtils.isEmpty(class_name))
            return class_name;
        return TextUtils.isEmpty(class_remark) ? String.valueOf(class_id) : class_remark;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel exactly, so a new field
        // has to be added at the same position in both.
        dest.writeInt(class_id);
        dest.writeInt(grade_id);
        dest.writeInt(school_id);
        dest.writeString(class_name);
        dest.writeString(class_name_single);
        dest.writeString(class_remark);
    }

    public static final Creator<t_class> CREATOR = new Creator<t_class>() {
        @Override
        public t_class createFromParcel(Parcel in) {
            t_class c = new t_class();
            c.class_id = in.readInt();
            c.grade_id = in.readInt();
            c.school_id = in.readInt();
            c.class_name = in.readString();
            c.class_name_single = in.readString();
            c.class_remark = in.readString();
            return c;
        }

        @Override
        public t_class[] newArray(int size) {
            return new t_class[size];
        }
    };
}
