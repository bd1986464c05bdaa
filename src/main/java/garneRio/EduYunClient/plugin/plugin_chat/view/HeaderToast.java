/*
 * Builds chat toasts: one pinned to the top center of the screen, and one left where the system
 * places toasts by default.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

//聊天提示: a toast at the top of the screen
public class HeaderToast {
    public static Toast makeTransparentText(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        // Zero offsets put the toast flush against the top edge, centered across the screen.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        return toast;
    }

    public static Toast makeVoiceTimeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
