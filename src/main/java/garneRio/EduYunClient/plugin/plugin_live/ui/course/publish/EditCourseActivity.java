package garneRio.EduYunClient.plugin.plugin_live.ui.course.publish;

/**
 * Second publish step of a class course (one grade): the same form as the one-to-one step; the
 * teacher_id that SelectClassesActivity leaves out comes from the "teacher" preferences.
 */
public class EditCourseActivity extends OneSecondActivity {
    @Override
    public void initTitle() {
        super.initTitle();
        setTitleMiddle("班课发布2/3");
    }
}
