package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import java.io.Serializable;

/** A class to be appraised, as the grade/class popup lists it. */
public class ClassAppraiseBean implements Serializable {
    public int class_id;
    public String class_name;
}
