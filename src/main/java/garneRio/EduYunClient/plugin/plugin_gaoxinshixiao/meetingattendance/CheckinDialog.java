/*
 * Dialog that lets the user pick one of three filter values, shown as three check boxes that
 * behave like radio buttons: 99 checks all three boxes, 0 checks only cb_no, and 1 checks only
 * cb_yes. The constructor stores the starting value and the listener. onCreate sizes the window,
 * mirrors the value onto the boxes and installs click handlers that rewrite both the boxes and the
 * field. Confirm hands the current value to the listener and closes; cancel only closes.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import garneRio.EduYunClient.R;

public class CheckinDialog extends Dialog {
    private CheckBox cb_all;
    private CheckBox cb_no;
    private CheckBox cb_yes;
    /**
     * Changes on every box click, not only on confirm, so a choice made before cancelling stays in
     * this instance if it is shown again.
     */
    private int selected;//0:未签到.1:签到,99:全部
    private onCheckinListener mListener;

    public CheckinDialog(@NonNull Context context,int selected, onCheckinListener listener) {
        super(context);
        mListener=listener;
        this.selected=selected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_type);
        // Window height wraps the content, the activity behind is dimmed, and the transparent
        // background lets the layout draw its own frame.
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(params);
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        cb_all= (CheckBox) findViewById(R.id.cb_all);
        cb_no= (CheckBox) findViewById(R.id.cb_no);
        cb_yes= (CheckBox) findViewById(R.id.cb_yes);
        // Any value other than 99, 0 or 1 leaves the boxes as the layout inflated them.
        if (selected==99){
            cb_all.setChecked(true);
            cb_no.setChecked(true);
            cb_yes.setChecked(true);
        }
        if (selected==0){
            cb_all.setChecked(false);
            cb_no.setChecked(true);
            cb_yes.setChecked(false);
        }
        if (selected==1){
            cb_all.setChecked(false);
            cb_no.setChecked(false);
            cb_yes.setChecked(true);
        }
        // A click has already toggled the box natively; each handler then sets all three boxes, so
        // clicking a box that is already checked leaves it checked rather than clearing it.
        cb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_all.setChecked(true);
                cb_no.setChecked(true);
                cb_yes.setChecked(true);
                selected=99;
            }
        });
        cb_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_all.setChecked(false);
                cb_no.setChecked(true);
                cb_yes.setChecked(false);
                selected=0;

            }
        });
        cb_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_all.setChecked(false);
                cb_no.setChecked(false);
                cb_yes.setChecked(true);
                selected=1;

            }
        });
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickConfirm();
            }
        });
    }

    /**
     * With no listener the dialog still closes, and the choice is simply dropped.
     */
    private void clickConfirm(){
        if (mListener!=null)
            mListener.onCheckinDialog(selected);
        dismiss();
    }


    public interface onCheckinListener{
        void onCheckinDialog(int selected);
    }
}
