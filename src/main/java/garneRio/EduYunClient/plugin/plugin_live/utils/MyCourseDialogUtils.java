/*
 * Builds confirm/cancel dialogs around one shared layout, live_mycourse_dialog_layout, which shows
 * a message. Two methods use AlertDialog.Builder with built-in buttons: Cancel just dismisses, and
 * the positive button runs the caller's listener. The titled variant instead replaces the dialog
 * window's content with that layout and wires the layout's own buttons.
 */
package garneRio.EduYunClient.plugin.plugin_live.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;

public class MyCourseDialogUtils {
    /**
     * 确定dialog选择框
     */
    public static void initDialog(Activity activity, String message, DialogInterface.OnClickListener positiveClick) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with a null parent because the builder attaches the view itself as the dialog
        // body.
        View layout = inflater.inflate(R.layout.live_mycourse_dialog_layout,
                null); //获取自定义布局


        TextView mycourse_dialog_text = (TextView) layout.findViewById(R.id.live_mycourse_dialog_text);

        mycourse_dialog_text.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setView(layout);
        // Built-in dialog buttons dismiss the dialog after their listener runs, so positiveClick
        // does not need to dismiss it.
        builder.setPositiveButton("确定", positiveClick);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        // show() builds and displays a dialog from the builder's current settings.
        builder.show();
    }

    public static void initTitleDialog(Activity activity, String title, String message, View.OnClickListener positiveClick) {
        AlertDialog builder = new AlertDialog.Builder(activity).create();
        // The dialog is shown before its window content is replaced, and setContentView has to
        // come before the findViewById calls, because they search the new layout.
        builder.show();
        builder.getWindow().setContentView(R.layout.live_mycourse_dialog_layout);
        TextView m_dialog_text = (TextView) builder.findViewById(R.id.live_mycourse_dialog_text);
        TextView dialogTitle = (TextView) builder.findViewById(R.id.live_mycourse_dialog_title);
        dialogTitle.setText(title);
        m_dialog_text.setText(message);
        // These are plain view listeners on buttons inside the layout, not dialog buttons, so
        // tapping the positive one does not close the dialog; only the negative one dismisses it.
        builder.getWindow().findViewById(R.id.EduCenter_Dialog_NegativeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.getWindow().findViewById(R.id.EduCenter_Dialog_PositiveBtn).setOnClickListener(positiveClick);
    }


    /**
     * 确定dialog选择框
     */
    public static void initPositiveDialog(Activity activity, String positiveText, String message, DialogInterface.OnClickListener positiveClick) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.live_mycourse_dialog_layout,
                null); //获取自定义布局


        TextView mycourse_dialog_text = (TextView) layout.findViewById(R.id.live_mycourse_dialog_text);

        mycourse_dialog_text.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setView(layout);
        // Same as initDialog, except that the caller supplies the positive button's label.
        builder.setPositiveButton(positiveText, positiveClick);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }
}
