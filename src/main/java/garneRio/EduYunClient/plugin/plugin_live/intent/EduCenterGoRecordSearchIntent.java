/*
 * Passes a teacher's search context to the teaching-center search screen as one Serializable
 * Intent extra.
 */
package garneRio.EduYunClient.plugin.plugin_live.intent;

import java.io.Serializable;

/**
 * 教学中心搜索：record_type 0 我的课程、1 已完成课程、2 发布记录；hintType 搜索框提示的种类
 */
public class EduCenterGoRecordSearchIntent implements Serializable {
    public int teacher_id;
    public int record_type;
    public int hintType;
}
