/*
 * Shows a class's activity data as one scrolling list: a teacher header row, one row per teacher,
 * a parent header row with a month picker, then one numbered row per parent, or a single "no data"
 * row when there are no parents. Every row inflates the same item layout, and onCreateViewHolder
 * hides or restyles parts of it for each of the four view types. getItemViewType and
 * onBindViewHolder both work out a row's role from its position relative to the teacher list size,
 * so the two must stay in step. The picker's arrows change the adapter's calendar and report the
 * chosen year and month to the listener set with setOnMonthListener.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.lively.livelydata;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;

public class LivelyDataAdapter extends RecyclerView.Adapter<LivelyDataAdapter.LivelyDataViewHolder> {
    public static final int TEACHER_TITLE = 0;// 教师标题
    public static final int TEACHER_DATA = 1;// 教师数据
    public static final int STUDENT_TITLE = 2;// 学生标题
    public static final int STUDENT_DATA = 3;// 学生数据

    /**
     * Starts at the current month and is replaced whenever an arrow is tapped, so the parent
     * header shows the chosen month again after it is recycled and rebound.
     */
    private Calendar calendar = Calendar.getInstance();
    private List<LivenessClassTeacher> list_teacher;
    private List<LivenessClassParent> list_student;
    private Activity context;
    /**
     * Called on every arrow tap without a null check, so it must be registered before the list is
     * shown.
     */
    private onMonthListener onMonthListener;

    public LivelyDataAdapter(Activity context, List<LivenessClassTeacher> teacherList, List<LivenessClassParent> studentList) {
        this.context = context;
        list_student = studentList;
        list_teacher = teacherList;
    }

    @Override
    public LivelyDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All view types share this one layout; each branch below only changes visibility, colours
        // and sizes.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_livelydata, parent, false);
        if (viewType == TEACHER_TITLE) {
            LivelyDataViewHolder holder = new LivelyDataViewHolder(view, context);
            holder.right_num.setVisibility(View.INVISIBLE);
            holder.name.setVisibility(View.INVISIBLE);
            holder.child.setVisibility(View.INVISIBLE);
            holder.head_pic.setVisibility(View.INVISIBLE);
            holder.left_num.setTextColor(context.getResources().getColor(R.color.blacktext));
            // Header rows use a fixed height, while data rows below fill their parent instead.
            holder.linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.common_dp_50)));
            return holder;
        } else if (viewType == TEACHER_DATA) {
            LivelyDataViewHolder holder = new LivelyDataViewHolder(view, context);
            holder.left_num.setVisibility(View.INVISIBLE);
            holder.right_num.setVisibility(View.INVISIBLE);
            // Teacher rows have no login status, so this view is removed from the layout rather
            // than just hidden.
            holder.online.setVisibility(View.GONE);
            holder.child.setTextColor(Color.WHITE);
            holder.linearLayout.setBackgroundColor(Color.WHITE);
            holder.lively_linaerlayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return holder;
        } else if (viewType == STUDENT_TITLE) {
            LivelyDataViewHolder holder = new LivelyDataViewHolder(view, context);
            holder.child.setVisibility(View.GONE);
            holder.online.setVisibility(View.GONE);
            holder.head_pic.setVisibility(View.INVISIBLE);
            holder.name.setTextColor(context.getResources().getColor(R.color.orange));
            holder.left_num.setTextColor(context.getResources().getColor(R.color.blacktext));
            holder.right_num.setTextColor(context.getResources().getColor(R.color.blacktext));
            // Only the parent header shows the back arrow, so only this row can change the month.
            holder.last.setVisibility(View.VISIBLE);
            holder.linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.common_dp_50)));
            // The "monthly activity (days)" caption is bound into right_num, so it is drawn at a
            // much smaller size than the day counts in parent rows.
            holder.right_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.common_dp_6));
            return holder;
        } else if (viewType == STUDENT_DATA) {
            LivelyDataViewHolder holder = new LivelyDataViewHolder(view, context);
            holder.linearLayout.setBackgroundColor(Color.WHITE);
            holder.lively_linaerlayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return holder;
        }
        // Not reached in practice, because getItemViewType only returns the four types handled
        // above.
        return null;
    }

    @Override
    public void onBindViewHolder(LivelyDataViewHolder holder, int position) {
        // With 2 teachers and 3 parents the rows are: 0 teacher header, 1–2 teachers, 3 parent
        // header, 4–6 parents.
        int teacher_size = list_teacher.size();
        if (position == 0) {
            holder.left_num.setText("老师");
        } else if (position > 0 && position < teacher_size + 1) {
            if (list_teacher.size() != 0) {
                // Position 1 is the first teacher, so one is subtracted to skip the header row.
                holder.setTeacherData(list_teacher.get(position - 1));
            } else {
                holder.name.setText("暂无数据");
            }
        } else if (position == teacher_size + 1) {
            holder.left_num.setText("家长");
            // The month label comes from the adapter's calendar, which holds the month last
            // chosen with the arrows.
            holder.setMonth(calendar);
            holder.right_num.setText("月活跃度（天）");
        } else {
            if (list_student.size() != 0) {
                // The number shown is the parent's 1-based rank, while the list index is one
                // lower: with 2 teachers, position 4 shows "1" and reads list_student.get(0).
                holder.left_num.setText(String.valueOf(position - teacher_size - 1));
                holder.setParentsData(list_student.get(position - teacher_size - 2));
                // Holders are recycled, so views hidden by an earlier "no data" bind must be made
                // visible again here.
                holder.left_num.setVisibility(View.VISIBLE);
                holder.right_num.setVisibility(View.VISIBLE);
                holder.child.setVisibility(View.VISIBLE);
                holder.head_pic.setVisibility(View.VISIBLE);
                holder.online.setVisibility(View.VISIBLE);
                holder.name.setGravity(Gravity.LEFT);
            } else {
                holder.name.setText("暂无数据");
                holder.name.setGravity(Gravity.CENTER);
                holder.left_num.setVisibility(View.GONE);
                holder.right_num.setVisibility(View.GONE);
                holder.child.setVisibility(View.GONE);
                holder.head_pic.setVisibility(View.GONE);
                holder.online.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // With no teachers there is no teacher data row: 0 teachers and 3 parents give 5 rows, and
        // 0 of both gives 3, the last being the "no data" row.
        if (list_teacher.size() == 0) {
            return Math.max(list_student.size(), 1) + 2;
        } else if (list_student.size() == 0) {
            // The extra third row is the "no data" row after the parent header; 4 teachers and no
            // parents give 7 rows.
            return list_teacher.size() + 3;
        } else {
            // Only the two header rows are added; 2 teachers and 3 parents give 7 rows.
            return list_student.size() + list_teacher.size() + 2;
        }
    }

    @Override
    public int getItemViewType(int position) {//教师/家长标题以及数据
        if (position == 0) {
            return TEACHER_TITLE;
        } else if (position > 0 && position < list_teacher.size() + 1) {
            return TEACHER_DATA;
        } else if (position == list_teacher.size() + 1) {
            return STUDENT_TITLE;
        } else {
            return STUDENT_DATA;
        }
    }

    class LivelyDataViewHolder extends RecyclerView.ViewHolder {
        TextView left_num;
        TextView right_num;
        TextView name;
        TextView child;
        ImageView head_pic;
        LinearLayout lively_linaerlayout;
        RelativeLayout linearLayout;
        TextView last;
        TextView next;
        TextView online;
        /**
         * Set by setTeacherData or setParentsData; header rows never set it, but their avatar is
         * hidden, so it cannot be tapped there.
         */
        long uid;
        Context context;

        public LivelyDataViewHolder(View view, Activity context) {
            super(view);
            this.context = context;
            lively_linaerlayout = view.findViewById(R.id.lively_linaerlayout);
            left_num = view.findViewById(R.id.lively_left);
            right_num = view.findViewById(R.id.lively_days);
            name = view.findViewById(R.id.lively_name);
            child = view.findViewById(R.id.lively_context);
            head_pic = view.findViewById(R.id.lively_pic);
            linearLayout = view.findViewById(R.id.lively_layout);
            last = view.findViewById(R.id.lively_last);
            next = view.findViewById(R.id.lively_next);
            online = view.findViewById(R.id.lively_online);
            // Opens the user page of whichever teacher or parent this holder was last bound to.
            head_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HostImpl.getHostInterface(context).goUserCenterActivity(context, uid);
                }
            });
            last.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The month is always recomputed from today rather than from the stored
                    // calendar, so only the current month and the two before it can be reached.
                    Calendar calendar = Calendar.getInstance();
                    // Steps back one month when next is hidden, or two months when it is visible;
                    // e.g. in March, taps give February and then January, and the back arrow is
                    // hidden at January.
                    if (next.getVisibility() == View.GONE) {
                        calendar.add(Calendar.MONTH, -1);
                        next.setVisibility(View.VISIBLE);
                    } else {
                        calendar.add(Calendar.MONTH, -2);
                        last.setVisibility(View.GONE);
                    }
                    setMonth(calendar);
                    // Stores the new month so a later rebind of this header shows the same label.
                    LivelyDataAdapter.this.calendar = calendar;
                    // Calendar.MONTH is zero-based, so the listener gets 0 for January.
                    onMonthListener.onMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
                }
            });
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Calendar calendar = Calendar.getInstance();
                    // Stepping forward from the oldest month (back arrow hidden) lands one month
                    // before now; otherwise it lands on the current month and hides the forward
                    // arrow, e.g. January, then February, then March.
                    if (last.getVisibility() == View.GONE) {
                        last.setVisibility(View.VISIBLE);
                        calendar.add(Calendar.MONTH, -1);
                    } else {
                        next.setVisibility(View.GONE);
                    }
                    setMonth(calendar);
                    LivelyDataAdapter.this.calendar = calendar;
                    onMonthListener.onMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
                }
            });
        }

        public void setMonth(Calendar calendar) {
            // Formats only the two-digit month with a "月" suffix, e.g. March becomes "03月"; the
            // year is not shown.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM月");
            name.setText(dateFormat.format(calendar.getTime()));
        }

        public void setTeacherData(LivenessClassTeacher data) {
            name.setText(data.nickname);
            uid = data.uid;
            FileCacheForImage.DisplayImage(data.img, head_pic, new FileCacheForImage.Options(context.getResources().getDrawable(R.drawable.growth_default_head)));
            // Identities 0, 1 and 2 get a creator, first-level admin or second-level admin badge,
            // each with its own background.
            switch (data.user_identity) {
                case 0:
                    child.setBackgroundResource(R.drawable.bg_livelydata_creater);
                    child.setVisibility(View.VISIBLE);
                    child.setText("创建者");
                    break;
                case 1:
                    child.setBackgroundResource(R.drawable.bg_livelydata_one);
                    child.setVisibility(View.VISIBLE);
                    child.setText("一级管理员");
                    break;
                case 2:
                    child.setBackgroundResource(R.drawable.bg_livelydata_two);
                    child.setVisibility(View.VISIBLE);
                    child.setText("二级管理员");
                    break;
                default:
                    // INVISIBLE rather than GONE keeps the badge's space, so names line up with
                    // badged rows.
                    child.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        public void setParentsData(LivenessClassParent data) {
            name.setText(data.real_name);
            uid = data.uid;
            child.setText("学生：" + data.names_of_students);
            // Only the value 1 counts as having logged in; any other value shows "未登陆" in grey.
            if (data.is_login_app == 1) {
                online.setText("曾登陆");
                online.setTextColor(0xFF00CFB1);
            } else {
                online.setText("未登陆");
                online.setTextColor(0xFF999999);
            }
            // The activity count for the chosen month appears in the column under the header's
            // "月活跃度（天）" caption.
            right_num.setText(String.valueOf(data.liveness_count));
            FileCacheForImage.DisplayImage(data.img, head_pic, new FileCacheForImage.Options(context.getResources().getDrawable(R.drawable.growth_default_head)));
        }
    }

    /**
     * Must be called before the user can tap an arrow, since the click handlers use the listener
     * directly.
     */
    public void setOnMonthListener(onMonthListener onMonthListener) {
        this.onMonthListener = onMonthListener;
    }

    /**
     * Receives the year and the zero-based month picked with the arrows, so the caller can load
     * data for that month.
     */
    public interface onMonthListener {
        public void onMonth(int year, int month);
    }

}
