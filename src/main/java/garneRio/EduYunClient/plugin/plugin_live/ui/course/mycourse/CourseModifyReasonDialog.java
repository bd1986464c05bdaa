/*
 * A rounded AlertDialog that asks for a non-empty reason. Text given before the views exist is
 * buffered in content and applied in onCreate. Confirm trims the input and rejects it if empty;
 * otherwise it passes the text to the listener, clears the field and dismisses.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.view.RoundFrameLayout;

public class CourseModifyReasonDialog extends AlertDialog {
    private EditText mEdit;
    private String content;
    private onConfirmListener mListener;

    public CourseModifyReasonDialog(Context context, onConfirmListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_course_modify_reason_dialog);
        Resources resources = getContext().getResources();
        RoundFrameLayout layout = findViewById(R.id.dialog_layout);
        layout.setRoundRadius(resources.getDimension(R.dimen.common_dp_5));
        int ddm = resources.getDimensionPixelOffset(R.dimen.common_dp_30);
        Window window = getWindow();
        if(window != null){
            // The transparent inset background leaves a margin of common_dp_30 on the left and
            // right of the dialog.
            window.setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT),ddm,0,ddm,0));
            // AlertDialog windows can keep the soft keyboard from showing. Clearing this flag lets
            // the EditText bring it up.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        mEdit = findViewById(R.id.dialog_edit);
        MTextUtil.wipe_Emoji(mEdit);
        // Applies any text stored by setContent before the dialog was first created.
        mEdit.setText(content);
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String temp = mEdit.getText().toString().trim();
                if(TextUtils.isEmpty(temp)){
                    HostImpl.getHostInterface(getContext()).showMessage("请输入修改课时时间的原因");
                    return;
                }
                if(mListener != null){
                    mListener.onClickConfirm(temp);
                }
                // The field is emptied after a confirm, so it only shows text again if show passes
                // some.
                mEdit.setText("");
                dismiss();
            }
        });
    }

    public void setContent(String content){
        // mEdit is null until onCreate runs on the first show, so the text is kept in content
        // until then.
        if(mEdit == null){
            this.content = content;
        }else{
            mEdit.setText(content);
        }
    }

    public void show(String content) {
        // A null or empty argument leaves whatever text is already there.
        if(!TextUtils.isEmpty(content)){
            setContent(content);
        }
        super.show();
    }

    @FunctionalInterface
    public interface onConfirmListener{
        void onClickConfirm(String mReason);
    }
}
