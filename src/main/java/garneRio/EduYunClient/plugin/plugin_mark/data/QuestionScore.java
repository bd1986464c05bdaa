package garneRio.EduYunClient.plugin.plugin_mark.data;

/**
 * One row of the score panel; score is empty while the row is not scored.
 */
public class QuestionScore {
    public String num;
    public String score;
    public String max_score;
}
