/*
 * Holds the identity bit values of a range; they are combined with bitwise OR into one int such as
 * FilterData.flag_identity.
 */
package garneRio.EduYunClient.plugin.plugin_growth.data;

/**
 * 成长足迹范围中的身份位：1学生，2家长，4老师
 */
public class GrowthRangeEnum {
    public static final int IDENTITY_STUDENT = 1;
    public static final int IDENTITY_PARENT = 2;
    public static final int IDENTITY_TEACHER = 4;

    /**
     * Returns 7, with every identity bit set.
     */
    public static int IdentityAll() {
        return IDENTITY_STUDENT | IDENTITY_PARENT | IDENTITY_TEACHER;
    }
}
