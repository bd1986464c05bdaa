/*
 * Binds a single-line text field to its EditText in both directions. Binding copies the form's
 * value into the box, and each later edit writes the text back into the same OAForm object.
 * mBinding is raised around the setText call, so the watcher ignores text set by the code.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;

/**
 * 文本输入的表单（单行）; what is typed goes straight into the form's value.
 */
public class OAFormHolder1 extends OAFormHolder implements TextWatcher {
    public EditText ctl_type_edit;
    private boolean mBinding;

    public OAFormHolder1(View itemView, int formType, OAFormAdapter oaFormAdapter) {
        super(itemView, formType, oaFormAdapter);
        // getEditId is called here, before a subclass's own fields are set, so overrides must not
        // depend on them.
        ctl_type_edit = itemView.findViewById(getEditId());
        ctl_type_edit.addTextChangedListener(this);
    }

    public int getEditId() {
        return R.id.ctl_type_1_edit;
    }

    @Override
    public void updateForm(OAForm form) {
        super.updateForm(form);
        updateFormData();
    }

    @Override
    public void updateFormData() {
        if (mForm == null)
            return;
        // setText fires afterTextChanged; the flag makes that call skip the write-back.
        mBinding = true;
        ctl_type_edit.setText(mForm.value);
        mBinding = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is stored exactly as typed, untrimmed.
        if (!mBinding && mForm != null)
            mForm.value = s.toString();
    }
}
