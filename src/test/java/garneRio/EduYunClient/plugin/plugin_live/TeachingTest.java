package garneRio.EduYunClient.plugin.plugin_live;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_live.entity.VideoBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.EduCenterCourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.EduCenterMainActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.PublishRecordActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.video.AuditionVideoActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.video.VideoSelectActivity;

import static org.robolectric.Shadows.shadowOf;

/** J8 and J10: the teacher's trial video and teaching centre. */
@RunWith(RobolectricTestRunner.class)
public class TeachingTest extends LiveTestBase {

    @Test
    public void trialVideoIsUploadedAndDeleted() throws Exception {
        login(10001, 0);
        AuditionVideoActivity page = start(AuditionVideoActivity.class, new Intent().putExtra("IntentData", 1));
        click(page.findViewById(R.id.btn_add_video));
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoSelectActivity.class.getName(), pick.getComponent().getClassName());
        File file = File.createTempFile("trial", ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        ArrayList<VideoBean> videos = new ArrayList<>();
        videos.add(new VideoBean(file.getPath(), 60000));
        shadowOf(page).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putExtra("videos", videos));
        TestBackend.await(() -> !row("live_teachers", "teacher_id", 1).optString("show_video").isEmpty());
        String url = row("live_teachers", "teacher_id", 1).optString("show_video");
        assertEquals(8, backend.store().objects().get(url.substring(url.indexOf("/oss/") + 5)).length);

        click(page.findViewById(R.id.iv_delete));
        TestBackend.await(() -> page.findViewById(R.id.rl_image).getVisibility() == View.GONE);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", row("live_teachers", "teacher_id", 1).optString("show_video"));
    }

    @Test
    public void anotherTeachersVideoIsRefused() throws Exception {
        login(10002, 0);
        AuditionVideoActivity page = start(AuditionVideoActivity.class, new Intent().putExtra("IntentData", 1).putExtra("show_video", "a.mp4"));
        click(page.findViewById(R.id.iv_delete));
        TestBackend.await(() -> "不是您的教师资料".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_image).getVisibility());
    }

    @Test
    public void teachingCentreListsTheCoursesAndALessonsDetail() throws Exception {
        login(10001, 0);
        EduCenterMainActivity centre = start(EduCenterMainActivity.class, new Intent().putExtra("teacher_id", 1));
        ListView coming = (ListView) centre.findViewById(R.id.Live_EduCenter_MainAct_List);
        ListView done = (ListView) centre.findViewById(R.id.Live_EduCenter_MainAct_CompleteCourse_List);
        TestBackend.await(() -> coming.getAdapter() != null && coming.getAdapter().getCount() == 2);
        assertEquals(1, done.getAdapter().getCount());
        done.performItemClick(done.getAdapter().getView(0, null, done), 0, 0);
        EduCenterCourseDetailActivity lesson = next(centre, EduCenterCourseDetailActivity.class);
        TextView name = (TextView) lesson.findViewById(R.id.EduCenter_CourseDetailAct_CourseName);
        TestBackend.await(() -> "初中数学一对一".equals(name.getText().toString()));

        click(centre.findViewById(R.id.Live_EduCenter_MainAct_PublishRecord));
        PublishRecordActivity records = next(centre, PublishRecordActivity.class);
        ListView published = (ListView) records.findViewById(R.id.Live_EduCenter_MainAct_List);
        TestBackend.await(() -> published.getAdapter() != null && published.getAdapter().getCount() == 2);
    }
}
