/*
 * Shows a teacher-choice row whose text and chosen items live in an OASelectSDEnumUtils rebuilt
 * from the form at each bind. A tap hands the form, its row and that helper to the adapter.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.view.View;

import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.OASelectSDEnumUtils;

/**
 * 选择教师的表单: shows the chosen names; the choice is kept by its OASelectSDEnumUtils.
 */
public class OAFormHolder10 extends OAFormHolder3 {
    protected OASelectSDEnumUtils mSelectUtils;

    public OAFormHolder10(View itemView, int formType, OAFormAdapter oaFormAdapter) {
        super(itemView, formType, oaFormAdapter);
    }

    @Override
    public void updateForm(OAForm form) {
        // The helper must exist before super.updateForm, because that ends in updateFormData,
        // which calls getShowText here.
        mSelectUtils = new OASelectSDEnumUtils(form);
        super.updateForm(form);
    }

    @Override
    public String getShowText() {
        return mSelectUtils.getShowText();
    }

    @Override
    public void select(OAForm form, int position) {
        mOAFormAdapter.onOAFormSelectTeacher(form, position, mSelectUtils);
    }
}
