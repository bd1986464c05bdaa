/*
 * A dialog that shows a course name and one action button whose label follows the download state,
 * plus a delete control that is shown only once the download has finished. Callers pass the state
 * and either course bean; the public overloads only pick the name field and delegate to one
 * private show. Both controls close the dialog before calling the listener, which decides what the
 * action means for the current state.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean.EduCourseCenterDetailResultBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean.MyCourseDetailBean;
import garneRio.EduYunClient.util.BreakpointDownloadUtils.DownloadState;

/**
 * 离线观看：显示课程与下载状态，点按钮下载/暂停/继续/播放，已下载时可删除
 */
public class CourseDownloadDialog extends Dialog {

    /**
     * Callbacks for the two controls; the dialog itself never acts on the download state.
     */
    public interface onCourseDownloadClickListener {
        void onCourseDownloadClick();

        void onCourseDownloadDelete();
    }

    private final onCourseDownloadClickListener listener;
    private final TextView title, action;
    private final View delete;

    public CourseDownloadDialog(Activity activity, onCourseDownloadClickListener listener) {
        super(activity);
        this.listener = listener;
        setContentView(R.layout.dialog_course_download);
        title = (TextView) findViewById(R.id.course_download_title);
        action = (TextView) findViewById(R.id.course_download_action);
        delete = findViewById(R.id.course_download_delete);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so a listener that opens another
                // screen or shows this dialog again starts from a closed one.
                dismiss();
                CourseDownloadDialog.this.listener.onCourseDownloadClick();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                CourseDownloadDialog.this.listener.onCourseDownloadDelete();
            }
        });
    }

    public void show(DownloadState state, MyCourseDetailBean bean) {
        show(state, bean.course_name);
    }

    public void show(DownloadState state, EduCourseCenterDetailResultBean bean) {
        show(state, bean.name);
    }

    private void show(DownloadState state, String name) {
        title.setText(name);
        // Any state not named in a case gets the plain 下载 label.
        switch (state) {
            case DOWNLOAD_ING:
                action.setText("暂停下载");
                break;
            case DOWNLOAD_PAUSE:
                action.setText("继续下载");
                break;
            case DOWNLOAD_FINISH:
                action.setText("播放");
                break;
            default:
                action.setText("下载");
                break;
        }
        // Delete is offered for a finished download and is hidden for every other state.
        delete.setVisibility(state == DownloadState.DOWNLOAD_FINISH ? View.VISIBLE : View.GONE);
        show();
    }
}
