/*
 * Static, process-wide state shared by the classroom attendance filter screens. Those screens read
 * and write these fields directly, and clearData puts them back to their start values.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetType;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckFilterEntity;

/**
 * 课堂考勤筛选页在各选项页之间保留的选择，返回首页时清空
 */
public class CommonUtil {
    public static Date Select_Date = new Date();
    public static final List<ClassCheckFilterEntity.ClassCheckClassroom> CheckClassList = new ArrayList<>();
    public static List<AttMoveGetType> CouseTypeList;
    public static List<AttMoveGetType> AttDuringList;
    public static List<AttMoveGetType> SignTypeList;
    public static List<AttMoveGetType> SubjectList;
    public static List<AttMoveGetType> TeacherList;

    /**
     * The classroom list is final, so it is emptied in place; the other lists go back to null and
     * the date back to now.
     */
    public static void clearData() {
        Select_Date = new Date();
        CheckClassList.clear();
        CouseTypeList = null;
        AttDuringList = null;
        SignTypeList = null;
        SubjectList = null;
        TeacherList = null;
    }
}
