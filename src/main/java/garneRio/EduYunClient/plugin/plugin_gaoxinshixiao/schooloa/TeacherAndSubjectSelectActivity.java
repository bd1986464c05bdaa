/*
 * Fills the shared select list with the school's teachers. load adds the ids passed as
 * "selectList" to the inherited checked collection, shows the search box and sends a first
 * request. Each edit of the box sends another request with the trimmed text. Each answer is copied
 * and sorted by the teachers' own ordering. It is then turned into two parallel lists, SDEnum(uid,
 * name) items and their row texts, which are handed together to showItems.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OATecherListResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.selectutils.OASelectListActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.SDEnum;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

/**
 * Picks teachers of the school for a form field ("IntentData", whose muti_chose allows several),
 * in pinyin order under their first letter; typing a name searches (4/57). "selectList" holds the
 * ones chosen before.
 */
public class TeacherAndSubjectSelectActivity extends OASelectListActivity {

    @Override
    public void initTitle() {
        super.initTitle();
        setTitleMiddle("选择教师");
    }

    @Override
    protected boolean isMulti() {
        // A missing form counts as single choice, and any non-zero muti_chose allows several, not
        // only 1.
        OAForm form = (OAForm) getIntent().getSerializableExtra("IntentData");
        return form != null && form.muti_chose != 0;
    }

    @Override
    protected void load() {
        // Each entry is cast to SDEnum, so the extra must hold SDEnum objects; a missing extra
        // leaves nothing checked.
        ArrayList<?> before = (ArrayList<?>) getIntent().getSerializableExtra("selectList");
        for (int i = 0; before != null && i < before.size(); i++)
            checked.add(((SDEnum) before.get(i)).id);
        EditText search = (EditText) findViewById(R.id.office2_oa_select_search);
        search.setVisibility(View.VISIBLE);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes a box holding only spaces search the same as an empty one.
                search(s.toString().trim());
            }
        });
        // The screen fills before any typing by asking with an empty key.
        search("");
    }

    private void search(String key) {
        OATecherListResult.getOATecherListResult(this, key, new OnResultListener<OATecherListResult>() {
            @Override
            public void onResult(OATecherListResult result, String message) {
                // On failure only the message is shown; the rows already on screen stay as they
                // were.
                if (result == null) {
                    showMessage(message);
                    return;
                }
                // A copy is sorted, so result.list keeps the order the server sent.
                List<OATecherListResult.OATecher> teachers = new ArrayList<>(result.list);
                Collections.sort(teachers);
                List<SDEnum> list = new ArrayList<>();
                List<String> texts = new ArrayList<>();
                for (OATecherListResult.OATecher t : teachers) {
                    list.add(new SDEnum(t.uid, t.name));
                    // Row text is the first letter, two spaces, then the name, for example "Z  "
                    // followed by the name when getFirst() gives "Z".
                    texts.add(t.getFirst() + "  " + t.name);
                }
                showItems(list, texts);
            }
        });
    }
}
