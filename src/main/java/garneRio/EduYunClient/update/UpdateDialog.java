package garneRio.EduYunClient.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Offers the new version: "更新" downloads it (UpdateNotification), "以后再说" closes the dialog
 * unless the update is mandatory.
 */
public class UpdateDialog extends AlertDialog {

    public UpdateDialog(final Activity activity, final UpdateData.VersionData data) {
        super(activity);
        setTitle("发现新版本 v" + data.version);
        setMessage(data.content);
        setCancelable(data.mandatory == 0);
        setButton(BUTTON_POSITIVE, "更新", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UpdateNotification.download(activity, data);
            }
        });
        if (data.mandatory == 0)
            setButton(BUTTON_NEGATIVE, "以后再说", (OnClickListener) null);
    }
}
