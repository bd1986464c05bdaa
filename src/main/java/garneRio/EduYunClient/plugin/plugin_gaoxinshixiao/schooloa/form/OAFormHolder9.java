/*
 * Supplies the text an attachment field displays and hands its taps to the adapter to pick a file.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.text.TextUtils;
import android.view.View;

import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;

/**
 * 附件的表单: shows the chosen file's name; a tap asks the screen for a file.
 */
public class OAFormHolder9 extends OAFormHolder3 {
    public OAFormHolder9(View itemView, int formType, OAFormAdapter oaFormAdapter) {
        super(itemView, formType, oaFormAdapter);
    }

    @Override
    public String getShowText() {
        if (TextUtils.isEmpty(mForm.value))
            return "";
        // Keeps only what follows the last '/', so "/a/b/c.pdf" shows "c.pdf"; a value with no '/'
        // gives lastIndexOf -1, start 0, and is shown whole.
        return mForm.value.substring(mForm.value.lastIndexOf('/') + 1);
    }

    @Override
    public void select(OAForm form, int position) {
        mOAFormAdapter.onOAFormSelectFujian(form, position);
    }
}
