/*
 * List adapter for course rows. Each row fills the course name, a grade line, the price, the buyer
 * count and the first teacher's name from a CourseEntity. The grade line comes from the
 * overridable gradeInfo, which OneToOneAdapter replaces while it reuses the rest of the row.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.util.ListUtil;

/**
 * 班课、专题课列表：课程名、年级科目、授课老师、价格（有优惠时为优惠价）与购买人数
 */
public class ClassCourseAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference; a null list counts as empty in getCount.
     */
    private final List<CourseEntity> list;

    public ClassCourseAdapter(Context context, List<CourseEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are not reached for it.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with a course when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled; each field is set anew on every call, so no row keeps an earlier
        // course's text.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.live_mycourse_course_adapter_layout, parent, false);
        // The price is disprice when disstatus is 1 and price otherwise. For example, price 99.0
        // with disstatus 1 and disprice 79.5 shows ￥ followed by 79.5 formatted by
        // double2TwoDecimal. Only the first teacher is named, and an empty teacher_list leaves the
        // name blank.
        CourseEntity c = list.get(position);
        ((TextView) convertView.findViewById(R.id.Live_MyCourse_CourseList_CourseName)).setText(c.name);
        ((TextView) convertView.findViewById(R.id.Live_MyCourse_CourseList_GradeInfo)).setText(gradeInfo(c));
        ((TextView) convertView.findViewById(R.id.Live_MyCourse_CourseList_PriceReminder)).setText(
                "￥" + MyTextUtil.double2TwoDecimal(c.disstatus == 1 ? c.disprice : c.price));
        ((TextView) convertView.findViewById(R.id.Live_MyCourse_CourseList_CourseInfo)).setText(
                String.format(Locale.getDefault(), "%d人已购买", c.salevolume));
        ((TextView) convertView.findViewById(R.id.Live_MyCourse_CourseList_TeacherName)).setText(
                ListUtil.isEmpty(c.teacher_list) ? "" : c.teacher_list.get(0).real_name);
        return convertView;
    }

    /** The grade line of a row: the kind of course, then grade and subject. */
    protected String gradeInfo(CourseEntity c) {
        // coursemode 2 gives 专题课 and any other value gives 班课; mode 2, grade 高一 and subject 数学
        // give "专题课  高一数学".
        return (c.coursemode == 2 ? "专题课  " : "班课  ") + c.grade_name + c.subject_name;
    }
}
