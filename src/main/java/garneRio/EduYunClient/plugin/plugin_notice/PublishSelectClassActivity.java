/*
 * Shows a multiple-choice list filled from a TCP answer and returns the ticked entries. onCreate
 * sets up the list, then calls startLoad, the hook PublishSelectGroupActivity overrides to send
 * its own request; both go through load, which appends to the shared ids and names lists and ticks
 * the rows whose id is in the incoming set. ids and names stay in the same order as the list rows,
 * and onClickRight reads the ticks by that index.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Picks the classes a notice, homework or activity goes to, from those the user may publish to
 * (21,102). Takes and returns the class ids as a HashSet in "IntentData"; returns their names in "name".
 */
public class PublishSelectClassActivity extends BaseTitleActivity {
    /**
     * Ids of the rows, index-aligned with names and with the ListView positions; protected so the
     * subclass reads them too.
     */
    protected final List<Integer> ids = new ArrayList<>();
    protected final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    protected ListView list;
    private HashSet<Integer> selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_select);
        list = findViewById(R.id.notice_select_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names);
        list.setAdapter(adapter);
        try {
            startLoad();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes what comes in and asks for the list; PublishSelectGroupActivity asks for the groups.
     */
    protected void startLoad() throws JSONException {
        // Unchecked cast: the caller must put a HashSet<Integer> under IntentData; null is allowed
        // and ticks nothing.
        selected = (HashSet<Integer>) getIntent().getSerializableExtra("IntentData");
        IdentityBean identity = BaseData.getInstance(this).getIdentity();
        JSONObject json = new JSONObject().put("uid", identity.uid).put("school_id", identity.school_id)
                .put("user_type", identity.user_type);
        // Classes come back in the classes array, each named by class_name.
        load(102, json, "classes", "class_name", selected);
    }

    /**
     * Sends (21, command2) and lists the answer's array under arrayKey by class_id and nameKey,
     * those in checked ticked.
     */
    protected void load(int command2, JSONObject json, final String arrayKey, final String nameKey, final Set<Integer> checked) {
        showLoad();
        mHostInterface.startTcp(this, 21, command2, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                if (!result.isSuccessed()) {
                    showMessage(result.getContent());
                    return;
                }
                try {
                    // A missing arrayKey, or a row without class_id, throws and ends the loop;
                    // rows already added stay in the lists, but the adapter is not notified.
                    JSONArray array = new JSONObject(result.getContent()).getJSONArray(arrayKey);
                    for (int i = 0; i < array.length(); i++) {
                        ids.add(array.getJSONObject(i).getInt("class_id"));
                        names.add(array.getJSONObject(i).optString(nameKey));
                    }
                    adapter.notifyDataSetChanged();
                    // Ticks are set after notifyDataSetChanged so every row position exists; a row
                    // is ticked only if its id was in the incoming set.
                    for (int i = 0; i < ids.size(); i++)
                        list.setItemChecked(i, checked != null && checked.contains(ids.get(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initTitle() {
        setTitleMiddle("选择班级");
        setDefaultBack();
        setTitleRight("确定");
    }

    @Override
    public void onClickRight() {
        // Builds a fresh set from the current ticks, so ids unticked here drop out of the returned
        // selection.
        HashSet<Integer> classIds = new HashSet<>();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < ids.size(); i++)
            if (list.isItemChecked(i)) {
                classIds.add(ids.get(i));
                // Names are joined in list order with 、: ticking 一班 and 三班 gives 一班、三班; ticking
                // none returns an empty set and an empty name.
                text.append(text.length() > 0 ? "、" : "").append(names.get(i));
            }
        Intent data = new Intent();
        data.putExtra("IntentData", classIds);
        data.putExtra("name", text.toString());
        setResult(RESULT_OK, data);
        finish();
    }
}
