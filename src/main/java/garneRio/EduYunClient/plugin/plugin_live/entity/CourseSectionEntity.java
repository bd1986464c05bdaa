/*
 * Holds one section of a course outline, copied field by field from a JSON object. The outline and
 * special-course screens read its name, begin time, live id and status to build their rows.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;
import org.json.JSONObject;

/**
 * 课程大纲的一节：live_status 0 未开始、1 直播中、2 已结束
 */
public class CourseSectionEntity implements Serializable {
    public int section_id;
    public int live_id;
    public String name;
    public String begintime;
    public String endtime;
    public int live_status;

    public CourseSectionEntity() {
    }

    /**
     * optInt and optString do not throw on a missing key: they give 0 or an empty string, so a
     * partial object still yields an entity.
     */
    public CourseSectionEntity(JSONObject o) {
        section_id = o.optInt("section_id");
        live_id = o.optInt("live_id");
        name = o.optString("name");
        begintime = o.optString("begintime");
        endtime = o.optString("endtime");
        live_status = o.optInt("live_status");
    }
}
