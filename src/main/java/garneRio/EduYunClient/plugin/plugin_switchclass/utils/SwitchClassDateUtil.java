/*
 * Maps a weekday number to its short Chinese name for labels, after a bounds check.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.utils;

public class SwitchClassDateUtil {
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    /** 1 Monday ... 7 Sunday; anything else gives "". */
    public static String getWeekStr(int week) {
        return week >= 1 && week <= 7 ? WEEK[week - 1] : "";
    }
}
