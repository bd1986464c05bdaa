/*
 * Base row holder for one OA form field: it keeps the bound OAForm, the owning adapter and its
 * activity in public fields for subclasses, and fills the shared required-mark and label views
 * when a layout has them.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;

public class OAFormHolder extends RecyclerView.ViewHolder {
    public final static int FORM_PICTURE_MAX_SIZE = 9;
    public final static int FORM_PICTURE_SPAN_COUNT = 3;
    public Activity mActivity;
    public OAForm mForm;
    public int mFormType;
    public OAFormAdapter mOAFormAdapter;
    public TextView ctl_type_all_formlabel_flag;
    public TextView ctl_type_all_formlabel;

    public OAFormHolder(View itemView, int formType, OAFormAdapter oaFormAdapter) {
        super(itemView);
        this.mFormType = formType;
        this.mOAFormAdapter = oaFormAdapter;
        this.mActivity = oaFormAdapter.getActivity();
        ctl_type_all_formlabel_flag = itemView.findViewById(R.id.ctl_type_all_formlabel_flag);
        ctl_type_all_formlabel = itemView.findViewById(R.id.ctl_type_all_formlabel);
    }

    /**
     * 改变显示的通用内容
     */
    public void updateForm(OAForm form) {
        this.mForm = form;
        // Both label views are optional, and layouts without those ids leave them null. The mark
        // shows for any non-zero is_ness, and a name of Date is displayed as Date：.
        if (ctl_type_all_formlabel_flag != null) {
            ctl_type_all_formlabel_flag.setVisibility(form.is_ness == 0 ? View.GONE : View.VISIBLE);
        }
        if (ctl_type_all_formlabel != null) {
            ctl_type_all_formlabel.setText(String.format("%s：", form.name));
        }
    }

    /**
     * Empty hooks for subclasses; the adapter calls updateFormData on payload binds.
     */
    public void updateFormData() {

    }

    public void stopFormData() {

    }
}
