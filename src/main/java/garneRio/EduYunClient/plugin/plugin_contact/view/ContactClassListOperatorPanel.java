/*
 * Full-screen popup that slides in from the bottom with class list actions. The constructor
 * inflates its layout, hides the host activity's soft keyboard, and sends clicks on the panel and
 * on its create and enter buttons to the caller's listener, which must tell them apart by view id.
 * Cancel and any tap on the surrounding area only dismiss it; showing it is left to the caller.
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

public class ContactClassListOperatorPanel extends PopupWindow {
    private View mainview;
    public ContactClassListOperatorPanel(Activity context,View.OnClickListener listener) {
        super(context);
        mainview = LayoutInflater.from(context).inflate(R.layout.popwindow_contact_classlist_operator,null);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // A transparent drawable keeps the full-screen window see-through outside the panel.
        setBackgroundDrawable(new ColorDrawable(0));
        setContentView(mainview);
        // Being focusable lets the popup take key input, so back reaches it instead of the
        // activity.
        setFocusable(true);
        setAnimationStyle(R.style.anim_slide_begin_bottom);
        // peekDecorView returns null before the window has a decor; the keyboard is hidden only
        // when a decor view with a window token exists.
        View v = context.getWindow().peekDecorView();
        if (null != v && v.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Service.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        LinearLayout content = (LinearLayout)mainview.findViewById(R.id.class_list_operator_panel);
        // Giving the panel its own click listener consumes taps on it, so they never reach the
        // root's dismiss below; the caller's listener receives these taps too.
        content.setOnClickListener(listener);
        Button create = (Button)mainview.findViewById(R.id.class_list_operator_create_class);
        create.setOnClickListener(listener);
        Button enter = (Button) mainview.findViewById(R.id.class_list_operator_enter_class);
        enter.setOnClickListener(listener);
        Button cancel = (Button)mainview.findViewById(R.id.class_list_operator_cancel);
        cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The root covers the whole screen, so a tap outside the panel closes the popup.
        mainview.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
