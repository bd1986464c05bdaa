package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils;

import android.text.TextUtils;

import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;

public class SchoolOAUtils {
    /** A field that is not required is always complete; pictures (11) need one, others a value. */
    public static boolean isFormInputComplete(OAForm form) {
        if (form.is_ness == 0)
            return true;
        if (form.ctl_type == 11)
            return !form.enums.isEmpty();
        return !TextUtils.isEmpty(form.value) && !TextUtils.isEmpty(form.value.trim());
    }
}
