/*
 * A plain holder with no logic, with one display string per contact.
 */
package garneRio.EduYunClient.plugin.plugin_class.entity;

import java.util.List;

/**
 * 班级申请加入学校时搜索到的一所学校（20/26）：学校id、名称、地址及联系人（"姓名　电话"）
 */
public class ClassEnterSchoolListInfo {
    public int schoolId;
    public String schoolName;
    public String schoolAddress;
    public List<String> contacts;
}
