/*
 * Lets the user choose the school's classes, loaded by sub-command 235. The ids chosen before are
 * marked as checked before the request goes out, so showItems can check their rows once the list
 * arrives.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.selectutils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_switchclass.bean.SDEnum;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

/**
 * Picks classes of the school: "IntentData" the ids chosen before, "SELECT_TYPE" 0 one class,
 * 1 several.
 */
public class SchoolOASelectClassActivity extends OASelectListActivity {

    @Override
    public void initTitle() {
        super.initTitle();
        setTitleMiddle("选择班级");
    }

    @Override
    protected boolean isMulti() {
        // A missing extra counts as 0, so the default is a single choice.
        return getIntent().getIntExtra("SELECT_TYPE", 0) != 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void load() {
        // The ids must be sent as a HashSet<Long>; that is what OASelectSDEnumUtils.getSelectIds
        // returns, and its null for "none chosen" just leaves nothing checked.
        HashSet<Long> before = (HashSet<Long>) getIntent().getSerializableExtra("IntentData");
        if (before != null)
            checked.addAll(before);
        showLoad();
        OASelectRequest.load(this, 235, new OnResultListener<JSONArray>() {
            @Override
            public void onResult(JSONArray array, String message) {
                dismissLoad();
                if (array == null) {
                    showMessage(message);
                    return;
                }
                List<SDEnum> list = new ArrayList<>();
                List<String> texts = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // Each element becomes an SDEnum built from its JSON object, and its name is
                    // the row text.
                    SDEnum e = new SDEnum(array.optJSONObject(i));
                    list.add(e);
                    texts.add(e.name);
                }
                showItems(list, texts);
            }
        });
    }
}
