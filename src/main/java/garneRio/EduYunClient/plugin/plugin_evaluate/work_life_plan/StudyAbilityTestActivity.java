/*
 * Fetches one study ability report with request 29/240, sending the id from the intent extra as
 * report_id, and fills the report layout from the JSON answer. onCreate starts the request; the
 * listener shows the server's message on failure or a parse-error message, and otherwise hands the
 * parsed object to show, which writes the total, the summary and one text row per dimension.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * The study ability report (extra "IntentData": the report id, 29/240): the total and the score
 * of each ability.
 */
public class StudyAbilityTestActivity extends BaseTitleActivity {

    @Override
    public void initTitle() {
        setTitleMiddle("学习能力评估报告");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_ability_report);
        try {
            // A missing extra gives report id 0, which is still sent.
            String json = new JSONObject().put("report_id", getIntent().getIntExtra(INTENT_DATA, 0)).toString();
            mHostInterface.startTcp(this, 29, 240, json, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        return;
                    }
                    try {
                        show(new JSONObject(result.getContent()));
                    } catch (Exception e) {
                        showMessage("数据解析异常");
                    }
                }
            });
        } catch (Exception e) {
            // Only the JSONObject.put above can throw here; the request is then not sent and the
            // page stays empty.
            e.printStackTrace();
        }
    }

    private void show(JSONObject report) {
        ((TextView) findViewById(R.id.report_score)).setText(String.format(Locale.getDefault(), "总分 %d", report.optInt("score")));
        ((TextView) findViewById(R.id.report_summary)).setText(report.optString("summary"));
        LinearLayout list = findViewById(R.id.report_dimensions);
        // Clearing first keeps rows from piling up if show runs again.
        list.removeAllViews();
        JSONArray a = report.optJSONArray("dimensions");
        // A missing dimensions array adds no rows; each row reads as the name, two spaces and the
        // score, with optInt giving 0 for a missing score.
        for (int i = 0; a != null && i < a.length(); i++) {
            TextView tv = new TextView(this);
            tv.setText(String.format(Locale.getDefault(), "%s  %d", a.optJSONObject(i).optString("name"), a.optJSONObject(i).optInt("score")));
            tv.setPadding(20, 10, 20, 10);
            list.addView(tv);
        }
    }
}
