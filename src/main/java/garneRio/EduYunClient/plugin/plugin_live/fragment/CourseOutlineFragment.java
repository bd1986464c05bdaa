/*
 * Lists the sections of the course that its host CourseDetailActivity shows, and opens the player
 * for a chosen section. The rows are rebuilt on every resume from the host's course list, and that
 * same list is kept so a tapped position maps straight back to its section. A tap checks the
 * host's buy state and the section's status before starting PlayVideoActivity.
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_live.PlayVideoActivity;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseSectionEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;

/**
 * 课程大纲：课程各节的时间与状态；买了课的可进入直播或看回放
 */
public class CourseOutlineFragment extends LiveListFragment {
    private List<CourseSectionEntity> sections = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        // Outside a CourseDetailActivity no rows are set and sections stays empty.
        if (!(getActivity() instanceof CourseDetailActivity))
            return;
        sections = ((CourseDetailActivity) getActivity()).getCourseList();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < sections.size(); i++) {
            CourseSectionEntity s = sections.get(i);
            // For example, the second section, while live, reads "2. name  begintime  直播中". A
            // section that has not started gets no status suffix.
            rows.add((i + 1) + ". " + s.name + "  " + s.begintime + (s.live_status == 1 ? "  直播中" : s.live_status == 2 ? "  已结束" : ""));
        }
        setRows(rows);
    }

    @Override
    protected void onRowClick(int position) {
        // The cast assumes a CourseDetailActivity host. That holds whenever rows exist, since
        // onResume sets rows only for that host.
        CourseDetailActivity activity = (CourseDetailActivity) getActivity();
        CourseSectionEntity s = sections.get(position);
        if (activity.getCourseBuyState() == 0) {
            activity.showMessage("购买后才能观看");
        } else if (s.live_status == 0) {
            activity.showMessage("还未开课");
        } else {
            Intent intent = new Intent(activity, PlayVideoActivity.class);
            intent.putExtra("course_name", s.name);
            // A live section plays the stream and an ended section plays the recording; live_id
            // identifies either one.
            intent.putExtra("media_type", s.live_status == 1 ? "live_stream" : "videoondemand");
            intent.putExtra("live_id", s.live_id);
            startActivity(intent);
        }
    }
}
