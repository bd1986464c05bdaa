/*
 * Lets the user choose the school's subjects, loaded by sub-command 236. Whether several may be
 * picked comes from the form passed under "IntentData"; the earlier picks come under "list" and
 * are marked as checked before the request. Each reply item is read as a SubjectBean and reduced
 * to an id and name for the list.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.selectutils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.SubjectBean;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.SDEnum;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

/**
 * Picks subjects of the school for a form field ("IntentData", whose muti_chose allows several);
 * "list" holds the ones chosen before.
 */
public class SchoolOASelectSubjectActivity extends OASelectListActivity {

    @Override
    public void initTitle() {
        super.initTitle();
        setTitleMiddle("选择学科");
    }

    @Override
    protected boolean isMulti() {
        // Read from the intent on each call; a missing form or a muti_chose of 0 means a single
        // choice.
        OAForm form = (OAForm) getIntent().getSerializableExtra("IntentData");
        return form != null && form.muti_chose != 0;
    }

    @Override
    protected void load() {
        // Each element is cast to SDEnum, so the list must hold SDEnum objects such as those from
        // getSelect(); anything else throws ClassCastException.
        ArrayList<?> before = (ArrayList<?>) getIntent().getSerializableExtra("list");
        for (int i = 0; before != null && i < before.size(); i++)
            checked.add(((SDEnum) before.get(i)).id);
        showLoad();
        OASelectRequest.load(this, 236, new OnResultListener<JSONArray>() {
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
                    // Subjects are parsed with their own bean and mapped to SDEnum, so the id and
                    // name reach showItems in the same form as classes.
                    SubjectBean subject = new SubjectBean(array.optJSONObject(i));
                    list.add(new SDEnum(subject.id, subject.name));
                    texts.add(subject.name);
                }
                showItems(list, texts);
            }
        });
    }
}
