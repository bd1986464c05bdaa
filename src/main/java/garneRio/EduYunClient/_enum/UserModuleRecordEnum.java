/*
 * Defines integer codes for user modules as plain static constants rather than a Java enum, so
 * they can be passed anywhere an int is accepted.
 */
package garneRio.EduYunClient._enum;

public class UserModuleRecordEnum {
    /**
     * The codes run consecutively from 1000 to 1015 with no gaps or duplicates, so each value maps
     * to exactly one constant name.
     */
    public static final int XIAOXI = 1000;
    public static final int QINGJIATIAO = 1001;
    public static final int HUOYUEDU = 1002;
    public static final int KAOQING_KECHENG = 1003;
    public static final int KAOQING_SUSHE = 1004;
    public static final int KAOQING_JIAOSHI_RICHANG = 1005;
    public static final int KAOQING_JIAOSHI_ZOUBAN = 1006;
    public static final int KAOQING_JIAOSHI_CHANGGUIKE = 1007;
    public static final int JIAOSHISHANGKETONGJI = 1008;
    public static final int SUZHI_BAOGAODAN = 1009;
    public static final int SUZHI_ZHIYEGUIHUA = 1010;
    public static final int SUZHI_ZONGHEPINGFEN = 1011;
    public static final int SUZHI_ZHISHIDIAN = 1012;
    public static final int SUZHI_KAOQING = 1013;
    public static final int SUZHI_XUESHENGZIPING = 1014;
    public static final int SUZHI_JIAZHANGJIYU = 1015;
}
