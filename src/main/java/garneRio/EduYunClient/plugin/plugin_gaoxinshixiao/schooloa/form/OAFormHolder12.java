package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.view.View;

import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;

/**
 * 选择学科的表单: shows the chosen names as OAFormHolder10 does; the pick opens the subject choice.
 */
public class OAFormHolder12 extends OAFormHolder10 {
    public OAFormHolder12(View itemView, int formType, OAFormAdapter oaFormAdapter) {
        super(itemView, formType, oaFormAdapter);
    }

    @Override
    public void select(OAForm form, int position) {
        mOAFormAdapter.onOAFormSelectSubject(form, position, mSelectUtils);
    }
}
