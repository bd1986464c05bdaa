/*
 * Wraps one node of a manual-attendance tree (a grade or dorm, a class or room, or a student) with
 * its level, and reads ids from whichever bean type it holds. Each getter checks the wrapped type
 * and returns 0 when it does not match.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics;

import garneRio.EduYunClient.plugin.plugin_attendance.bean.ManualAttHomeResult;

public class ManualItemData {
    public static final int LEVEL_1 = 0;//年级，宿舍
    public static final int LEVEL_2 = 1;//班级，宿舍
    public static final int LEVEL_STU = 2;//学生或老师
    protected int mLevel;
    public Object mObject;

    public ManualItemData(int level, Object object) {
        mLevel = level;
        mObject = object;
    }

    public int getLevel() {
        return mLevel;
    }

    /**
     * 获取当前ID
     *
     * @return
     */
    public int getCurId() {
        if (mObject != null) {
            if (mObject instanceof ManualAttHomeResult.MAttGrade) {
                ManualAttHomeResult.MAttGrade temp = (ManualAttHomeResult.MAttGrade) mObject;
                // A zero grade_id means a dorm entry, so dorm_id is used instead; for grade_id 0
                // and dorm_id 12 this returns 12.
                return temp.grade_id == 0 ? temp.dorm_id : temp.grade_id;
            }
            if (mObject instanceof ManualAttHomeResult.MAttClass) {
                ManualAttHomeResult.MAttClass temp = (ManualAttHomeResult.MAttClass) mObject;
                return temp.class_id == 0 ? temp.room_id : temp.class_id;
            }
        }
        return 0;
    }

    public int getParentId() {
        if (mObject != null) {
            if (mObject instanceof ManualAttHomeResult.MAttClass) {
                ManualAttHomeResult.MAttClass temp = (ManualAttHomeResult.MAttClass) mObject;
                // A class's parent is its grade, or its dorm when grade_id is 0, the same rule
                // getCurId applies to grade entries.
                return temp.grade_id == 0 ? temp.dorm_id : temp.grade_id;
            }
        }
        return 0;
    }

    public long getUID() {
        if (mObject != null) {
            if (mObject instanceof ManualAttHomeResult.MAttStudent) {
                ManualAttHomeResult.MAttStudent temp = (ManualAttHomeResult.MAttStudent) mObject;
                return temp.uid;
            }
        }
        return 0;
    }
}
