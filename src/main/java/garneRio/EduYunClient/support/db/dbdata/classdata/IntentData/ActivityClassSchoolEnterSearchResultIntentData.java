/*
 * Field-only holder for one school hit; an unset classID is 0, meaning not chosen, and the owner
 * list stays null unless filled.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import java.util.List;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 搜索到的学校：名称、id、地址、联系人，以及申请加入的班级id（0为未选）
 */
public class ActivityClassSchoolEnterSearchResultIntentData extends EduYunIntentData {
    public String schoolName;
    public int schoolID;
    public String schoolAddr;
    public int classID;
    public List<String> schoolOwnerBeans;
}
