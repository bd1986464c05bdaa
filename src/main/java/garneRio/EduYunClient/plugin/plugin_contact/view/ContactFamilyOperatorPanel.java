/*
 * Full-screen popup that slides in from the bottom with a single family action button, built the
 * same way as the class list panel. The caller's listener receives clicks on the panel container
 * and on the enter button; cancel and taps on the surrounding root only dismiss it.
 */
package garneRio.EduYunClient.plugin.plugin_contact.view;

import android.app.Activity;
import android.app.Service;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import garneRio.EduYunClient.R;

public class ContactFamilyOperatorPanel extends PopupWindow {
    private View mMainView;
    public ContactFamilyOperatorPanel(Activity context, View.OnClickListener listener) {
        super(context);
        mMainView = LayoutInflater.from(context).inflate(R.layout.popwindow_contact_family_operator,null);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // Transparent background so only the panel itself is drawn over the activity.
        setBackgroundDrawable(new ColorDrawable(0));
        setContentView(mMainView);
        setFocusable(true);
        setAnimationStyle(R.style.anim_slide_begin_bottom);
        // The keyboard is hidden only when the activity's decor view exists and is attached to a
        // window token.
        View v = context.getWindow().peekDecorView();
        if (null != v && v.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Service.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        LinearLayout content = (LinearLayout) mMainView.findViewById(R.id.family_operator_panel);
        // Taps on the panel are handled here and passed to the caller, so they never reach the
        // root's dismiss handler.
        content.setOnClickListener(listener);
        Button enter = (Button) mMainView.findViewById(R.id.family_list_operator_enter_family);
        enter.setOnClickListener(listener);
        Button cancel = (Button) mMainView.findViewById(R.id.family_operator_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The root spans the screen, so tapping anywhere outside the panel dismisses the popup.
        mMainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
