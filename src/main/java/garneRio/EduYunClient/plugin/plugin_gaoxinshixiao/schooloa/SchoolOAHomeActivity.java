/*
 * Builds a single list from two sets the server supplies: application types first, then fillable
 * forms. A tap opens the screen that matches the row. Both sets come from one TCP request 4/193
 * sent with uid, school id and user type. They are parsed with Gson and shown as plain text rows.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAFormList;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OATypeList;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Office OA home (module 40): the application lists (mine, to approve, approved) and the forms
 * to fill in, both from 4/193. A list opens SchoolOAApplyListActivity with "type"; a form opens
 * the request screen with the OAFormList under "IntentData".
 */
public class SchoolOAHomeActivity extends BaseTitleActivity {
    /**
     * The types and forms lists are reloaded together with rows, so rows stays in step with them.
     */
    private final List<OATypeList> types = new ArrayList<>();
    private final List<OAFormList> forms = new ArrayList<>();
    /**
     * Display texts: every type first, then every form. A row position therefore indexes types
     * directly, or indexes forms after subtracting types.size().
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_oa_home);
        ListView lv = (ListView) findViewById(R.id.lv_school_oa_home);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With 3 types and 2 forms, positions 0 to 2 open an application list, and
                // positions 3 and 4 open forms 0 and 1.
                if (position < types.size()) {
                    startActivity(new Intent(SchoolOAHomeActivity.this, SchoolOAApplyListActivity.class).putExtra("type", types.get(position)));
                    return;
                }
                Intent to = new Intent(SchoolOAHomeActivity.this, SchoolOARequestActivity.class)
                        .putExtra("IntentData", forms.get(position - types.size()));
                // resolveActivity checks whether the request screen can be started. When nothing
                // resolves, a message is shown instead of calling startActivity.
                if (to.resolveActivity(getPackageManager()) == null)
                    showMessage("暂不能填写表单");
                else
                    startActivity(to);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rebuilds the lists each time the user comes back from a screen
        // opened here.
        load();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("办公管理");
    }

    private void load() {
        IdentityBean identity = BaseData.getInstance(this).getIdentity();
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(this).uid).put("school_id", identity.school_id).put("user_type", identity.user_type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HostImpl.getHostInterface(this).startTcp(this, 4, 193, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    showMessage(result.getContent());
                    return;
                }
                try {
                    JSONObject jo = new JSONObject(result.getContent());
                    Gson gson = new Gson();
                    // optJSONArray returns null for a missing key, and toString on that throws.
                    // The catch then shows the data-error message and leaves the previous lists as
                    // they were.
                    List<OATypeList> t = gson.fromJson(jo.optJSONArray("types").toString(), new TypeToken<List<OATypeList>>() {}.getType());
                    List<OAFormList> f = gson.fromJson(jo.optJSONArray("forms").toString(), new TypeToken<List<OAFormList>>() {}.getType());
                    // Clearing happens only after both parses succeed, so a bad reply never leaves
                    // the screen half-filled.
                    types.clear();
                    types.addAll(t);
                    forms.clear();
                    forms.addAll(f);
                    rows.clear();
                    for (OATypeList type : types)
                        rows.add(type.type_name);
                    // Form rows get a prefix so they read differently from type rows.
                    for (OAFormList form : forms)
                        rows.add("填写：" + form.form_name);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    showMessage("数据错误");
                }
            }
        });
    }
}
