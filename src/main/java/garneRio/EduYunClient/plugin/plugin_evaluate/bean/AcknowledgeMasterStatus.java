/*
 * Builds a subject's mastery summary from a reply object: subject name, question count, then one
 * Knowledge per element of the list array, in reply order.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A subject's knowledge points with how well each is mastered (29/SUB_ACKNOWLEDGE_MASTER_STATUS).
 */
public class AcknowledgeMasterStatus {
    public String subject_name;
    public int question_num;
    public List<Knowledge> list = new ArrayList<>();

    public static class Knowledge {
        public String knowledge_name;
        public int knowledge_question_num;
        public String master_level;
    }

    public AcknowledgeMasterStatus(JSONObject o) {
        subject_name = o.optString("subject_name");
        question_num = o.optInt("question_num");
        JSONArray a = o.optJSONArray("list");
        // A missing list array leaves list empty instead of failing.
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject k = a.optJSONObject(i);
            Knowledge knowledge = new Knowledge();
            knowledge.knowledge_name = k.optString("knowledge_name");
            knowledge.knowledge_question_num = k.optInt("knowledge_question_num");
            // master_level is kept as the reply's text, with no mapping to numbers.
            knowledge.master_level = k.optString("master_level");
            list.add(knowledge);
        }
    }
}
