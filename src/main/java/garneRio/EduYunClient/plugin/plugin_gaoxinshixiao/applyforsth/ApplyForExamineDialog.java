/*
 * Reviews one item request: the user picks pass or refuse in a radio group and may add a reason.
 * showExamine stores the bean and resets the form; confirm checks the form and hands the id, opt
 * and trimmed reason to the listener. The dialog does not close itself on confirm; only the cancel
 * button or the caller dismisses it.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.ApplyForItemBean;
import garneRio.EduYunClient.ui.base.BaseDialog;

/** Reviews one item request: agree (1) or refuse (2, which needs a reason). */
public class ApplyForExamineDialog extends BaseDialog {
    public interface onExamineApplyForSthListener {
        void onExamineApplyForSth(Context context, int id, int opt, String reason);
    }

    private final onExamineApplyForSthListener mListener;
    private ApplyForItemBean mBean;
    private RadioGroup mOpinion;
    private EditText mReason;
    private TextView mTitle;

    public ApplyForExamineDialog(Activity activity, onExamineApplyForSthListener listener) {
        super(activity);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_apply_for_examine);
        mTitle = findViewById(R.id.apply_examine_title);
        mOpinion = findViewById(R.id.apply_examine_opinion);
        mReason = findViewById(R.id.apply_examine_reason);
        findViewById(R.id.apply_examine_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.apply_examine_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    public void showExamine(ApplyForItemBean bean) {
        mBean = bean;
        // show comes first because the Dialog's onCreate, which looks up mTitle, mOpinion and
        // mReason, runs on the first show; touching them earlier would find them null.
        show();
        mTitle.setText("审核：" + bean.item_name);
        mOpinion.clearCheck();
        mReason.setText("");
    }

    private void confirm() {
        // -1 is the RadioGroup value for no selection.
        int checked = mOpinion.getCheckedRadioButtonId();
        String reason = mReason.getText().toString().trim();
        if (checked == -1) {
            Toast.makeText(getContext(), "请选择审核意见", Toast.LENGTH_SHORT).show();
        } else if (checked == R.id.apply_examine_refuse && TextUtils.isEmpty(reason)) {
            Toast.makeText(getContext(), "请填写拒绝理由", Toast.LENGTH_SHORT).show();
        } else {
            // opt is 1 only for the pass button; any other checked id maps to 2. The reason is
            // sent trimmed and may be empty for a pass.
            mListener.onExamineApplyForSth(getContext(), mBean.id, checked == R.id.apply_examine_pass ? 1 : 2, reason);
        }
    }
}
