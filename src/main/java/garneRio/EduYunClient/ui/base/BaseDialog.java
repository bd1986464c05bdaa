package garneRio.EduYunClient.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

/**
 * Base of the app's own dialogs: no title, owned by an activity, and never shown or dismissed on
 * an activity that is finishing (where the window manager would throw).
 */
public class BaseDialog extends Dialog {
    private final Activity mOwner;

    public BaseDialog(Activity activity) {
        super(activity);
        mOwner = activity;
    }

    public BaseDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        mOwner = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        if (mOwner.isFinishing())
            return;
        super.show();
    }

    @Override
    public void dismiss() {
        if (!isShowing())
            return;
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            // the owner's window is already gone
            e.printStackTrace();
        }
    }

    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
