/*
 * Reuses the class picker's list and load to pick groups, and adds the two role boxes. startLoad
 * reads the previous choice (or a default with both roles ticked and no groups), shows the role
 * boxes and requests the groups; onClickRight packs the role flags, the ticked group ids and a
 * display text into a new PublishSelectGroupIntent that goes back as the result.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashSet;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;

/**
 * Picks who in the chosen classes receives a notice or activity (parents, teachers) and which of
 * the user's groups (21,103) it also goes to; in and out as a PublishSelectGroupIntent in "IntentData".
 */
public class PublishSelectGroupActivity extends PublishSelectClassActivity {
    public static class PublishSelectGroupIntent implements Serializable {
        public HashSet<Integer> groupIds = new HashSet<>();
        public String showText = "";
        public boolean selectGenearch = true;
        public boolean selectTeacher = true;

        /**
         * Equality covers groupIds and the two role flags but not showText, so two choices with
         * the same picks match whatever their text.
         */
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
            // Consistent with equals: the set's hash times 4, plus 2 for selectGenearch and 1 for
            // selectTeacher; a set hash of 5 with both flags set gives 23.
            return groupIds.hashCode() * 4 + (selectGenearch ? 2 : 0) + (selectTeacher ? 1 : 0);
        }
    }

    private CheckBox genearch, teacher;
    private PublishSelectGroupIntent data;

    @Override
    protected void startLoad() throws JSONException {
        data = (PublishSelectGroupIntent) getIntent().getSerializableExtra("IntentData");
        if (data == null)
            data = new PublishSelectGroupIntent();
        // The title is set here rather than in initTitle because it depends on the isActivities
        // extra.
        setTitleMiddle(getIntent().getBooleanExtra("isActivities", false) ? "活动对象" : "通知对象");
        genearch = findViewById(R.id.notice_select_genearch);
        teacher = findViewById(R.id.notice_select_teacher);
        // The role boxes sit in the shared layout and are made visible only by this screen.
        findViewById(R.id.notice_select_roles).setVisibility(View.VISIBLE);
        genearch.setChecked(data.selectGenearch);
        teacher.setChecked(data.selectTeacher);
        // Groups are listed from the groups array by class_remark; load still takes each row's id
        // from its class_id field.
        load(103, new JSONObject().put("uid", BaseData.getInstance(this).uid), "groups", "class_remark", data.groupIds);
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
        // The text lists the ticked role labels first, then the ticked group names, all joined
        // with 、.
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
