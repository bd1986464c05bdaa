/*
 * Shows the given menu view in a popup sized to its content, with a transparent background.
 * showPopupWindow toggles it: it closes the popup if open, otherwise drops it below the anchor
 * aligned to the anchor's end.
 */
package garneRio.EduYunClient.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

//通讯录的操作菜单: the given menu view, shown under the title bar at the right
public class MenuPopupWindowView extends PopupWindow {

    public MenuPopupWindowView(Activity activity, View contentView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With focus and outside touches both off, taps elsewhere do not close the popup; a second
        // showPopupWindow call does.
        setFocusable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showPopupWindow(View parent) {
        if (isShowing())
            dismiss();
        else
            showAsDropDown(parent, 0, 0, Gravity.END);
    }
}
