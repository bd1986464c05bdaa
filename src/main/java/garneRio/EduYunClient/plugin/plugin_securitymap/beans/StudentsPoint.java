/*
 * A plain holder for one child's location record, with a getter and setter per field, that can
 * pass between screens as a Parcelable. Parcel reading and writing walk the same 27 fields in the
 * same fixed order, so adding, removing or reordering a field must change the Parcel constructor
 * and writeToParcel together, or every later field reads the wrong bytes.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.beans;

import android.os.Parcel;
import android.os.Parcelable;

/** A child's device position from 15,1 (product_type_id is the terminal type). */
public class StudentsPoint implements Parcelable {
    /**
     * String fields start as the empty string, so a fresh object never returns null from its
     * getters; a setter or a Parcel read can still store null.
     */
    private String addr = "";
    private String avatar = "";
    /**
     * Numeric fields start at 0 until set.
     */
    private int bat;
    private String child_name = "";
    private String class_id = "";
    private String class_name = "";
    private int distance;
    private String grade_id = "";
    private String grade_name = "";
    private String grade_type_id = "";
    private int group_id;
    private String imei = "";
    private int io;
    private int is_hfl_button_on;
    /**
     * Baidu-system coordinates as doubles; an unset point reads 0.0, 0.0.
     */
    private double lat_baidu;
    private double lng_baidu;
    private String name = "";
    private String position_type = "";
    private String real_name = "";
    private String report_time = "";
    private int rest_hfl_time;
    private String school_id = "";
    private int standard_hfl_time_lenth;
    private String student_type_name = "";
    private String tel = "";
    /**
     * An int, unlike the id-like fields here, which are kept as Strings.
     */
    private int terminalType;
    /**
     * The child's uid is kept as a String here, not a number.
     */
    private String uid_child = "";

    /**
     * Empty constructor: every field keeps its default and is filled through the setters.
     */
    public StudentsPoint() {
    }

    /**
     * Used by CREATOR; reads the fields in exactly the order writeToParcel wrote them, each with
     * the matching call (readString, readInt or readDouble).
     */
    protected StudentsPoint(Parcel in) {
        addr = in.readString();
        avatar = in.readString();
        bat = in.readInt();
        child_name = in.readString();
        class_id = in.readString();
        class_name = in.readString();
        distance = in.readInt();
        grade_id = in.readString();
        grade_name = in.readString();
        grade_type_id = in.readString();
        group_id = in.readInt();
        imei = in.readString();
        io = in.readInt();
        is_hfl_button_on = in.readInt();
        // Mixing up readInt and readDouble here would shift every later field, since a double
        // takes eight bytes and an int four.
        lat_baidu = in.readDouble();
        lng_baidu = in.readDouble();
        name = in.readString();
        position_type = in.readString();
        real_name = in.readString();
        report_time = in.readString();
        rest_hfl_time = in.readInt();
        school_id = in.readString();
        standard_hfl_time_lenth = in.readInt();
        student_type_name = in.readString();
        tel = in.readString();
        terminalType = in.readInt();
        // Last field; any field added after it must be added at the end of writeToParcel as well.
        uid_child = in.readString();
    }

    public String getAddr() {
        return addr;
    }

    /**
     * Setters store values as given, null included.
     */
    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getBat() {
        return bat;
    }

    public void setBat(int bat) {
        this.bat = bat;
    }

    public String getChild_name() {
        return child_name;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public void setGrade_name(String grade_name) {
        this.grade_name = grade_name;
    }

    public String getGrade_type_id() {
        return grade_type_id;
    }

    public void setGrade_type_id(String grade_type_id) {
        this.grade_type_id = grade_type_id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public int getIo() {
        return io;
    }

    public void setIo(int io) {
        this.io = io;
    }

    /**
     * Stored and returned as an int, not a boolean.
     */
    public int getIs_hfl_button_on() {
        return is_hfl_button_on;
    }

    public void setIs_hfl_button_on(int is_hfl_button_on) {
        this.is_hfl_button_on = is_hfl_button_on;
    }

    public double getLat_baidu() {
        return lat_baidu;
    }

    public void setLat_baidu(double lat_baidu) {
        this.lat_baidu = lat_baidu;
    }

    public double getLng_baidu() {
        return lng_baidu;
    }

    public void setLng_baidu(double lng_baidu) {
        this.lng_baidu = lng_baidu;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosition_type() {
        return position_type;
    }

    public void setPosition_type(String position_type) {
        this.position_type = position_type;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getReport_time() {
        return report_time;
    }

    public void setReport_time(String report_time) {
        this.report_time = report_time;
    }

    public int getRest_hfl_time() {
        return rest_hfl_time;
    }

    public void setRest_hfl_time(int rest_hfl_time) {
        this.rest_hfl_time = rest_hfl_time;
    }

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public int getStandard_hfl_time_lenth() {
        return standard_hfl_time_lenth;
    }

    public void setStandard_hfl_time_lenth(int standard_hfl_time_lenth) {
        this.standard_hfl_time_lenth = standard_hfl_time_lenth;
    }

    public String getStudent_type_name() {
        return student_type_name;
    }

    public void setStudent_type_name(String student_type_name) {
        this.student_type_name = student_type_name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(int terminalType) {
        this.terminalType = terminalType;
    }

    /**
     * Returns the String form; callers that need a number must parse it, and the empty default
     * does not parse.
     */
    public String getUid_child() {
        return uid_child;
    }

    public void setUid_child(String uid_child) {
        this.uid_child = uid_child;
    }

    /**
     * 0 because no field holds a file descriptor; only strings, ints and doubles are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addr);
        dest.writeString(avatar);
        dest.writeInt(bat);
        dest.writeString(child_name);
        dest.writeString(class_id);
        dest.writeString(class_name);
        dest.writeInt(distance);
        dest.writeString(grade_id);
        dest.writeString(grade_name);
        dest.writeString(grade_type_id);
        dest.writeInt(group_id);
        dest.writeString(imei);
        dest.writeInt(io);
        dest.writeInt(is_hfl_button_on);
        // The coordinates go in as doubles between the int and String fields, mirrored on read.
        dest.writeDouble(lat_baidu);
        dest.writeDouble(lng_baidu);
        dest.writeString(name);
        dest.writeString(position_type);
        dest.writeString(real_name);
        dest.writeString(report_time);
        dest.writeInt(rest_hfl_time);
        dest.writeString(school_id);
        dest.writeInt(standard_hfl_time_lenth);
        dest.writeString(student_type_name);
        dest.writeString(tel);
        dest.writeInt(terminalType);
        // Last value written; the reader stops here too.
        dest.writeString(uid_child);
    }

    /**
     * The Parcelable contract looks this field up by the name CREATOR, so it must stay public
     * static final.
     */
    public static final Creator<StudentsPoint> CREATOR = new Creator<StudentsPoint>() {
        @Override
        public StudentsPoint createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor above.
            return new StudentsPoint(in);
        }

        @Override
        public StudentsPoint[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable arrays expect.
            return new StudentsPoint[size];
        }
    };
}
