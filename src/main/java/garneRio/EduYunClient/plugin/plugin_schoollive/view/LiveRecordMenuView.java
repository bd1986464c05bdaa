/*
 * Wraps a caller-built menu view in a focusable popup that a second tap or an outside touch
 * closes.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The recording screen's drop-down menu (camera switch, flash), shown under its button.
 */
public class LiveRecordMenuView extends PopupWindow {

    public LiveRecordMenuView(Activity activity, View contentView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        // A transparent background is set so that outside touches can dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void showPopupWindow(View anchor) {
        // Toggles: the same call shows the menu, or closes it if it is already open.
        if (isShowing())
            dismiss();
        else
            showAsDropDown(anchor);
    }
}
