package garneRio.EduYunClient.support.db.dbdata.schooldata;

import android.text.TextUtils;

/**
 * 学校通讯录：班级
 */
public class t_class {
    public int class_id;
    public int grade_id;
    public int school_id;
    public String class_name;//年级加班级名，如“一年级1班”
    public String class_name_single;//班级名，如“1班”
    public String class_remark;

    public String getClassName() {
        if (!TextUtils.isEmpty(class_name))
            return class_name;
        return TextUtils.isEmpty(class_remark) ? String.valueOf(class_id) : class_remark;
    }
}
