/*
 * A plain holder in which bChosed marks whether the class is picked.
 */
package garneRio.EduYunClient.plugin.plugin_class.entity;

/**
 * 用户创建的、尚未加入学校的班级，供申请加入学校时选择
 */
public class ClassNoEnterSchoolEntity {
    public int classID;
    public String className;
    public boolean bChosed;
}
