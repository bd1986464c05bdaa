/*
 * Fourth step: the teaching experiences in Common.authEntity.esp. Records shows them one row each
 * and edits them in AddTeachingExpenenceActivity, using the "EducationSpResult" key both ways.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.AddTeachingExpenenceActivity;
import garneRio.EduYunClient.support.db.dbdata.live.certification.EducationSpResult;
import garneRio.EduYunClient.support.util.Common;

/** Step 4: the list of teaching experiences, each added or edited in AddTeachingExpenenceActivity. */
public class FragmentStepFour extends StepFragment {
    static final int ADD = 16401, EDIT = 16402;
    private final Records<EducationSpResult> records = new Records<EducationSpResult>(ADD, EDIT,
            AddTeachingExpenenceActivity.class, "EducationSpResult", "EducationSpResult") {
        @Override
        protected List<EducationSpResult> get(boolean create) {
            // Only the result path asks for creation; drawing the list while esp is null shows no
            // rows.
            if (create && Common.authEntity.esp == null)
                Common.authEntity.esp = new ArrayList<>();
            return Common.authEntity.esp;
        }

        @Override
        protected String label(EducationSpResult e) {
            // For begin "2015-09", end "2018-07" and desc "math" the row reads "2015-09 ~ 2018-07
            // math".
            return e.begin + " ~ " + e.end + "  " + e.desc;
        }
    };

    @Override
    protected void build() {
        records.build("添加教学经历");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Records starts the editor from the activity, so the host must forward results here for
        // the list to change.
        records.onActivityResult(requestCode, resultCode, data);
    }
}
