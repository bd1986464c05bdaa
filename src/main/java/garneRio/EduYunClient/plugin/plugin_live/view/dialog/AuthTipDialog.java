/*
 * Builds a vertical layout with a notice and two buttons in the constructor and installs it in
 * onCreate; each button dismisses the dialog and reports its fixed type to the listener.
 */
package garneRio.EduYunClient.plugin.plugin_live.view.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import garneRio.EduYunClient.ui.base.BaseDialog;

/** Asks a certified teacher whether to resubmit the edited form (1) or go back to the hub (2). */
public class AuthTipDialog extends BaseDialog {
    private LinearLayout root;
    public interface OnAuthDialogListener {
        void onAuth(int type);
    }

    private OnAuthDialogListener listener;

    public AuthTipDialog(Activity activity) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(activity);
        tv.setText("修改后的资料需重新审核，审核期间仍可正常授课");
        root.addView(tv);
        root.addView(button(activity, "提交审核", 1));
        root.addView(button(activity, "返回", 2));
        // Kept until onCreate, where it becomes the dialog's content view.
        this.root = root;
    }

    private Button button(Activity activity, String text, final int type) {
        Button b = new Button(activity);
        b.setText(text);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the dialog is already closing when the listener
                // runs; with no listener set, a button just closes it.
                dismiss();
                if (listener != null)
                    listener.onAuth(type);
            }
        });
        return b;
    }

    public void setOnAuthDialogListener(OnAuthDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is set here, after the base class's onCreate has run, rather than in the
        // constructor.
        setContentView(root);
    }
}
