package garneRio.EduYunClient.plugin.plugin_notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Picks who in the chosen classes receives a notice or activity (parents, teachers) and which of
 * the user's groups (21,103) it also goes to; in and out as a PublishSelectGroupIntent in "IntentData".
 */
public class PublishSelectGroupActivity extends BaseTitleActivity {
    public static class PublishSelectGroupIntent implements Serializable {
        public HashSet<Integer> groupIds = new HashSet<>();
        public String showText = "";
        public boolean selectGenearch = true;
        public boolean selectTeacher = true;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PublishSelectGroupIntent))
                return false;
            PublishSelectGroupIntent other = (PublishSelectGroupIntent) o;
            return groupIds.equals(other.groupIds) && selectGenearch == other.selectGenearch
                    && selectTeacher == other.selectTeacher;
        }

        @Override
        public int hashCode() {
            return groupIds.hashCode() * 4 + (selectGenearch ? 2 : 0) + (selectTeacher ? 1 : 0);
        }
    }

    private final List<Integer> ids = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView list;
    private CheckBox genearch, teacher;
    private PublishSelectGroupIntent data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_select);
        data = (PublishSelectGroupIntent) getIntent().getSerializableExtra("IntentData");
        if (data == null)
            data = new PublishSelectGroupIntent();
        setTitleMiddle(getIntent().getBooleanExtra("isActivities", false) ? "活动对象" : "通知对象");
        genearch = findViewById(R.id.notice_select_genearch);
        teacher = findViewById(R.id.notice_select_teacher);
        findViewById(R.id.notice_select_roles).setVisibility(View.VISIBLE);
        genearch.setChecked(data.selectGenearch);
        teacher.setChecked(data.selectTeacher);
        list = findViewById(R.id.notice_select_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names);
        list.setAdapter(adapter);
        try {
            showLoad();
            mHostInterface.startTcp(this, 21, 103, new JSONObject().put("uid", BaseData.getInstance(this).uid).toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        return;
                    }
                    try {
                        JSONArray groups = new JSONObject(result.getContent()).getJSONArray("groups");
                        for (int i = 0; i < groups.length(); i++) {
                            ids.add(groups.getJSONObject(i).getInt("class_id"));
                            names.add(groups.getJSONObject(i).optString("class_remark"));
                        }
                        adapter.notifyDataSetChanged();
                        for (int i = 0; i < ids.size(); i++)
                            list.setItemChecked(i, data.groupIds.contains(ids.get(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleRight("确定");
    }

    @Override
    public void onClickRight() {
        PublishSelectGroupIntent out = new PublishSelectGroupIntent();
        out.selectGenearch = genearch.isChecked();
        out.selectTeacher = teacher.isChecked();
        StringBuilder text = new StringBuilder();
        if (out.selectGenearch)
            text.append(genearch.getText());
        if (out.selectTeacher)
            text.append(text.length() > 0 ? "、" : "").append(teacher.getText());
        for (int i = 0; i < ids.size(); i++)
            if (list.isItemChecked(i)) {
                out.groupIds.add(ids.get(i));
                text.append(text.length() > 0 ? "、" : "").append(names.get(i));
            }
        out.showText = text.toString();
        setResult(RESULT_OK, new Intent().putExtra("IntentData", out));
        finish();
    }
}
