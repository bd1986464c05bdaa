/*
 * Shows one attendance photo with a caption in a dialog that closes when the photo is tapped. Both
 * public setPic overloads turn their record type into a caption and an image URL and pass them to
 * one private setPic. That method fills the caption and hands the URL to FileCacheForImage to
 * download into the ImageView.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveHomePagePar;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMoveTeaDailyNor;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseDialog;

/**
 * 考勤抓拍照片：先 show() 再 setPic(..)
 */
public class AttMoveParentDialog extends BaseDialog {
    private ImageView mPic;
    private TextView mName;

    public AttMoveParentDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_att_move_parent);
        mPic = (ImageView) findViewById(R.id.att_move_pic);
        mName = (TextView) findViewById(R.id.att_move_pic_name);
        mPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setPic(AttMoveHomePagePar data) {
        // Pipe characters in att_name become spaces, so "A|B" is shown as "A B".
        setPic(data.att_name.replace("|", " "), data.img);
    }

    public void setPic(AttMoveTeaDailyNor data) {
        setPic(data.att_name, data.pic);
    }

    private void setPic(String name, String url) {
        // mPic is assigned only in onCreate, so a call made before the dialog is created returns
        // without showing anything.
        if (mPic == null)
            return;
        mName.setText(name);
        FileCacheForImage.DownloadImage(url, mPic, new FileCacheForImage.SimpleDownCaCheListener());
    }
}
