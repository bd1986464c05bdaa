/*
 * A dialog that downloads and shows one attendance photo and closes when the photo is tapped.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseDialog;

/**
 * 考勤抓拍照片，点击关闭
 */
public class AttendancePhotoDialog extends BaseDialog {
    private ImageView mPhoto;
    private String mUrl;

    public AttendancePhotoDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_attendance_photo);
        mPhoto = (ImageView) findViewById(R.id.attendance_photo);
        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * show() comes first because the dialog's onCreate, which inflates the layout and sets mPhoto,
     * runs on the first show. The old image is then cleared so it is not seen while the new one
     * downloads.
     */
    public void showPhote(String url) {
        mUrl = url;
        show();
        mPhoto.setImageDrawable(null);
        FileCacheForImage.DownloadImage(mUrl, mPhoto, new FileCacheForImage.SimpleDownCaCheListener());
    }

    /**
     * Returns the URL of the last photo asked for, or null before any.
     */
    public String getUrl() {
        return mUrl;
    }
}
