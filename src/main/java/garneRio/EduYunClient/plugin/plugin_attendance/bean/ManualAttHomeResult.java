/*
 * Parses a manual-attendance result reply into summary counts plus two optional lists: per-student
 * results, and per-grade counts that nest per-class counts. Each nested object is built by its own
 * constructor. String fields go through the shared opt helper, while numbers use optInt or
 * optLong. MAttGrade and MAttClass share their count fields through the abstract MAttCount, and
 * each grade hands its ids down to classes that carry none.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 人工考勤结果(21,27 / 21,28)：汇总、学生列表，或年级(宿舍)→班级(房间)的统计
 */
public class ManualAttHomeResult {
    public int result_flag;
    public int update_flag;
    public int target;
    public int manual_attendance_id;
    public String manual_attendance_name;
    public String att_name;
    public String creator_name;
    public Date create_time;
    public int should_count;
    public int should_class_count;
    public int actual_class_count;
    public int absent_count;
    public int late_count;
    public int leave_count;
    public int normal_count;
    /**
     * Both lists start empty and stay empty when the reply lacks the matching array, so callers
     * can test their size rather than check for null.
     */
    public final List<MAttStudent> student_list = new ArrayList<>();
    public final List<MAttGrade> grade_list = new ArrayList<>();

    public ManualAttHomeResult(JSONObject object) {
        result_flag = object.optInt("result_flag");
        update_flag = object.optInt("update_flag");
        target = object.optInt("target");
        manual_attendance_id = object.optInt("manual_attendance_id");
        manual_attendance_name = opt(object, "manual_attendance_name");
        att_name = opt(object, "att_name");
        creator_name = opt(object, "creator_name");
        // create_time goes through opt, so an absent or JSON-null value reaches getDate as null.
        create_time = StringFormatUtil.getDate(opt(object, "create_time"));
        should_count = object.optInt("should_count");
        should_class_count = object.optInt("should_class_count");
        actual_class_count = object.optInt("actual_class_count");
        absent_count = object.optInt("absent_count");
        late_count = object.optInt("late_count");
        leave_count = object.optInt("leave_count");
        normal_count = object.optInt("normal_count");
        JSONArray students = object.optJSONArray("student_list");
        for (int i = 0; students != null && i < students.length(); i++)
            student_list.add(new MAttStudent(students.optJSONObject(i)));
        JSONArray grades = object.optJSONArray("grade_list");
        for (int i = 0; grades != null && i < grades.length(); i++)
            grade_list.add(new MAttGrade(grades.optJSONObject(i)));
    }

    /**
     * Returns null for an absent or JSON-null key, where optString would not give null. It is
     * static so the static nested classes can call it.
     */
    static String opt(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }

    /** 学生的一条人工考勤结果(attendance_result)及联系家长所需的信息 */
    public static class MAttStudent {
        public long uid;
        public String name;
        public String img;
        public int school_id;
        public int class_id;
        public String class_name;
        public String class_remark;
        public String grade_name;
        public int room_id;
        public String room_name;
        public String dorm_name;
        public int attendance_result;
        public int manual_attendance_id;
        public String manual_attendance_name;
        public int manual_attendance_report_id;
        public Date create_time;
        public Date check_attendance_time;
        public long create_uid;
        public String create_name;
        public long genearch_uid;
        public long tel;
        public String message;
        public int has_class_role;
        public int is_class_admin;
        public int is_friend;
        public int user_identity;

        /**
         * String fields come through opt and may be null, missing numbers become 0, and the two
         * dates go through getDate.
         */
        public MAttStudent(JSONObject o) {
            uid = o.optLong("uid");
            name = opt(o, "name");
            img = opt(o, "img");
            school_id = o.optInt("school_id");
            class_id = o.optInt("class_id");
            class_name = opt(o, "class_name");
            class_remark = opt(o, "class_remark");
            grade_name = opt(o, "grade_name");
            room_id = o.optInt("room_id");
            room_name = opt(o, "room_name");
            dorm_name = opt(o, "dorm_name");
            attendance_result = o.optInt("attendance_result");
            manual_attendance_id = o.optInt("manual_attendance_id");
            manual_attendance_name = opt(o, "manual_attendance_name");
            manual_attendance_report_id = o.optInt("manual_attendance_report_id");
            create_time = StringFormatUtil.getDate(opt(o, "create_time"));
            check_attendance_time = StringFormatUtil.getDate(opt(o, "check_attendance_time"));
            create_uid = o.optLong("create_uid");
            create_name = opt(o, "create_name");
            genearch_uid = o.optLong("genearch_uid");
            tel = o.optLong("tel");
            message = opt(o, "message");
            has_class_role = o.optInt("has_class_role");
            is_class_admin = o.optInt("is_class_admin");
            is_friend = o.optInt("is_friend");
            user_identity = o.optInt("user_identity");
        }
    }

    /** 年级与班级行共有的：所属年级(或宿舍楼)、名称和各状态人数 */
    public abstract static class MAttCount {
        public int grade_id;
        public int dorm_id;
        public String name;
        public int absent_count;
        public int late_count;
        public int leave_count;
        public int normal_count;

        /**
         * Package-private and in an abstract class, so only subclasses in this package build
         * counts; a missing count reads as 0.
         */
        MAttCount(JSONObject o) {
            grade_id = o.optInt("grade_id");
            dorm_id = o.optInt("dorm_id");
            name = opt(o, "name");
            absent_count = o.optInt("absent_count");
            late_count = o.optInt("late_count");
            leave_count = o.optInt("leave_count");
            normal_count = o.optInt("normal_count");
        }
    }

    /** 一个年级(或宿舍楼，grade_id 为 0 时用 dorm_id)的各状态人数和它的班级 */
    public static class MAttGrade extends MAttCount {
        public final List<MAttClass> class_list = new ArrayList<>();

        public MAttGrade(JSONObject o) {
            super(o);
            JSONArray classes = o.optJSONArray("class_list");
            for (int i = 0; classes != null && i < classes.length(); i++) {
                MAttClass c = new MAttClass(classes.optJSONObject(i));
                // A class row that carries neither grade_id nor dorm_id takes both from its grade.
                // For example, under a grade with grade_id 3, a row with only class_id 12 ends
                // with grade_id 3. A row that has either id set keeps its own values.
                if (c.grade_id == 0 && c.dorm_id == 0) {
                    c.grade_id = grade_id;
                    c.dorm_id = dorm_id;
                }
                class_list.add(c);
            }
        }
    }

    /** 一个班级(或房间，class_id 为 0 时用 room_id)的各状态人数 */
    public static class MAttClass extends MAttCount {
        public int class_id;
        public int room_id;

        /**
         * class_id and room_id are read after the shared counts and are 0 when absent, which is
         * why a room row is told apart by a class_id of 0.
         */
        public MAttClass(JSONObject o) {
            super(o);
            class_id = o.optInt("class_id");
            room_id = o.optInt("room_id");
        }
    }
}
