package garneRio.EduYunClient.plugin.plugin_growth.util;

import java.util.Date;

/**
 * The growth screens' dates: the shared ones (getDetailDate, afterYesterday) plus the comment
 * times, "09:30" today, "昨天 09:30", "03-08 09:30" this year, "2017-03-08 09:30" before.
 */
public class DateUtil extends garneRio.EduYunClient.support.util.DateUtil {

    public static synchronized String getCommentDate(long time) {
        if (time <= 0)
            return "";
        String day = getListDate(time);
        String hm = HH_mm.format(new Date(time));
        return day.equals(hm) ? hm : day + " " + hm;
    }
}
