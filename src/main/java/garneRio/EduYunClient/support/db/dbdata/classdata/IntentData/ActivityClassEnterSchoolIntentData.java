/*
 * Single-field holder; leaving classID unset gives 0, deferring the class choice as the note
 * describes.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 班级申请加入学校的搜索页参数；classID为0时在结果页再选择班级
 */
public class ActivityClassEnterSchoolIntentData extends EduYunIntentData {
    public int classID;
}
