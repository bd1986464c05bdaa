/*
 * Builds its layout in code, a horizontal bar of an edit field and a button, and pins the dialog
 * window to the bottom of the screen at full width.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** The live room's input bar: a line of text (emoji included) and a send button. */
public class LiveEmojiDialog extends Dialog {
    public interface LiveEmojiSendListener {
        void sendContent(String content);
    }

    /**
     * Exposed through getInput so callers can reach the field directly.
     */
    private final EditText input;

    public LiveEmojiDialog(Activity activity, final LiveEmojiSendListener listener) {
        super(activity);
        LinearLayout bar = new LinearLayout(activity);
        input = new EditText(activity);
        // Width 0 with weight 1: the field takes all the space the button leaves.
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(activity);
        send.setText("发送");
        bar.addView(send);
        setContentView(bar);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                // Blank or whitespace-only input is ignored and the dialog stays open.
                if (TextUtils.isEmpty(text))
                    return;
                // The field is cleared and the dialog dismissed before the listener runs, so the
                // listener gets the trimmed text and a reused dialog opens empty.
                input.setText("");
                dismiss();
                listener.sendContent(text);
            }
        });
        // Window settings are applied only when the dialog has a window.
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public EditText getInput() {
        return input;
    }
}
