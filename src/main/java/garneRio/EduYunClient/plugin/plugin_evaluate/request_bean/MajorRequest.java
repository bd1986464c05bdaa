package garneRio.EduYunClient.plugin.plugin_evaluate.request_bean;

import java.io.Serializable;

/** A college's major to show (CollegeEajorDatailActivity's "REQUEST_DATA"). */
public class MajorRequest implements Serializable {
    public String major_name;
    public int major_p_id, major_s_id, major_id;
}
