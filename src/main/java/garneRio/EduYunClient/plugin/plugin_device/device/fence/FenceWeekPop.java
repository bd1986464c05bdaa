/*
 * Shows seven check boxes and a 确定 row under the title. show ticks the boxes from the current day
 * string, and 确定 rebuilds the string from the ticks.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

/** Picks the weekdays a fence is on; the answer lists their numbers, 1 Monday to 7 Sunday ("" for none). */
public class FenceWeekPop extends FenceChoicePop {
    private static final String[] DAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private final CheckBox[] boxes = new CheckBox[7];

    public interface weekListerner {
        void day(String day);
    }

    public FenceWeekPop(Activity activity, final weekListerner listener) {
        super(activity, "有效期");
        for (int i = 0; i < 7; i++) {
            boxes[i] = new CheckBox(activity);
            boxes[i].setText(DAYS[i]);
            rows.addView(boxes[i]);
        }
        row("确定").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 7; i++) {
                    // Digits are appended in weekday order, whatever order the input string had;
                    // for example, ticking Monday, Wednesday and Sunday gives 137.
                    if (boxes[i].isChecked()) sb.append(i + 1);
                }
                pop.dismiss();
                listener.day(sb.toString());
            }
        });
    }

    public void show(Activity at, String day) {
        for (int i = 0; i < 7; i++) {
            // A null day ticks nothing. Each check is a plain contains, so any other characters in
            // the string are ignored.
            boxes[i].setChecked(day != null && day.contains(String.valueOf(i + 1)));
        }
        showAtBottom(at);
    }
}
