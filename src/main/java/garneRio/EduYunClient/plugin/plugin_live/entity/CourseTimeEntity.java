package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;

/** One lesson slot of a publish day: begin and end as hour and minute. */
public class CourseTimeEntity implements Serializable {
    public int begin_hour;
    public int begin_min;
    public int end_hour;
    public int end_min;
}
