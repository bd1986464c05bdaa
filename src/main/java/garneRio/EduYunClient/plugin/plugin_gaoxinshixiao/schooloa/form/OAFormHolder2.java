/*
 * The multi-line text field, with OAFormHolder1's two-way binding on R.id.ctl_type_2_edit instead
 * of the single-line box.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.view.View;

import garneRio.EduYunClient.R;

/**
 * 文本输入的表单（多行）
 */
public class OAFormHolder2 extends OAFormHolder1 {
    public OAFormHolder2(View itemView, int formType, OAFormAdapter oaFormAdapter) {
        super(itemView, formType, oaFormAdapter);
    }

    @Override
    public int getEditId() {
        return R.id.ctl_type_2_edit;
    }
}
