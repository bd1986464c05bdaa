/*
 * Feeds a list of student attendance entries into a RecyclerView, making one AttendanceHolder per
 * row and passing it the activity and the teacher flag. Full binds hand the row's entry to the
 * holder, while binds that carry payloads only refresh the remark or the state text of the
 * existing row.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.stu;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.stuAttendanceBean;

public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceHolder> {
    private AttendanceStudentActivity mActivity;
    /**
     * Held as passed, not copied, so the item count and every bind reflect the caller's current
     * list contents.
     */
    private final List<stuAttendanceBean> stuAttendanceBeens;
    private boolean isTeacher;//如果是老师来看的，不让点击查看

    AttendanceAdapter(AttendanceStudentActivity mActivity, List<stuAttendanceBean> stuAttendanceBeens, boolean isTeacher) {
        this.mActivity = mActivity;
        this.stuAttendanceBeens = stuAttendanceBeens;
        this.isTeacher = isTeacher;
    }

    @Override
    public AttendanceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttendanceHolder(mActivity, LayoutInflater.from(mActivity).inflate(R.layout.view_attendance_student_item, parent, false), isTeacher);
    }

    /**
     * Payload values read by the partial bind: 1 refreshes only the remark, 2 only the state
     * label.
     */
    static final int UPDATE_REMAEK = 1;
    static final int UPDATE_STATE = 2;

    @Override
    public void onBindViewHolder(AttendanceHolder holder, int position, List<Object> payloads) {
        if (!payloads.isEmpty()) {//需要定点刷新
            for (Object payload : payloads) {
                // Each payload is cast to Integer, so any other payload type throws; unknown
                // integers match no case and do nothing.
                Integer integer = (Integer) payload;
                switch (integer) {
                    case UPDATE_REMAEK:
                        holder.updateRemark();
                        break;
                    case UPDATE_STATE:
                        holder.updateState();
                        break;
                }
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(AttendanceHolder holder, int position) {
        holder.setData(stuAttendanceBeens.get(position));
    }

    @Override
    public int getItemCount() {
        return stuAttendanceBeens.size();
    }
}
