package garneRio.EduYunClient.topic;

import org.json.JSONObject;

/**
 * A topic as the growth lists send it ("topics": {topic_id, topic_name}); shown as "#name#".
 * Two beans of the same id are the same topic.
 */
public class TopicBeanImpl implements TopicBean {
    private final long topicId;
    private final String name;

    public TopicBeanImpl(JSONObject json) {
        topicId = json == null ? 0 : json.optLong("topic_id");
        name = json == null || json.isNull("topic_name") ? "" : json.optString("topic_name");
    }

    @Override
    public String getShowText() {
        return "#" + name + "#";
    }

    @Override
    public long getTopicId() {
        return topicId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TopicBeanImpl && ((TopicBeanImpl) o).topicId == topicId;
    }

    @Override
    public int hashCode() {
        return (int) (topicId ^ (topicId >>> 32));
    }
}
