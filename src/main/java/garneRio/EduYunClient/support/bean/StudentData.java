/*
 * Carries one student's profile, along with the parent's uid and name, as a Parcelable so it can
 * be passed between Android components. writeToParcel and the Parcel constructor must list the
 * fields in the same order, because a Parcel is read back by position.
 */
package garneRio.EduYunClient.support.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * 学生信息
 */
public class StudentData implements Parcelable {
    public long uid_parent;
    /**
     * 学生uid
     */
    public long uid_child;
    /**
     * 昵称
     */
    public String nick_name;
    /**
     * 学生姓名
     */
    public String child_name;
    /**
     * 备注名
     */
    public String remark_name;
    /**
     * 家长姓名
     */
    public String parent_name;
    public String img;
    public String img_thumbnail;
    /**
     * 性别
     */
    public int gender;
    /**
     * 生日
     */
    public Date birth;


    /**
     * Empty instance for callers to fill in field by field.
     */
    public StudentData() {
        super();
    }

    StudentData(Parcel parcel) {
        uid_parent = parcel.readLong();
        uid_child = parcel.readLong();
        nick_name = parcel.readString();
        child_name = parcel.readString();
        remark_name = parcel.readString();
        parent_name = parcel.readString();
        img = parcel.readString();
        img_thumbnail = parcel.readString();
        gender = parcel.readInt();
        // A stored 0 marks a missing birth date and leaves birth null.
        long time = parcel.readLong();
        if(time!=0)
        {
            birth = new Date(time);
        }
    }

    public static final Parcelable.Creator<StudentData> CREATOR = new Parcelable.Creator<StudentData>() {
        public StudentData createFromParcel(Parcel source) {
            return new StudentData(source);
        }

        public StudentData[] newArray(int size) {
            return new StudentData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid_parent);
        dest.writeLong(uid_child);
        dest.writeString(nick_name);
        dest.writeString(child_name);
        dest.writeString(remark_name);
        dest.writeString(parent_name);
        dest.writeString(img);
        dest.writeString(img_thumbnail);
        dest.writeInt(gender);
        // The Date itself is not written; its millisecond time is stored, with 0 written for null
        // so the reader can restore null.
        if(birth!=null)
        {
            dest.writeLong(birth.getTime());
        }else
        {
            dest.writeLong(0);
        }
    }
}
