/*
 * One static teacher details object, shared and edited by every certification step and never reset
 * here.
 */
package garneRio.EduYunClient.support.util;

import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;

/**
 * 教师认证过程中各步骤共同编辑的资料
 */
public class Common {
    public static TeacherDetailEntity authEntity = new TeacherDetailEntity();
}
