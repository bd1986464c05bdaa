/*
 * Builds one row per METERS entry once, in the constructor; tapping a row dismisses the popup and
 * reports its metres.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/** Picks a fence radius in metres. */
public class FenceRadiuPop extends FenceChoicePop {
    public static final int[] METERS = {200, 300, 500, 1000, 2000, 3000};

    public interface radiuListerner {
        void radiu(int meter);
    }

    public FenceRadiuPop(Activity activity, final radiuListerner listener) {
        super(activity, "围栏半径");
        for (final int m : METERS) {
            row(m + "米").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop.dismiss();
                    listener.radiu(m);
                }
            });
        }
    }

    public void show(Activity at, int current) {
        // Row i+1 holds METERS[i] because child 0 is the title; a current value not in METERS,
        // such as 400, leaves no row selected.
        for (int i = 0; i < METERS.length; i++) {
            ((TextView) rows.getChildAt(i + 1)).setSelected(METERS[i] == current);
        }
        showAtBottom(at);
    }
}
