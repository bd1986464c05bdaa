/*
 * A picker row like OAFormHolder3 whose tap asks the adapter for the option picker; it still shows
 * the form's raw value.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.view.View;

import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;

/**
 * 滚轮选择的表单
 */
public class OAFormHolder5 extends OAFormHolder3 {
    public OAFormHolder5(View itemView, int formType, OAFormAdapter oaFormAdapter) {
        super(itemView, formType, oaFormAdapter);
    }

    @Override
    public void select(OAForm form, int position) {
        mOAFormAdapter.onOAFormSelectParam(form, position);
    }
}
