package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One question of an aptitude test (29/1) and the option chosen ('a'-'d', 0 when none).
 */
public class TestDetailBean implements Serializable {
    public int num;
    public String content, A, B, C, D;
    public char answer;

    public TestDetailBean(JSONObject o) {
        num = o.optInt("num");
        content = o.optString("content");
        A = o.optString("A");
        B = o.optString("B");
        C = o.optString("C");
        D = o.optString("D");
    }
}
