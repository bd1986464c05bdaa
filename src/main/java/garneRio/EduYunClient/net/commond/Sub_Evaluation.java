package garneRio.EduYunClient.net.commond;

/**
 * Sub commands of FunctionAppraise.aspx (main command 29): evaluations and tests.
 */
public class Sub_Evaluation {
    public static final int SUB_GET_TEST = 1;//获取测评题目
    public static final int SUB_UPLOAD_ANSWERS = 2;//提交测评答案
    public static final int SUB_STUDENT_APPRAISE_SELF_QUERY = 3;//学生自评查询
    public static final int SUB_STUDENT_APPRAISE_SELF_COMMIT = 4;//学生自评提交
    public static final int SUB_GENEARCH_APPRAISE_CHILD_QUERY = 5;//家长寄语查询
    public static final int SUB_GENEARCH_APPRAISE_CHILD_COMMIT = 6;//家长寄语提交
    public static final int SUB_STUDENT_APPRAISE_REPORT = 7;//评价报告单
    public static final int SUB_ACKNOWLEDGE_MASTER_STATUS = 8;//知识点掌握情况
}
