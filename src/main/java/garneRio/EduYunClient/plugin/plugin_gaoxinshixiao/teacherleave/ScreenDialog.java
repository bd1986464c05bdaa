/*
 * Offers the status filters as a list and reports the status code of the chosen one.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Filters the leave lists by status: 99 all, 0 pending, 1 passed, 2 refused, 3 cancelled.
 */
public class ScreenDialog {
    private static final String[] NAMES = {"全部", "待审批", "已通过", "未通过", "已取消"};
    /**
     * Kept in step with NAMES: the entry at a given index is the code for the label at that index.
     */
    private static final String[] STATUS = {"99", "0", "1", "2", "3"};
    private final AlertDialog dialog;

    public interface onScreenListener {
        void onScreenDialog(String status);
    }

    public ScreenDialog(Activity activity, final onScreenListener listener) {
        dialog = new AlertDialog.Builder(activity).setTitle("筛选").setItems(NAMES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // which is the tapped row's index, valid for both arrays.
                listener.onScreenDialog(STATUS[which]);
            }
        }).create();
    }

    public void show() {
        dialog.show();
    }
}
