package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A college's admission score lines, one row per year and subject type. */
public class PointLineResult implements Serializable {
    public List<PointLine> list = new ArrayList<>();

    public static class PointLine implements Serializable {
        public String year;
        public String avg_point;
        public String avg_position;
        public String type;
        public String level;
    }
}
