/*
 * A picker row like OAFormHolder3 whose tap asks the adapter for the date-and-time picker; it
 * still shows the form's raw value.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.view.View;

import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;

/**
 * 时间选择的表单
 */
public class OAFormHolder4 extends OAFormHolder3 {
    public OAFormHolder4(View itemView, int formType, OAFormAdapter oaFormAdapter) {
        super(itemView, formType, oaFormAdapter);
    }

    @Override
    public void select(OAForm form, int position) {
        mOAFormAdapter.onOAFormSelectDateTime(form, position);
    }
}
