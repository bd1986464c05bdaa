/*
 * A list adapter that binds each course bean into one reusable row layout: the name, grade and
 * subject, an optional 1-based position number, an info line and the student name. The info line
 * depends on type: with 2 it shows sales and price; otherwise it shows the formatted begin and end
 * time, or nothing when there is no begin time. The shorter constructors default showIndex to
 * false and type to 0.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean.EduCenterDataBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.utils.MyCourseInfoUtils;

/**
 * The teacher's courses in the teaching centre. With showIndex rows are numbered; type 2 (publish
 * records) shows sales and price instead of the session time.
 */
public class EduCenterCourseListAdapter extends BaseAdapter {
    private final Context context;
    private final List<EduCenterDataBean> list;
    private final boolean showIndex;
    private final int type;

    public EduCenterCourseListAdapter(Context context, List<EduCenterDataBean> list) {
        this(context, list, false, 0);
    }

    public EduCenterCourseListAdapter(Context context, List<EduCenterDataBean> list, boolean showIndex) {
        this(context, list, showIndex, 0);
    }

    public EduCenterCourseListAdapter(Context context, List<EduCenterDataBean> list, boolean showIndex, int type) {
        this.context = context;
        this.list = list;
        this.showIndex = showIndex;
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is passed in; every view in the row is set below on
        // each call, so nothing from a previous row carries over.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.live_mycourse_course_adapter_layout, parent, false);
        EduCenterDataBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.Live_MyCourse_CourseList_CourseName)).setText(bean.name);
        ((TextView) convertView.findViewById(R.id.Live_MyCourse_CourseList_GradeInfo)).setText(
                (bean.grade_name == null ? "" : bean.grade_name) + (bean.subject_name == null ? "" : bean.subject_name));
        // Position is 0-based, so the first row shows 1; the number is set even when hidden.
        TextView index = (TextView) convertView.findViewById(R.id.Live_MyCourse_CourseList_CoursePosition);
        index.setVisibility(showIndex ? View.VISIBLE : View.GONE);
        index.setText(String.valueOf(position + 1));
        TextView info = (TextView) convertView.findViewById(R.id.Live_MyCourse_CourseList_CourseInfo);
        // At most two decimals, with no trailing zeros: 30.0 becomes 30, 12.5 stays 12.5, and
        // 9.999 rounds to 10.
        String price = new DecimalFormat("0.##").format(bean.price);
        if (type == 2)
            info.setText(String.format("%d人购买  ￥%s", bean.salevolume, price));
        else
            info.setText(bean.begintime == null || bean.begintime.isEmpty() ? "" :
                    MyCourseInfoUtils.getCourseDetailInfoText(bean.begintime, bean.endtime));
        // The view named for the teacher shows student_name.
        TextView name = (TextView) convertView.findViewById(R.id.Live_MyCourse_CourseList_TeacherName);
        name.setText(bean.student_name);
        return convertView;
    }
}
