package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;

/**
 * 日期选择的表单: a row showing the chosen value; a tap asks the screen for the picker. The
 * other picker rows (date and time, option wheel, days, people) differ only in what they ask and
 * show.
 */
public class OAFormHolder3 extends OAFormHolder implements View.OnClickListener {
    public TextView ctl_type_3_value;

    public OAFormHolder3(View itemView, int formType, OAFormAdapter oaFormAdapter) {
        super(itemView, formType, oaFormAdapter);
        ctl_type_3_value = itemView.findViewById(R.id.ctl_type_3_value);
        itemView.setOnClickListener(this);
    }

    @Override
    public void updateForm(OAForm form) {
        super.updateForm(form);
        updateFormData();
    }

    @Override
    public void updateFormData() {
        if (mForm != null)
            ctl_type_3_value.setText(getShowText());
    }

    public String getShowText() {
        return mForm.value;
    }

    @Override
    public void onClick(View v) {
        if (mForm != null && getAdapterPosition() >= 0)
            select(mForm, getAdapterPosition());
    }

    public void select(OAForm form, int position) {
        mOAFormAdapter.onOAFormSelectDate(form, position, false);
    }
}
