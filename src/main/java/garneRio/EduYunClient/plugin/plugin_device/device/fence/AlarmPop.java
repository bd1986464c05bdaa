/*
 * Lists alarm modes as rows of a FenceChoicePop; tapping one dismisses the popup and reports that
 * mode's index to the listener.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import android.app.Activity;
import android.view.View;

/** Picks how a fence alarms: 0 none, 1 entering, 2 leaving, 3 both; a badge must alarm, so it is not offered "none". */
public class AlarmPop extends FenceChoicePop {
    private static final String[] MODES = {"不报警", "进入报警", "离开报警", "进入报警、离开报警"};
    private final alarmListerner listener;

    public interface alarmListerner {
        void confirm(int alarmmode);
    }

    public AlarmPop(Activity activity, alarmListerner listener) {
        super(activity, "报警方式");
        this.listener = listener;
    }

    public void show(Activity at, int current, boolean badge) {
        // Rows from the previous call are removed first, so repeated show calls don't stack
        // duplicate rows.
        clearRows();
        // With badge true the loop starts at 1, so index 0 is never offered, yet each row still
        // reports its MODES index; for example, the third row shown for a badge reports 3.
        for (int i = badge ? 1 : 0; i < MODES.length; i++) {
            final int mode = i;
            row(MODES[i]).setSelected(i == current);
            rows.getChildAt(rows.getChildCount() - 1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop.dismiss();
                    listener.confirm(mode);
                }
            });
        }
        showAtBottom(at);
    }
}
