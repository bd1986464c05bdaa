/*
 * Binds a list of course beans to rows of a list view. It inflates one row layout and keeps its
 * child views in a ViewHolder stored as the row's tag, so recycled rows skip the view lookups.
 * Each row shows the course name, a price or exercise-status line chosen by live status, a time
 * line built by MyCourseInfoUtils.getCourseInfoText, and a grade line. The isClassCourse flag is
 * fixed at construction and decides whether the teacher avatar and name or a 1-based position
 * number is shown.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean.MyCourseBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.utils.MyCourseInfoUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MyTextUtil;

@SuppressWarnings("all")
public class CourseListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stored by reference and read on every getCount and getView call, so rows reflect the list's
     * current contents; a null list yields zero rows.
     */
    private ArrayList<MyCourseBean> mCourseList;
    /**
     * When true, rows hide the teacher block and grade line and show a position number, and
     * getCourseInfoText drops the status prefix and duration.
     */
    private boolean isClassCourse = false;

    /**
     * Leaves isClassCourse false, so rows use the teacher-avatar style.
     */
    public CourseListAdapter(Context context, ArrayList<MyCourseBean> mCourseList) {

        this.context = context;
        this.mCourseList = mCourseList;
    }

    /**
     * 课程列表适配器
     *
     * @param context
     * @param mCourseList
     * @param isClassCourse 是否班级课程，排除头像数据，返回时间只有时间
     */
    public CourseListAdapter(Context context, ArrayList<MyCourseBean> mCourseList, boolean isClassCourse) {

        this.context = context;
        this.mCourseList = mCourseList;
        this.isClassCourse = isClassCourse;
    }

    @Override
    public int getCount() {
        return mCourseList == null? 0: mCourseList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row index itself; getView reads the bean from mCourseList by that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates only when there is no recycled row; passing parent with false applies its
        // layout params without attaching the view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.live_mycourse_course_adapter_layout, parent, false);

            holder.title = (TextView) convertView
                    .findViewById(R.id.Live_MyCourse_CourseList_CourseName);

            holder.info = (TextView) convertView
                    .findViewById(R.id.Live_MyCourse_CourseList_CourseInfo);

            holder.teacherName = (TextView) convertView
                    .findViewById(R.id.Live_MyCourse_CourseList_TeacherName);

            holder.PriceReminder = (TextView) convertView
                    .findViewById(R.id.Live_MyCourse_CourseList_PriceReminder);
            // Captures the layout's original price colors once per inflated row, so statuses 0 and
            // 1 can restore them after status 2 recolored the same recycled view.
            holder.priceDefaultColors = holder.PriceReminder.getTextColors();

            holder.teacherImg = (ImageView) convertView
                    .findViewById(R.id.Live_MyCourse_CourseList_TeatcherImg);

            holder.coursePosition = (TextView) convertView
                    .findViewById(R.id.Live_MyCourse_CourseList_CoursePosition);

            holder.teatcherLayout = (RelativeLayout) convertView
                    .findViewById(R.id.Live_MyCourse_CourseList_TeatcherLayout);

            holder.GradeInfo = (TextView) convertView
                    .findViewById(R.id.Live_MyCourse_CourseList_GradeInfo);

            holder.endCourseReminder = (TextView) convertView
                .findViewById(R.id.Live_MyCourse_CourseList_CompleteCourseReminder);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MyCourseBean course = mCourseList.get(position);

        holder.title.setText(course.getCourse_name());

        // Statuses 0 and 1 show a price; status 2 shows after-class exercise state instead.
        switch (course.getLive_status()) {
            case 0:
                holder.info.setTextColor(context.getResources().getColor(
                        R.color.defaut_color));
                String price = MyTextUtil.double2TwoDecimal(course.getPrice());

                // A nonzero is_score_course marks a points price, which gets the 积分 suffix instead
                // of the ￥ prefix. If double2TwoDecimal returns "30.00" and coursetype is 3, the
                // text is "30.00积分/课时". For a non-points course it would be "￥30.00/课时".
                if (course.is_score_course != 0) {
                    price += "积分";
                }else{
                    price = "￥"+price;
                }
                if (course.getCoursetype() == 3) {//课时课
                    price += "/课时" ;
                }
                holder.PriceReminder.setText(
                       price
                );
                holder.PriceReminder.setTextColor(holder.priceDefaultColors);
                break;
            // Same price text as status 0; only the info line's color differs (app_common_color).
            case 1:
                holder.info.setTextColor(context.getResources().getColor(
                        R.color.app_common_color));
                String price1 = MyTextUtil.double2TwoDecimal(course.getPrice());

                if (course.is_score_course != 0) {
                    price1 += "积分";
                }else{
                    price1 = "￥"+price1;
                }
                if (course.getCoursetype() == 3) {//课时课
                    price1 += "/课时" ;
                }
                holder.PriceReminder.setText(price1);
                holder.PriceReminder.setTextColor(holder.priceDefaultColors);
                break;

            case 2:
                holder.info.setTextColor(context.getResources().getColor(
                        R.color.defaut_color));
                    // undo_course 1 gives highlighted pending-exercise text, 2 gives completed
                    // text in the default color, and any other value clears the text.
                    if(course.getUndo_course()==1){
                        holder.PriceReminder.setText("有待完成课后练习");
                        holder.PriceReminder.setTextColor(context.getResources().getColor(
                                R.color.app_common_color));
                    }else if(course.getUndo_course()==2){
                        holder.PriceReminder.setText("已完成课后练习");
                        holder.PriceReminder.setTextColor(context.getResources().getColor(
                                R.color.defaut_color));
                    }else{
                        holder.PriceReminder.setText("");
                    }

                break;
        }

        holder.info.setText(MyCourseInfoUtils.getCourseInfoText(course,isClassCourse));

        // isClassCourse is fixed for the adapter, so every row takes the same branch. Visibility
        // is still set explicitly in both branches.
        if (isClassCourse) {
            holder.teatcherLayout.setVisibility(View.GONE);
            holder.coursePosition.setVisibility(View.VISIBLE);
            // Index 0 is displayed as "1".
            holder.coursePosition.setText((position + 1) + "");
            holder.GradeInfo.setVisibility(View.GONE);
        } else {
            holder.teatcherLayout.setVisibility(View.VISIBLE);
            holder.coursePosition.setVisibility(View.GONE);
            holder.teacherName.setText(course.teacher_name);
            holder.PriceReminder.setVisibility(View.VISIBLE);
            holder.teacherImg.setTag(course.getTeacher_img_thumbnail());

            Drawable bg_drable = context.getResources().getDrawable(
                    R.drawable.care_default_head);

            FileCacheForImage.DownloadImage(
                    course.getTeacher_img_thumbnail(),
                    holder.teacherImg, new FileCacheForImage.SimpleDownCaCheListener(bg_drable));
        }

        // Course type 3 shows the grade name alone; other types append the subject after one
        // space, for example "Grade 3" and "Math" give "Grade 3 Math". The text is set even when
        // the class-course branch has hidden this view.
        if(mCourseList.get(position).getCoursetype()==3){
            //课时课只显示班级名
            holder.GradeInfo.setText(course.getGrade_name());
        }else{
            holder.GradeInfo.setText(course.getGrade_name() + " " + course.subjectName);
        }

        return convertView;
    }

    /**
     * Per-row references found once at inflation, plus the price view's original color list used
     * to undo recoloring.
     */
    class ViewHolder {
        TextView title;
        TextView info;
        ImageView teacherImg;
        TextView teacherName;
        TextView PriceReminder;
        ColorStateList priceDefaultColors;
        RelativeLayout teatcherLayout;
        TextView coursePosition;
        TextView GradeInfo;
        TextView endCourseReminder;

    }


}
