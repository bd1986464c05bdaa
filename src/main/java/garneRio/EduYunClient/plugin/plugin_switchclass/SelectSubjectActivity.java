/*
 * Lists the school's subjects for a single choice and returns the tapped one. The intent data read
 * in initTitle supplies the title and, later, the subject to mark. onCreate requests the subject
 * list for the user's school and adds each subject to both subjects and the adapter, so positions
 * match. It checks the subject whose id equals study_id. Tapping a row returns that position's
 * SDEnum with RESULT_OK and closes.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectSubjectIntentData;
import garneRio.EduYunClient.plugin.plugin_switchclass.utils.SwitchClassRequestUtils;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Picks a subject of the school (21/245); returns its SDEnum as "IntentData".
 */
public class SelectSubjectActivity extends BaseTitleActivity {
    /**
     * Runs parallel to the adapter: index i here is row i, which the click handler relies on.
     */
    final List<SDEnum> subjects = new ArrayList<>();
    private SelectSubjectIntentData data;

    @Override
    public void initTitle() {
        data = (SelectSubjectIntentData) getIntent().getSerializableExtra(INTENT_DATA);
        setTitleMiddle(data == null || data.mTitle == null ? "选择科目" : data.mTitle);
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_class_select);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        final ListView list = findViewById(R.id.select_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra(INTENT_DATA, subjects.get(position)));
                finish();
            }
        });
        try {
            JSONObject json = new JSONObject().put("school_id", BaseData.getInstance(this).getIdentity().school_id);
            SwitchClassRequestUtils.fetch(this, 245, json, new OnNetRequestListener<JSONObject>() {
                @Override
                public void onRequest(JSONObject o, String message) {
                    // A null result means failure. Its message is shown and the list stays empty.
                    if (o == null) {
                        showMessage(message);
                        return;
                    }
                    JSONArray a = o.optJSONArray("list");
                    // A missing list array gives no rows instead of an error.
                    for (int i = 0; a != null && i < a.length(); i++) {
                        SDEnum subject = new SDEnum(a.optJSONObject(i));
                        subjects.add(subject);
                        adapter.add(subject.name);
                        // Marks the subject already chosen. Without intent data, nothing is
                        // checked.
                        if (data != null && subject.id == data.study_id) list.setItemChecked(i, true);
                    }
                }
            });
        } catch (Exception e) {
            // Only building the JSON can throw here. In that case no request is sent and the list
            // stays empty.
            e.printStackTrace();
        }
    }
}
