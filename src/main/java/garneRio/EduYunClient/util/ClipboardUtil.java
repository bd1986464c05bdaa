package garneRio.EduYunClient.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import garneRio.EduYunClient.support.impl.HostImpl;

public class ClipboardUtil {
    /**
     * Puts the text on the clipboard and says so. Empty text is not copied.
     */
    public static void clip(Context context, String text) {
        if (TextUtils.isEmpty(text))
            return;
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null)
            return;
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
        HostImpl.getHostInterface(context).showMessage("已复制");
    }
}
