package garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.AddTeachingExpenenceActivity;
import garneRio.EduYunClient.support.db.dbdata.live.certification.EducationSpResult;
import garneRio.EduYunClient.support.util.Common;

/** Step 4: the list of teaching experiences, each added or edited in AddTeachingExpenenceActivity. */
public class FragmentStepFour extends StepFragment {
    static final int ADD = 16401, EDIT = 16402;
    private LinearLayout list;
    private int editing;

    @Override
    protected void build() {
        list = new LinearLayout(getActivity());
        list.setId(R.id.live_auth_list);
        list.setOrientation(LinearLayout.VERTICAL);
        root.addView(list);
        button(R.id.live_auth_add, "添加教学经历", new View.OnClickListener() {
            public void onClick(View v) {
                activity.startActivityForResult(new Intent(activity, AddTeachingExpenenceActivity.class), ADD);
            }
        });
        fill();
    }

    private void fill() {
        list.removeAllViews();
        if (Common.authEntity.esp == null)
            return;
        for (int i = 0; i < Common.authEntity.esp.size(); i++) {
            final EducationSpResult e = Common.authEntity.esp.get(i);
            final int index = i;
            TextView tv = new TextView(getActivity());
            tv.setText(e.begin + " ~ " + e.end + "  " + e.desc);
            tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    editing = index;
                    activity.startActivityForResult(new Intent(activity, AddTeachingExpenenceActivity.class).putExtra("EducationSpResult", e), EDIT);
                }
            });
            list.addView(tv);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || (requestCode != ADD && requestCode != EDIT))
            return;
        if (Common.authEntity.esp == null)
            Common.authEntity.esp = new ArrayList<>();
        EducationSpResult e = (EducationSpResult) data.getSerializableExtra("EducationSpResult");
        if (requestCode == ADD && e != null)
            Common.authEntity.esp.add(e);
        else if (requestCode == EDIT && editing < Common.authEntity.esp.size()) {
            if (data.getIntExtra("type", 1) == 0)
                Common.authEntity.esp.remove(editing);
            else if (e != null)
                Common.authEntity.esp.set(editing, e);
        }
        fill();
    }
}

