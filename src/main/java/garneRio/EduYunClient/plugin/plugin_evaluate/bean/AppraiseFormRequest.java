package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import java.io.Serializable;

/** Which report card to read (29/SUB_STUDENT_APPRAISE_REPORT) and who reads it. */
public class AppraiseFormRequest implements Serializable {
    public long stu_uid;
    public int class_id;
    public int report_id;
    public long login_uid;
    public int user_type;
    public int operation_type;
    public long type_id;
}
