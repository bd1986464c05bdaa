/*
 * Wraps a click listener so that onUnDoubleClick runs for the first click, and afterwards only for
 * clicks more than DOUBLE_CLICK_OFFSET milliseconds after the last accepted one.
 */
package garneRio.EduYunClient.support.layout;

import android.view.View;

/*在一段时间内，只执行一次事件*/
public abstract class UnDoubleClickListener implements View.OnClickListener {
    /**
     * Zero means no click has been accepted yet. Only accepted clicks update it, so a burst of
     * taps is timed from its first tap.
     */
    private long lastTime = 0;
    static final int DOUBLE_CLICK_OFFSET = 200;//毫秒，双击间隔
    @Override
    public void onClick(View v) {
        long curTime = System.currentTimeMillis();
        if(lastTime == 0) {
            onUnDoubleClick(v);
            lastTime = curTime;
        }
        else {
            long cost = curTime - lastTime;
            if(cost > DOUBLE_CLICK_OFFSET) {
                onUnDoubleClick(v);
                lastTime = curTime;
            }
        }
    }

    public abstract void onUnDoubleClick(View v);
}
