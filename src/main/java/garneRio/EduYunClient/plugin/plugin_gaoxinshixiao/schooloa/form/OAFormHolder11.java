package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.view.View;

import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.OASelectSDEnumUtils;

/**
 * 选择班级的表单: shows the chosen names; the choice is kept by its OASelectSDEnumUtils.
 */
public class OAFormHolder11 extends OAFormHolder3 {
    private OASelectSDEnumUtils mSelectUtils;

    public OAFormHolder11(View itemView, int formType, OAFormAdapter oaFormAdapter) {
        super(itemView, formType, oaFormAdapter);
    }

    @Override
    public void updateForm(OAForm form) {
        mSelectUtils = new OASelectSDEnumUtils(form);
        super.updateForm(form);
    }

    @Override
    public String getShowText() {
        return mSelectUtils.getShowText();
    }

    @Override
    public void select(OAForm form, int position) {
        mOAFormAdapter.onOAFormSelectClass(form, position, mSelectUtils);
    }
}
