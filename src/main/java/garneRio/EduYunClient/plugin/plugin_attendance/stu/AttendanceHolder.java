/*
 * Binds one attendance entry to a row view: the name, the punch time as hours:minutes:seconds, a
 * state label, a remark, and whether the remark icon and photo are visible. When the viewer may
 * open the record, the state label asks to view it in the highlight color; otherwise it names the
 * attendance result in the normal or abnormal color. Clicks on the row, the remark icon and the
 * photo are forwarded to the owning activity with this holder or its current entry. The adapter
 * calls setData for full binds, and updateState or updateRemark for partial ones.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.stu;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.stuAttendanceBean;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

public class AttendanceHolder extends RecyclerView.ViewHolder {
    /**
     * The pattern drops the date, so only the time of day of the punch is shown.
     */
    private final SimpleDateFormat simple = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private AttendanceStudentActivity mActivity;
    private boolean isTeacher;//是否是老师，老师不让点击
    public stuAttendanceBean stuBean;
    public TextView name;
    public TextView time;
    public TextView remark;
    public TextView state;
    public ImageView icon;
    public ImageView picture;

    /**
     * The three state colors are read once here; the state view's tag caches whichever one was
     * last applied.
     */
    private int color_normal;
    private int color_unnormal;
    private int color_check;

    AttendanceHolder(AttendanceStudentActivity mActivity, View itemView, boolean isTeacher) {
        super(itemView);
        this.mActivity = mActivity;
        this.isTeacher = isTeacher;
        name = itemView.findViewById(R.id.item_name);
        time = itemView.findViewById(R.id.item_time);
        state = itemView.findViewById(R.id.item_state);
        remark = itemView.findViewById(R.id.item_remark);
        icon = itemView.findViewById(R.id.item_remark_icon);
        picture = itemView.findViewById(R.id.item_picture);
        Resources resources = mActivity.getResources();
        color_normal = resources.getColor(R.color.common_text_black_color);//默认的颜色
        color_unnormal = resources.getColor(R.color.attendance_calendar_day_flag_color);
        color_check = resources.getColor(R.color.app_common_color);
        // All three click listeners are attached only when the layout has a remark icon; without
        // it, row, icon and photo clicks do nothing.
        if (icon != null) {
            icon.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    mActivity.editAttendanceRemark(AttendanceHolder.this);
                }
            });
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (canClick()) {
                        // getLayoutPosition gives the row's current position, so the activity
                        // receives the index the row holds now.
                        mActivity.requestSeeRecode(stuBean, getLayoutPosition());
                    }
                }
            });
            picture.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (stuBean != null) {
                        mActivity.showPhote(stuBean.photo);
                    }
                }
            });
        }
    }

    public void setData(stuAttendanceBean stuBean) {
        // Passing the same reference redraws nothing, so a rebind with an unchanged entry object
        // leaves the old text; changed fields on the same entry must go through updateState or
        // updateRemark.
        if (this.stuBean != stuBean) {
            this.stuBean = stuBean;
            // A null entry is stored, but the previous row text stays in place.
            if (stuBean == null) return;
            name.setText(stuBean.attendance_name);
            switch (stuBean.attendance_result) {
                case 3:
                // Results 3 and 4 (leave and missing punch, per the state labels) show no time
                // even when swing_date is set.
                case 4:
                    time.setText("");
                    break;
                default:
                    if (stuBean.swing_date == null) {
                        time.setText("");
                    } else {
                        time.setText(simple.format(stuBean.swing_date));
                    }
                    break;
            }

            updateState();
            updateRemark();

            if (icon != null) {
                if (stuBean.hasrole == 0) {//不让显示icon
                    icon.setVisibility(View.GONE);
                } else {
                    icon.setVisibility(View.VISIBLE);
                }
            }

            if (TextUtils.isEmpty(stuBean.photo)) {
                picture.setVisibility(View.GONE);
            } else {
                picture.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requires stuBean to be non-null; for example, a student viewer with is_readed 0 gets true,
     * while any teacher, or is_readed 1, gets false.
     */
    protected boolean canClick() {
        //老师不能点击，未读的才可点击查看
        return !isTeacher && stuBean.is_readed == 0;
    }

    /**
     * The clickable case wins over the result: an unread entry shows the view label in the check
     * color whatever attendance_result is, and results outside 0 to 4 clear the label but keep the
     * previous color.
     */
    public void updateState() {
        if (canClick()) {
            state.setText("查看");
            stateCheck();
        } else {
            switch (stuBean.attendance_result) {
                case 0:
                    state.setText("正常");
                    stateNormal();
                    break;
                case 1:
                    state.setText("迟到");
                    stateUnnormal();
                    break;
                case 2:
                    state.setText("早退");
                    stateUnnormal();
                    break;
                case 3:
                    state.setText("请假");
                    stateUnnormal();
                    break;
                case 4:
                    state.setText("缺卡");
                    stateUnnormal();
                    break;
                default:
                    state.setText("");
                    break;
            }
        }
    }

    public void updateRemark() {
        if (stuBean == null) {
            remark.setText("");
        } else {
            remark.setText(stuBean.remark);
        }
    }

    protected void stateNormal() {
        Integer tag = (Integer) state.getTag();
        // Applies the color only when the tag shows a different one was last set, then records it
        // in the tag; the tag is unboxed for the comparison.
        if (tag == null || tag != color_normal) {
            state.setTag(color_normal);
            state.setTextColor(color_normal);
        }
    }

    protected void stateUnnormal() {
        Integer tag = (Integer) state.getTag();
        if (tag == null || tag != color_unnormal) {
            state.setTag(color_unnormal);
            state.setTextColor(color_unnormal);
        }
    }

    protected void stateCheck() {
        Integer tag = (Integer) state.getTag();
        if (tag == null || tag != color_check) {
            state.setTag(color_check);
            state.setTextColor(color_check);
        }
    }
}
