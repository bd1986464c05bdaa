/*
 * Requests the teachers who can take a request's lessons and lists each one as a name with the
 * subject in parentheses. It checks the teacher whose id equals the current teacher_uid. Tapping a
 * row returns that LessonChangeTeacher with RESULT_OK. teachers and the adapter are filled
 * together, so a row position indexes teachers directly.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTeacherBean;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectTeacherIntentData;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Picks the substitute teacher of a request ("IntentData" SelectTeacherIntentData); returns the
 * LessonChangeTeacher as "IntentData".
 */
public class SelectTeacherActivity extends BaseTitleActivity {
    /**
     * Rows in the adapter's order. It is filled from the reply's list.
     */
    final List<LessonChangeTeacherBean.LessonChangeTeacher> teachers = new ArrayList<>();

    @Override
    public void initTitle() {
        setTitleMiddle("选择代课教师");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_class_select);
        SelectTeacherIntentData data = (SelectTeacherIntentData) getIntent().getSerializableExtra(INTENT_DATA);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        final ListView list = findViewById(R.id.select_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra(INTENT_DATA, teachers.get(position)));
                finish();
            }
        });
        // Without intent data, both the current teacher and the request id are 0.
        final long current = data == null ? 0 : data.teacher_uid;
        LessonChangeTeacherBean.getTeachers(this, data == null ? 0 : data.request_id, new OnNetRequestListener<LessonChangeTeacherBean>() {
            @Override
            public void onRequest(LessonChangeTeacherBean result, String message) {
                // On failure, only the message shows and no rows are added.
                if (result == null) {
                    showMessage(message);
                    return;
                }
                teachers.addAll(result.list);
                // Row i shows teacher i, its name followed by its study_name in full-width
                // parentheses.
                for (int i = 0; i < teachers.size(); i++) {
                    adapter.add(teachers.get(i).name + "（" + teachers.get(i).study_name + "）");
                    // Compares the teacher's id with teacher_uid. A 0 from missing intent data
                    // checks a row only if some teacher has id 0.
                    if (teachers.get(i).id == current) list.setItemChecked(i, true);
                }
            }
        });
    }
}
