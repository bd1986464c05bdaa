/*
 * Serializable result of the dorm picker; the list holds the selected roomBean objects.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.io.Serializable;
import java.util.ArrayList;

import garneRio.EduYunClient.plugin.plugin_attendance.bean.roomBean;

/**
 * 选择宿舍的结果：全选时 roomBeens 为空
 */
public class AttendanceSelectDormIntentData implements Serializable {
    public ArrayList<roomBean> roomBeens;
}
