/*
 * Static helpers that turn course start and end times into display text for course lists, course
 * details and teacher profiles. String inputs are parsed with StringFormatUtil.getDate. The list
 * and detail variants then re-format each Date to a date-time string, convert it to a timestamp
 * with DateUtil.date2TimeStamp, multiply by 1000 and pass the values to a DateUtil formatter.
 * getClassCourseTime and getCourseDetailTime instead build today, yesterday and tomorrow labels
 * themselves by comparing against the current clock, so their output changes with the time they
 * are called. No state is held between calls.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.utils;

import android.text.format.DateUtils;

import java.util.Date;

import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean.MyCourseBean;
import garneRio.EduYunClient.support.util.DateUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class MyCourseInfoUtils {

    /**
     * Builds a list row's time line. Non-class courses get a status prefix ending in two spaces,
     * for status 0 or 1 only. Next comes the list time info, then for non-class courses "
     * <time_span>分钟 ". With status 1, time_span 45 and time info T, the result is "正在上课  T 45分钟 ".
     */
    public static String getCourseInfoText(MyCourseBean bean,boolean isClassCourse){

        String liveStatus="";
        if (!isClassCourse) {
            switch (bean.getLive_status()) {
                case 0:
                    liveStatus = liveStatus + "等待开课  ";
                    break;
                case 1:
                    liveStatus = liveStatus + "正在上课  ";
                    break;
            }
        }
        // Round-trips through a date-time string because date2TimeStamp is given the "yyyy-MM-dd
        // HH:mm:ss" pattern. Its text result is parsed with Long.parseLong, which throws
        // NumberFormatException on non-numeric text. The value is treated as seconds and
        // multiplied by 1000 into milliseconds.
        String start_time = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(bean.getStart_time()));
        String end_time = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(bean.getEnd_time()));
        String time = DateUtil.getMyCourseListTimeInfo(
                Long.parseLong(DateUtil.date2TimeStamp(start_time,
                        "yyyy-MM-dd HH:mm:ss")) * 1000,
                Long.parseLong(DateUtil.date2TimeStamp(end_time,
                        "yyyy-MM-dd HH:mm:ss")) * 1000

        );

        time = liveStatus + time;

        if (!isClassCourse) {
            time = time + " " + bean.time_span + "分钟 ";
        }

        return time;


    }

    /**
     * Like getCourseInfoText for a non-class course, but with no status prefix, since liveStatus
     * stays empty. The output is always the time info followed by " <time_span>分钟 ".
     */
    public static String getCourseNoHeadTypeInfoText(String start_time,String end_time,String time_span){

        String liveStatus="";
        String _time = "";
        start_time = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(start_time));
        end_time = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(end_time));

        _time = DateUtil.getMyCourseListTimeInfo(
                Long.parseLong(DateUtil.date2TimeStamp(start_time,
                        "yyyy-MM-dd HH:mm:ss")) * 1000,
                Long.parseLong(DateUtil.date2TimeStamp(end_time,
                        "yyyy-MM-dd HH:mm:ss")) * 1000

        );
        _time = liveStatus + _time ;
        _time = _time + " " + time_span + "分钟 ";

        return _time;


    }

    /**
     * 教育中心相关装饰
     * @param bean
     * @param isClassCourse 检查状态
     * @param type 返回样式
     * @return
     */
    public static String getCourseInfoTextForEduCenter(MyCourseBean bean,boolean isClassCourse,int type){

        String liveStatus="";
        if (!isClassCourse&&type!=2) {
            switch (bean.getLive_status()) {
                case 1:
                    liveStatus = liveStatus + "正在上课  ";
                    break;
            }
        }
        String start_time = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(bean.getStart_time()));
        String end_time = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(bean.getEnd_time()));
        String time = DateUtil.getMyCourseListTimeInfo(
                Long.parseLong(DateUtil.date2TimeStamp(start_time,
                        "yyyy-MM-dd HH:mm:ss")) * 1000,
                Long.parseLong(DateUtil.date2TimeStamp(end_time,
                        "yyyy-MM-dd HH:mm:ss")) * 1000

        );

        time = liveStatus + time;

        if (!isClassCourse) {
            time = time + " " + bean.time_span + "分钟 ";
        }

        return time;


    }

    /**
     * 班级课程时长
     * @param start_time
     * @param end_time
     * @return
     */
    public static String getClassCourseDurationTime(String start_time,String end_time){

            start_time = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(start_time));
            end_time = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(end_time));

        String time = DateUtil.getMyCourseDetailTimeInfo(
                Long.parseLong(DateUtil.date2TimeStamp(start_time,
                        "yyyy-MM-dd HH:mm:ss")) * 1000,
                Long.parseLong(DateUtil.date2TimeStamp(end_time,
                        "yyyy-MM-dd HH:mm:ss")) * 1000

        );

        return time;


    }

    /**
     * 班级课程的时间
     *
     * @param start_time
     * @param end_time
     * @return
     */
    public static String getClassCourseTime(String start_time, String end_time) {

        Date start_date = StringFormatUtil.getDate(start_time);
        Date end_date = StringFormatUtil.getDate(end_time);

        long start_time_long = start_date.getTime();
        long end_time_long = end_date.getTime();
        Date today_date = new Date();

        String showS_time;
        String showE_time;

        // For a same-day course, the start gets a relative or dated label and the end shows only
        // its time.
        if (DateUtil.isSameDate(start_date, end_date)) {

            long time_long = System.currentTimeMillis() - start_time_long;
            // A start at least one day (86400000 ms) in the past gets a full date with year when
            // at least 365 days (31536000000 ms) have passed, otherwise a month-day-time form.
            // Future starts make time_long negative and always fall to the else branch.
            if (time_long >= 86400000L) {
                //一天以上
                if (time_long >= 31536000000L) {
                    //一年以上
                    showS_time = (DateUtil.yyyy_MM_dd_HH_mm2.format(start_date));
                } else {
                    showS_time = (DateUtil.MM_dd_HH_mm1.format(start_date));
                }

            } else {
                if (DateUtils.isToday(start_time_long)) {
                    showS_time = "今天  " + DateUtil.HH_mm.format(start_date);
                } else {
                    // A past start less than a day ago that is not today's calendar date is
                    // labeled yesterday. A start tomorrow at 10:00 fails this test, passes the
                    // next one, and shows "明天  10:00". A start three days ahead falls through to
                    // the month-day-time form.
                    if (Math.abs(today_date.getTime() - start_time_long) < 86400000L && today_date.getTime() > start_time_long) {
                        showS_time = "昨天  " + DateUtil.HH_mm.format(start_date);
                    } else if (Math.abs(start_time_long - today_date.getTime()) < 86400000L) {
                        showS_time = "明天  " + DateUtil.HH_mm.format(start_date);
                    } else {
                        showS_time = DateUtil.MM_dd_HH_mm1.format(start_date);
                    }
                }
            }

            showE_time = DateUtil.HH_mm.format(end_date);

        } else {

            // A multi-day course with both dates in the current year shows month-day only, with no
            // times. Otherwise both ends use the full year format.
            if (start_date.getYear() == today_date.getYear() && end_date.getYear() == today_date.getYear()) {
                showS_time = StringFormatUtil.MM_dd.format(start_date);
                showE_time = StringFormatUtil.MM_dd.format(end_date);
            } else {
                showS_time = (DateUtil.yyyy_MM_dd_HH_mm2.format(start_date));
                showE_time = DateUtil.yyyy_MM_dd_HH_mm2.format(end_date);
            }
        }

        return showS_time + " - " + showE_time;
    }

    /**
     * Same labeling as getClassCourseTime, except that multi-day courses within the current year
     * keep their times via MM_dd_HH_mm.
     */
    public static String getCourseDetailTime(String start_time, String end_time) {

        Date start_date = StringFormatUtil.getDate(start_time);
        Date end_date = StringFormatUtil.getDate(end_time);
        long start_time_long = start_date.getTime();
        long end_time_long = end_date.getTime();
        Date today_date = new Date();

        String showS_time;
        String showE_time;

        if (DateUtil.isSameDate(start_date, end_date)) {

            long time_long = System.currentTimeMillis() - start_time_long;
            if (time_long >= 86400000L) {
                //一天以上
                if (time_long >= 31536000000L) {
                    //一年以上
                    showS_time = (DateUtil.yyyy_MM_dd_HH_mm2.format(start_date));
                } else {
                    showS_time = (DateUtil.MM_dd_HH_mm1.format(start_date));
                }

            } else {
                if (DateUtils.isToday(start_time_long)) {
                    showS_time = "今天  " + DateUtil.HH_mm.format(start_date);
                } else {
                    if (Math.abs(today_date.getTime() - start_time_long) < 86400000L && today_date.getTime() > start_time_long) {
                        showS_time = "昨天  " + DateUtil.HH_mm.format(start_date);
                    } else if (Math.abs(start_time_long - today_date.getTime()) < 86400000L) {
                        showS_time = "明天  " + DateUtil.HH_mm.format(start_date);
                    } else {
                        showS_time = DateUtil.MM_dd_HH_mm1.format(start_date);
                    }
                }
            }

            showE_time = DateUtil.HH_mm.format(end_date);

        } else {

            if (start_date.getYear() == today_date.getYear() && end_date.getYear() == today_date.getYear()) {
                showS_time = StringFormatUtil.MM_dd_HH_mm.format(start_date);
                showE_time = StringFormatUtil.MM_dd_HH_mm.format(end_date);
            } else {
                showS_time = (DateUtil.yyyy_MM_dd_HH_mm2.format(start_date));
                showE_time = DateUtil.yyyy_MM_dd_HH_mm2.format(end_date);
            }

        }

        return showS_time + " - " + showE_time;
    }

    /**
     * Takes Dates directly, so no parsing happens. The start and end use different formatters and
     * are joined with " - ".
     */
    public static String getyyyy_mmTime(Date start_date,Date end_date){

        return StringFormatUtil.getyyyy_mmString(start_date)+" - "+StringFormatUtil.getDateHHMMString(end_date);
    }

    /**
     * 教师档案的教育经历时间串
     * @param start_time
     * @param end_time
     * @return
     */
    public static String getTeacherEduTime(String start_time,String end_time){
        // Joins the year-month forms of both dates with " 至 ".
        return StringFormatUtil.getDateyyyyMMString(StringFormatUtil.getDate(start_time))+" 至 "+StringFormatUtil.getDateyyyyMMString(StringFormatUtil.getDate(end_time));

    }
    public static String getTeacherEduTTime(String start_time,String end_time){
        // An end string containing "9999" anywhere shows "至今" instead of a formatted date.
        // end_time must be non-null, because contains is called on it before any parsing.
        return StringFormatUtil.getDateyyyyMMString(StringFormatUtil.getDate(start_time))+" 至 "+(end_time.contains("9999")?"至今":StringFormatUtil.getDateyyyyMMString(StringFormatUtil.getDate(end_time)));

    }

    public static String getTeacheClassCourseTime(String start_time,String end_time){
            Date _start_time = StringFormatUtil.getDate(start_time);
            Date _end_Time = StringFormatUtil.getDate(end_time);
            // A same-day course shows a single month-day; otherwise a month-day range.
            if(DateUtil.isSameDate(_start_time,_end_Time)){
                return StringFormatUtil.getDateMMddString(_start_time);
            }else{
                return StringFormatUtil.getDateMMddString(_start_time)+" - "+StringFormatUtil.getDateMMddString(_end_Time);
            }

    }

    public static String getyyyyMMTime(String time){
            return StringFormatUtil.getDateyyyyMMString(StringFormatUtil.getDate(time));
    }

    public static String getyyyy_MMTime(String time){
            return StringFormatUtil.getDateyyyy_MMString(StringFormatUtil.getDate(time));
    }



    /**
     * Detail-formatter variant of the string, timestamp and millisecond round trip used by the
     * list helpers.
     */
    public static String getCourseDetailInfoText(String start_time,String end_time){
        String date_start_time = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(start_time));
        String date_end_time = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(end_time));
        return DateUtil.getMyCourseDetailTimeInfo(Long.parseLong(DateUtil.date2TimeStamp(date_start_time,
                        "yyyy-MM-dd HH:mm:ss")) * 1000,
                Long.parseLong(DateUtil.date2TimeStamp(date_end_time,
                        "yyyy-MM-dd HH:mm:ss")) * 1000);
    }
    /**
     * Skips the round trip and passes each Date's milliseconds straight to the detail formatter;
     * both dates must be non-null.
     */
    public static String getCourseDetailInfoText(Date start_time,Date end_time){
        return DateUtil.getMyCourseDetailTimeInfo(start_time.getTime(),end_time.getTime());
    }
}
