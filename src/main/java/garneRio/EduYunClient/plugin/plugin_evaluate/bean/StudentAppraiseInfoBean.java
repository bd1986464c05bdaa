package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import java.io.Serializable;

/** A student found by a search, as the evaluation screens are opened for one. */
public class StudentAppraiseInfoBean implements Serializable {
    public long stu_uid;
    public String stu_name;
    public int class_id;
    public int report_id;
}
