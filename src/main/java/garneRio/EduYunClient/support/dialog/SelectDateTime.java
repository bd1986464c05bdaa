package garneRio.EduYunClient.support.dialog;

import android.view.View;

import java.util.Date;

/**
 * A date or date-time picker shown over a screen; the anchor is the view it opens under (the
 * title bar). The chosen value comes back through OnComfirm.
 */
public interface SelectDateTime {

    interface OnComfirm {
        void comfirm(Date date);
    }

    /**
     * Year, month and day; the time of day of the given date is kept.
     */
    void SelectData(View anchor, Date date, OnComfirm listener);

    /**
     * Year, month, day, hour and minute.
     */
    void SelectDataTime(View anchor, Date date, OnComfirm listener);

    /**
     * Year and month; the day becomes the first of the month.
     */
    void SelectYearMonth(View anchor, Date date, OnComfirm listener);
}
