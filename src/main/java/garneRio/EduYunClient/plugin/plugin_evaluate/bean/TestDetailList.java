package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A test in progress: its type (1 career, 2 multiple intelligence, 3 study ability), questions,
 * the current index and, once submitted, the report.
 */
public class TestDetailList implements Serializable {
    public int testType;
    public ArrayList<TestDetailBean> testDetailBeans = new ArrayList<>();
    public int answerIndex;
    public int reportId;
    public String request;

    /** [{num, answer}] in question order. */
    public JSONArray getAnswerArray() {
        JSONArray array = new JSONArray();
        for (TestDetailBean b : testDetailBeans) {
            try {
                array.put(new JSONObject().put("num", b.num).put("answer", b.answer == 0 ? "" : String.valueOf(b.answer)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }
}
