/*
 * Formats a message time relative to now, in the device's default locale.
 */
package garneRio.EduYunClient.plugin.plugin_chat.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

//消息时间: 今天 "HH:mm", 昨天 "昨天 HH:mm", 今年 "MM-dd HH:mm", 更早 "yyyy-MM-dd HH:mm"
public class DateFormatUtils {

    public static String getRelativeTime(Context context, long time) {
        Calendar now = Calendar.getInstance(), then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else {
            // Compares day of year within the same year. A difference of 1 gives the 昨天 form, and
            // a time later than today gives a negative value that falls to MM-dd HH:mm. A date in
            // an earlier year always takes the full form, so 31 Dec seen on 1 Jan shows the full
            // date.
            int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
            pattern = days == 0 ? "HH:mm" : days == 1 ? "昨天 HH:mm" : "MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
