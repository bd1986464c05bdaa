package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity;

import java.io.Serializable;

import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.ActivityQueryRows;

/** What the detail screen opens: the activity id, "send" or "get", and the list's publish power. */
public class SchoolActivitiesDetailsIntent implements Serializable {
    public long id;
    public String message_type_name = "get";
    public int has_publish_power;

    public SchoolActivitiesDetailsIntent() {
    }

    public SchoolActivitiesDetailsIntent(ActivityQueryRows row) {
        id = row.id;
        message_type_name = row.message_type_name;
        has_publish_power = row.has_publish_power;
    }
}
