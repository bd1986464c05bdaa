/*
 * Turns millisecond times into the texts that lists and pages show, choosing the wording by how
 * many local calendar days lie between the time and now. dayIndex maps a time to a local day
 * number; daysAgo and isSameDate compare those numbers, and sameYear compares calendar years. The
 * formatters are shared statics. The public formatting methods are synchronized so calls through
 * them take turns, because SimpleDateFormat keeps state while it works.
 */
package garneRio.EduYunClient.support.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the lists and detail pages show them. Times are milliseconds; 0 or less shows "".
 */
public class DateUtil {
    public static final SimpleDateFormat HH_mm = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static final SimpleDateFormat MM_dd_HH_mm1 = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    public static final SimpleDateFormat yyyy_MM_dd_HH_mm2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private static final SimpleDateFormat MM_dd = new SimpleDateFormat("MM-dd", Locale.getDefault());
    private static final SimpleDateFormat yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private static final SimpleDateFormat yyyy_MM_dd_cn = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, since Sunday is 1 there: Sunday gives 周日 and
     * Saturday (7) gives 周六.
     */
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /** The date text read with format, as seconds since 1970 in text; "0" when it can't be read. */
    public static String date2TimeStamp(String date, String format) {
        try {
            // Integer division drops the milliseconds: 1500 ms gives "1". A null date, a bad
            // pattern or unreadable text all end in the catch and give "0".
            return String.valueOf(new SimpleDateFormat(format, Locale.getDefault()).parse(date).getTime() / 1000);
        } catch (Exception e) {
            return "0";
        }
    }

    public static boolean isSameDate(Date date1, Date date2) {
        // A null on either side counts as different days.
        if (date1 == null || date2 == null)
            return false;
        return dayIndex(date1.getTime()) == dayIndex(date2.getTime());
    }

    /** Whether the time is yesterday or later. */
    public static boolean afterYesterday(long time) {
        // Example: if today is day 100, any time on day 99 or later gives true, future times
        // included.
        return dayIndex(time) >= dayIndex(System.currentTimeMillis()) - 1;
    }

    /** Lists: "09:30" today, "昨天", "03-08" this year, "2017-03-08" before. */
    public static synchronized String getListDate(long time) {
        if (time <= 0)
            return "";
        Date date = new Date(time);
        // Future times give a negative count and fall through to the date branch.
        switch (daysAgo(time)) {
            case 0:
                return HH_mm.format(date);
            case 1:
                return "昨天";
            default:
                return (sameYear(time) ? MM_dd : yyyy_MM_dd).format(date);
        }
    }

    /** Details: "今天 09:30", "昨天 09:30", "03-08 09:30" this year, "2017-03-08 09:30" before. */
    public static synchronized String getDetailDate(long time) {
        if (time <= 0)
            return "";
        Date date = new Date(time);
        switch (daysAgo(time)) {
            case 0:
                return "今天 " + HH_mm.format(date);
            case 1:
                return "昨天 " + HH_mm.format(date);
            default:
                return (sameYear(time) ? MM_dd_HH_mm1 : yyyy_MM_dd_HH_mm2).format(date);
        }
    }

    /** School activities: the day only, "2018-05-20". */
    public static synchronized String getSchoolLivelyDate(long time) {
        return time <= 0 ? "" : yyyy_MM_dd.format(new Date(time));
    }

    /**
     * A course in the lists: "今天 09:30-10:15" (or 昨天 / 明天 / the date) when it starts and
     * ends on one day, else both ends in full.
     */
    public static synchronized String getMyCourseListTimeInfo(long start, long end) {
        if (start <= 0 || end <= 0)
            return "";
        // Start and end on the same local day give one day name and two clock times, e.g. "明天
        // 09:30-10:15".
        if (dayIndex(start) == dayIndex(end))
            return dayName(start) + " " + HH_mm.format(new Date(start)) + "-" + HH_mm.format(new Date(end));
        // The short form is used only when both ends fall in the current year.
        SimpleDateFormat format = sameYear(start) && sameYear(end) ? MM_dd_HH_mm1 : yyyy_MM_dd_HH_mm2;
        return format.format(new Date(start)) + " - " + format.format(new Date(end));
    }

    /** A course's detail page: "2018年05月20日 周日 09:30-10:15", or both ends in full. */
    public static synchronized String getMyCourseDetailTimeInfo(long start, long end) {
        if (start <= 0 || end <= 0)
            return "";
        if (dayIndex(start) == dayIndex(end))
            return yyyy_MM_dd_cn.format(new Date(start)) + " " + week(start) + " "
                    + HH_mm.format(new Date(start)) + "-" + HH_mm.format(new Date(end));
        return yyyy_MM_dd_HH_mm2.format(new Date(start)) + " - " + yyyy_MM_dd_HH_mm2.format(new Date(end));
    }

    private static String dayName(long time) {
        switch (daysAgo(time)) {
            case 0:
                return "今天";
            case 1:
                return "昨天";
            // Only this helper names tomorrow; two or more days ahead shows a date.
            case -1:
                return "明天";
            default:
                return (sameYear(time) ? MM_dd : yyyy_MM_dd).format(new Date(time));
        }
    }

    private static String week(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    private static int daysAgo(long time) {
        // Positive for past days, 0 for today and -1 for tomorrow.
        return (int) (dayIndex(System.currentTimeMillis()) - dayIndex(time));
    }

    /** Days since 1970 in the local time zone. */
    private static long dayIndex(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Moves to local wall time before cutting into days, using the zone and daylight offsets
        // in force at that moment.
        long local = time + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        // Floor division keeps times before the epoch on the right day: local -1 ms gives (-1 -
        // 86399999) / 86400000 = -1, where plain division would give 0. In UTC+8, 57,600,000 ms
        // plus 28,800,000 reaches 86,400,000, which is day 1.
        return local >= 0 ? local / 86400000L : (local - 86399999L) / 86400000L;
    }

    private static boolean sameYear(long time) {
        Calendar calendar = Calendar.getInstance();
        // The current year is read before setTimeInMillis overwrites the calendar with the given
        // time.
        int year = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR) == year;
    }
}
