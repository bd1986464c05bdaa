/*
 * Converts between a field's comma-joined day string and a list of Dates, both through the same
 * caller-supplied format. Parsing drops any part the format rejects; formatting writes the days in
 * ascending order.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/** A multi-date field's value: the days in order, formatted and joined by commas. */
public class OASelectDateUtils {
    public static ArrayList<Date> parseDateStr(SimpleDateFormat format, String value) {
        ArrayList<Date> dates = new ArrayList<>();
        if (TextUtils.isEmpty(value))
            return dates;
        // Each part is trimmed, so a space after a comma is allowed; an empty value gives an empty
        // list.
        for (String s : value.split(",")) {
            try {
                dates.add(format.parse(s.trim()));
            } catch (ParseException e) {
                // a part that is not a day is skipped
            }
        }
        return dates;
    }

    public static String dateToStr(SimpleDateFormat format, ArrayList<Date> dates) {
        if (dates == null)
            return "";
        // Sorts a copy, so the caller's list keeps its order; the output is always ascending.
        ArrayList<Date> sorted = new ArrayList<>(dates);
        Collections.sort(sorted);
        StringBuilder sb = new StringBuilder();
        for (Date d : sorted)
            sb.append(sb.length() > 0 ? "," : "").append(format.format(d));
        return sb.toString();
    }
}
