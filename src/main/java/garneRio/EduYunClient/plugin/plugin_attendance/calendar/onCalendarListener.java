/*
 * Callback that receives a calendar day as epoch milliseconds.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.calendar;

public interface onCalendarListener {
    void onCalendarClick(long timeInMillis);
}
