/*
 * Second step of course publishing. It reads the first step's PublishCouseEntity from "IntentData"
 * and collects name, price, lesson length, break length and the daily time span. On the title's
 * right button it validates these and passes a new PublishCouseOneSecondEntity to
 * OneThirdActivity. Validation stops at the first failing field and shows one message.
 * EditCourseActivity inherits the whole flow and changes only the title.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.publish;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.PublishCouseEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.PublishCouseOneSecondEntity;
import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeEntity;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Second publish step (one-to-one): name, price, lesson and break length and the day's span
 * (HH:mm); the slots are cut from these on OneThirdActivity.
 */
public class OneSecondActivity extends BaseTitleActivity {
    /**
     * The previous step's data; its subject, grade or grade list, and teacher id are copied
     * forward.
     */
    protected PublishCouseEntity mEntity;
    private EditText mName, mPrice, mClassTime, mRestTime, mBegin, mEnd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEntity = (PublishCouseEntity) getIntent().getSerializableExtra("IntentData");
        // Without the extra the screen shows a short message and closes before the layout is set.
        if (mEntity == null) {
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_one_second);
        mName = (EditText) findViewById(R.id.et_course_name);
        mPrice = (EditText) findViewById(R.id.et_course_price);
        mClassTime = (EditText) findViewById(R.id.et_class_time);
        mRestTime = (EditText) findViewById(R.id.et_rest_time);
        mBegin = (EditText) findViewById(R.id.et_begin_time);
        mEnd = (EditText) findViewById(R.id.et_end_time);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("课程发布2/3");
        setDefaultBack();
        setTitleRight("下一步");
    }

    /**
     * Empty or non-numeric input returns 0 instead of throwing, so the lesson-length check below
     * also catches bad text.
     */
    private static int number(EditText et) {
        try {
            return Integer.parseInt(et.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Parses "HH:mm" only; anything else returns null. Both times fall on the formatter's same
     * base day, so subtracting them gives the span in milliseconds within a day.
     */
    private static Date time(EditText et) {
        try {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(et.getText().toString().trim());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onClickRight() {
        String name = mName.getText().toString().trim();
        String price = mPrice.getText().toString().trim();
        int classTime = number(mClassTime);
        Date begin = time(mBegin), end = time(mEnd);
        if (TextUtils.isEmpty(name)) {
            showMessage("请输入课程名称!");
        } else if (TextUtils.isEmpty(price)) {
            showMessage("请输入课时价格!");
        } else if (classTime <= 0) {
            showMessage("请输入每节课时长!");
        } else if (begin == null || end == null) {
            showMessage("请输入每日上课时间段!");
        } else if (end.getTime() - begin.getTime() < classTime * 60000L) {
            showMessage("上课时间段不足一节课!");
        } else {
            PublishCouseOneSecondEntity entity = new PublishCouseOneSecondEntity();
            entity.courseName = name;
            // The price is passed on as trimmed text and is checked only for being non-empty.
            entity.coursePrise = price;
            entity.classTime = classTime;
            // Break length is not validated; empty or non-numeric input becomes 0.
            entity.restTime = number(mRestTime);
            entity.beginTime = begin;
            entity.endTime = end;
            entity.subject_id = mEntity.subject_id;
            // A missing grade list gives coursetype 1, and a present one gives 3.
            entity.coursetype = mEntity.gradeEntities == null ? 1 : 3;
            // A teacher id of 0 in the first step's data falls back to the "teacher_id" value in
            // the "teacher" preferences.
            entity.teacher_id = mEntity.teacher_id != 0 ? mEntity.teacher_id : FrameSharePreferenceUtil.getIntTosp(this, "teacher", "teacher_id");
            entity.gradeEntities = new ArrayList<>();
            // The grade list is copied into a new list. Without a grade list, a single GradeEntity
            // carrying only the first step's grade_id is sent, so the next step receives a list
            // either way.
            if (mEntity.gradeEntities != null) {
                entity.gradeEntities.addAll(mEntity.gradeEntities);
            } else {
                GradeEntity grade = new GradeEntity();
                grade.grade_id = mEntity.grade_id;
                entity.gradeEntities.add(grade);
            }
            Intent intent = new Intent(this, OneThirdActivity.class);
            intent.putExtra("IntentData", entity);
            startActivity(intent);
        }
    }
}
