package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.view.View;

import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;

/**
 * 选择班级的表单: shows the chosen names as OAFormHolder10 does; the pick opens the class choice.
 */
public class OAFormHolder11 extends OAFormHolder10 {
    public OAFormHolder11(View itemView, int formType, OAFormAdapter oaFormAdapter) {
        super(itemView, formType, oaFormAdapter);
    }

    @Override
    public void select(OAForm form, int position) {
        mOAFormAdapter.onOAFormSelectClass(form, position, mSelectUtils);
    }
}
