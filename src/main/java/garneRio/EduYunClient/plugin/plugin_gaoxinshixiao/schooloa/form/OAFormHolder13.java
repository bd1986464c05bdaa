/*
 * A date row like OAFormHolder3 whose tap asks the adapter for the date picker with true as the
 * last argument, where the plain date row passes false.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.view.View;

import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;

/**
 * 多日期选择的表单
 */
public class OAFormHolder13 extends OAFormHolder3 {
    public OAFormHolder13(View itemView, int formType, OAFormAdapter oaFormAdapter) {
        super(itemView, formType, oaFormAdapter);
    }

    @Override
    public void select(OAForm form, int position) {
        mOAFormAdapter.onOAFormSelectDate(form, position, true);
    }
}
