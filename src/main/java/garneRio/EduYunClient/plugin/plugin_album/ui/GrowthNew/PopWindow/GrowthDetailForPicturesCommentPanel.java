/*
 * Comment dialog anchored to the bottom of the screen. onCreate inflates the layout, finds the
 * edit field and hands the send button to the caller's listener, then stretches the window to full
 * width with a transparent background and makes it resize for the keyboard. The edit field exists
 * only after the first show, so getCommentContent returns an empty string until then. dismiss
 * hides the soft keyboard before closing.
 */
package garneRio.EduYunClient.plugin.plugin_album.ui.GrowthNew.PopWindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import garneRio.EduYunClient.R;

/**
 * Comment input over the photo pager. The send button
 * (popwindow_growth_detail_for_pictures_comment_send) goes to the caller's listener, which reads
 * getCommentContent and dismisses.
 */
public class GrowthDetailForPicturesCommentPanel extends Dialog {
    private final Activity activity;
    private final View.OnClickListener listener;
    private EditText editText;

    public GrowthDetailForPicturesCommentPanel(Activity activity, View.OnClickListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects a
        // feature request once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popwindow_growth_detail_for_pictures_comment);
        editText = (EditText) findViewById(R.id.popwindow_growth_detail_for_pictures_comment_edit);
        findViewById(R.id.popwindow_growth_detail_for_pictures_comment_send).setOnClickListener(listener);
        setCanceledOnTouchOutside(true);
        Window w = getWindow();
        if (w != null) {
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            w.setAttributes(lp);
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            w.setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    public void show(View anchor) {
        show();
        // onCreate runs inside the first show, so editText is set by this point; calling
        // requestFocus before show would hit a null field.
        editText.requestFocus();
    }

    public String getCommentContent() {
        return editText == null ? "" : editText.getText().toString().trim();
    }

    @Override
    public void dismiss() {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Done before super.dismiss, while the field still has a window token to pass.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        super.dismiss();
    }
}
