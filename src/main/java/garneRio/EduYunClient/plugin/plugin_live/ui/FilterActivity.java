/*
 * Searches courses by keyword and opens the chosen result. The search box is added to the top area
 * of the shared list layout. Pressing the keyboard's search action sends a request whose code
 * depends on type, and the reply replaces both the found list and the rows so tap positions line
 * up. A tap opens TeacherDetailAcitivty with the teacher and the one-to-one course when type is 2,
 * and CourseDetailActivity otherwise.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveRequest;

/**
 * 搜索课程：type 1 在班课中（25,28），type 2 在一对一老师中（25,34）按关键字找，点一项进入详情
 */
public class FilterActivity extends LiveListActivity {
    private int type;
    private List<CourseEntity> found = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any value other than 2 searches class courses, and a missing extra defaults to 1.
        type = getIntent().getIntExtra("type", 1);
        final EditText box = new EditText(this);
        // The fixed id lets Android save and restore the box's text when the activity is
        // recreated.
        box.setId(R.id.live_filter_key);
        box.setHint(type == 2 ? "请输入老师或课程名称" : "请输入课程名称");
        box.setSingleLine(true);
        box.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        ((FrameLayout) findViewById(R.id.live_list_top)).addView(box);
        box.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for other actions leaves them to the default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH)
                    return false;
                // The key is trimmed so outer spaces do not change the query. An empty key is
                // still sent.
                search(box.getText().toString().trim());
                return true;
            }
        });
    }

    private void search(String key) {
        // Both kinds of search send the same filters: grade, subject and sort at 0, and at most 50
        // results from the first page.
        LiveRequest.post(this, type == 2 ? 34 : 28, new LiveRequest.Listener() {
            @Override
            public void onReply(String content) {
                found = CourseEntity.parseJson(content);
                List<String> rows = new ArrayList<>();
                for (CourseEntity c : found)
                    rows.add(c.name + (c.teacher_list.isEmpty() ? "" : "  " + c.teacher_list.get(0).real_name));
                setRows(rows);
            }
        }, "grade_id", 0, "subject_id", 0, "sort_type", 0, "page_size", 50, "page_index", 1, "seek_key", key);
    }

    @Override
    protected void onRowClick(int position) {
        // Relies on found and the rows coming from the same reply, so the position indexes found
        // directly.
        CourseEntity c = found.get(position);
        Intent intent;
        // For type 2 the found entry's course_id is passed on as oto_course_id, along with its
        // teacher's id and uid.
        if (type == 2)
            intent = new Intent(this, TeacherDetailAcitivty.class).putExtra("type", 2).putExtra("teacher_id", c.teacher_id)
                    .putExtra("teacher_uid", c.teacher_uid).putExtra("course_name", c.name).putExtra("oto_course_id", c.course_id);
        else
            intent = new Intent(this, CourseDetailActivity.class).putExtra("course_id", c.course_id);
        startActivity(intent);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("搜索");
        setDefaultBack();
    }
}
