package garneRio.EduYunClient.plugin.plugin_schoollive.dialog;

import android.app.Dialog;
import android.content.Context;

import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * Base of the live-room dialogs: a plain Dialog that can show a message through the host.
 */
public class LiveBaseDialog extends Dialog {

    public LiveBaseDialog(Context context) {
        super(context);
    }

    public LiveBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected LiveBaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void showMessage(String message) {
        HostImpl.getHostInterface(getContext()).showMessage(message);
    }
}
