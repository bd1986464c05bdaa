/*
 * Serializable parameters for an option picker: which kind of option it shows, all the choices,
 * and the current selection.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMoveTeaDailyEntity;

/**
 * 教师日常考勤筛选项的选择页参数：选项类型、全部选项、已选的 id 和名称
 */
public class SelectAttMoveDailyIntentData implements Serializable {
    /**
     * These two constants are the values option_type takes.
     */
    public static final int ATT_LIST = 1;
    public static final int GROUP_LIST = 2;
    public int option_type;
    /**
     * All three lists start empty, so a picker can add to them without a null check.
     */
    public List<AttMoveTeaDailyEntity.AttMoveTeaDailyType> list = new ArrayList<>();
    public List<String> select_list = new ArrayList<>();
    public List<String> select_content_list = new ArrayList<>();
}
