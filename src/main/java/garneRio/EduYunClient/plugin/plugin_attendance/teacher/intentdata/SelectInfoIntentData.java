/*
 * Serializable filter state; the id and content strings default to empty, so an unset filter is an
 * empty string, not null.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata;

import java.io.Serializable;

/**
 * 教师日常考勤的筛选条件：日期、考勤时段、教师用户组(id 以逗号分隔，content 为显示的名称)
 */
public class SelectInfoIntentData implements Serializable {
    public String date;
    public String att_ids = "";
    public String att_content = "";
    public String teacher_group_ids = "";
    public String teacher_group_content = "";
}
