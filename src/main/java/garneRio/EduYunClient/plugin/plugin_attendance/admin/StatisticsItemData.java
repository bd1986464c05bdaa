/*
 * Wraps one row's bean together with its level, and reads fields out of the bean by its type:
 * gradeBean, classBean, AttendanceCountBean or classMemberBean. Each accessor tests the bean with
 * instanceof and returns 0 or an empty string for null or for a type it does not handle, so
 * callers never cast. The getters cover different types: getDataKey has no case for members, and
 * getUID and getCard answer only for members.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.admin;

import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceCountBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.classBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.classMemberBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.gradeBean;

/**
 * 统计界面的RecyclerView的每一项的数据和类型
 */
public class StatisticsItemData
{
    /*年级或考勤组*/
    public static final int LEVEL_1=0;
    /*班级或考勤人*/
    public static final int LEVEL_2=1;
    /**
     * Holds whatever value was passed in; the constructor does not check it against LEVEL_1 or
     * LEVEL_2, and here only getLevel reads it.
     */
    protected int mLevel;

    /**
     * May be null or any object; for anything other than the four bean classes, every getter
     * returns its default.
     */
    public Object mObject;
    public StatisticsItemData(int level,Object object)
    {
        mLevel=level;
        mObject=object;
    }

    public int getLevel()
    {
        return mLevel;
    }

    /**
     * Gives the row's own id: grade_id, class_id or attendance_id. A classMemberBean gives 0 here,
     * and its uid is available from getUID.
     */
    public int getDataKey()
    {
        if (mObject != null)
        {
            if (mObject instanceof gradeBean)
            {
                return ((gradeBean)mObject).grade_id;
            }
            else if (mObject instanceof classBean)
            {
                return ((classBean)mObject).class_id;
            }
            else if (mObject instanceof AttendanceCountBean)
            {
                return ((AttendanceCountBean)mObject).attendance_id;
            }
        }
        return 0;
    }

    /**
     * Gives the id of the enclosing level: a class's grade_id or a member's class_id. Grades and
     * attendance beans give 0.
     */
    public int getParentId()
    {
        if (mObject == null)
            return 0;
        if (mObject instanceof classBean)
            return ((classBean) mObject).grade_id;
        else if (mObject instanceof classMemberBean)
            return ((classMemberBean) mObject).class_id;
        return 0;
    }

    public String getShowName()
    {
        if (mObject != null)
        {
            if (mObject instanceof gradeBean)
            {
                return ((gradeBean)mObject).grade_name;
            }
            else if (mObject instanceof classBean)
            {
                return ((classBean)mObject).class_name;
            }
            else if (mObject instanceof AttendanceCountBean)
            {
                return ((AttendanceCountBean)mObject).attendance_name;
            } else if (mObject instanceof classMemberBean)
            {
                return ((classMemberBean)mObject).real_name;
            }
        }
        return "";
    }

    /**
     * Joins the grade and class names with no separator, so grade "G1" and class "C2" give "G1C2".
     * Attendance and member rows give an empty string.
     */
    public String getGroupName()
    {
        if(mObject==null)
            return "";
        if (mObject instanceof gradeBean)
            return ((gradeBean) mObject).grade_name;
        else if (mObject instanceof classBean)
            return ((classBean) mObject).grade_name + ((classBean) mObject).class_name;
        return "";
    }

    /**
     * Only grade and class beans carry a count here; an attendance row returns 0, and its student
     * count is set separately through StatisticsItem.setNumber(int).
     */
    public int getShowCount()
    {
        if (mObject != null)
        {
            if (mObject instanceof gradeBean)
            {
                return ((gradeBean)mObject).count;
            }
            else if (mObject instanceof classBean)
            {
                return ((classBean)mObject).count;
            }
        }
        return 0;
    }

    public long getUID()
    {
        if (mObject != null && mObject instanceof classMemberBean)
            return ((classMemberBean)mObject).uid;
        return 0;
    }

    public String getCard()
    {
        if (mObject != null && mObject instanceof classMemberBean)
            return ((classMemberBean)mObject).card_num;
        return "";
    }
}
