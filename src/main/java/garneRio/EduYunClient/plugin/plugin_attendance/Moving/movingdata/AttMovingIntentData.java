/*
 * Immutable, serializable pair of an attendance record id and its new remark, fixed at
 * construction so it can travel as an Intent extra.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import java.io.Serializable;

/**
 * 留言页面带回的结果：考勤记录id与新留言
 */
public class AttMovingIntentData implements Serializable {
    private final int id;
    private final String remark;

    public AttMovingIntentData(int id, String remark) {
        this.id = id;
        this.remark = remark;
    }

    public int getId() {
        return id;
    }

    public String getRemark() {
        return remark;
    }
}
