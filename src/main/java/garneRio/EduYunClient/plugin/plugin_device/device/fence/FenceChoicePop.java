/*
 * Builds a focusable, full-width PopupWindow whose content is one vertical LinearLayout. Child 0
 * is the title; subclasses append their rows after it with row or their own views, then show the
 * popup at the bottom of an activity's window.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A bottom popup with a title and a column of rows; the fence popups build on it. */
class FenceChoicePop {
    final Activity activity;
    final PopupWindow pop;
    /**
     * Nothing here removes child 0, the title, so subclasses index their own rows from 1.
     */
    final LinearLayout rows;

    FenceChoicePop(Activity activity, String title) {
        this.activity = activity;
        rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setBackgroundColor(Color.WHITE);
        TextView t = new TextView(activity);
        t.setText(title);
        t.setPadding(30, 24, 30, 24);
        rows.addView(t);
        // The final true makes the popup focusable; the width matches the parent and the height
        // wraps its rows.
        pop = new PopupWindow(rows, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    TextView row(String text) {
        TextView v = new TextView(activity);
        v.setText(text);
        v.setPadding(30, 24, 30, 24);
        rows.addView(v);
        return v;
    }

    void clearRows() {
        // Removes every child after the title; with only the title present the count is 0 and
        // nothing is removed.
        rows.removeViews(1, rows.getChildCount() - 1);
    }

    void showAtBottom(Activity at) {
        pop.showAtLocation(at.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public boolean isShowing() {
        return pop.isShowing();
    }

    public LinearLayout getRows() {
        return rows;
    }
}
