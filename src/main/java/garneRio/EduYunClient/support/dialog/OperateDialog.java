/*
 * Base for bottom sheets of operations. onCreate turns the dialog window into a transparent,
 * full-width strip docked at the screen bottom, as tall as its content. Subclasses supply the
 * rows, their texts and visibility, and the click wiring.
 */
package garneRio.EduYunClient.support.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import garneRio.EduYunClient.ui.base.BaseDialog;

/**
 * A list of operations that slides up from the bottom of the screen. The listener receives the
 * index of the tapped operation, or -1 for cancel.
 */
public abstract class OperateDialog extends BaseDialog {

    public interface OnOperateListener {
        void OnClick(int position);
    }

    public OperateDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // Transparent so only the subclass layout's own background shows, not the default
            // dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        // A touch above the sheet cancels it.
        setCanceledOnTouchOutside(true);
    }

    public abstract void setOnClickListener(OnOperateListener listener);

    public abstract void setText(int index, CharSequence text);

    /**
     * Shows every operation again.
     */
    public abstract void showOperate();

    public abstract void showOperate(int index);

    /**
     * Shows only the given operations.
     */
    public abstract void showOperate(int[] indexes);

    public abstract void setVisibility(int index, int visibility);

    public void show(Activity activity) {
        // A null activity still shows the sheet; only a finishing activity stops it.
        if (activity == null || !activity.isFinishing())
            show();
    }
}
