package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A grade with its classes, as the grade/class popup lists it. */
public class GradeAppraiseBean implements Serializable {
    public int grade_id;
    public String grade_name;
    public List<ClassAppraiseBean> class_list = new ArrayList<>();
}
