/*
 * A topic as a list shows it: its display text and numeric id.
 */
package garneRio.EduYunClient.topic;

/**
 * 成长足迹中的一个话题，列表里显示其文字
 */
public interface TopicBean {
    String getShowText();

    long getTopicId();
}
