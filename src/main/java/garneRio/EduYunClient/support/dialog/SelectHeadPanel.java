/*
 * Offers a choice between taking a photo and picking from the gallery, and starts the matching
 * action with its own request code so the hosting Activity can tell results apart. show must be
 * called with a non-empty path before any click, because the camera branch passes that path to
 * image_capture. needCrop and cropPicture then hand the returned image to HeadPortraitUtil, with
 * cropping reported under REQUEST_CODE_CROP.
 */
package garneRio.EduYunClient.support.dialog;

import android.app.Activity;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.HeadPortraitUtil;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.Utility;

/**
 *选择图片来源dialog
 */
public class SelectHeadPanel implements OperateDialog.OnOperateListener {
    public static final short REQUEST_CODE_CAMERA = 0X6AB1;
    public static final short REQUEST_CODE_PICK = 0X6AB2;
    public static final short REQUEST_CODE_CROP = 0X6AB3;

    private OperateDialog dialog;
    private Activity activity;
    private String picturePath;

    public SelectHeadPanel(Activity activity) {
        this.activity = activity;
        // Rounded to the nearest pixel so both options share one absolute text size.
        int width = (int) (ResourcesUtil.getInstance(activity).getMediumTextSize() + 0.5f);
        CharSequence[] names = new CharSequence[2];
        // The span ends used below, 2 and 5, equal the lengths of the two labels, so each span
        // covers its whole label.
        names[0] = new SpannableString("拍照");
        ((SpannableString) names[0]).setSpan(new AbsoluteSizeSpan(width), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        names[1] = new SpannableString("从相册选择");
        ((SpannableString) names[1]).setSpan(new AbsoluteSizeSpan(width), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog = HostImpl.getHostInterface(activity).getBottomOperateDialog(activity, names);
        dialog.setOnClickListener(this);
    }

    /**
     * 选择头像或者图片
     */
    public void show(Activity activity, String PicturePath) {
        // A null or empty path is rejected with an Error instead of being stored for the camera
        // branch.
        if (TextUtils.isEmpty(PicturePath)) {
            throw new Error("传入的图片路径不能为空");
        }
        picturePath = PicturePath;
        // The dialog is shown on the Activity passed here, while the click handlers below use the
        // Activity given to the constructor.
        dialog.show(activity);
    }

    public String getPath() {
        return picturePath;
    }

    public boolean needCrop(String mCurrentPhotoPath) {
        return HeadPortraitUtil.needCrop(mCurrentPhotoPath);
    }

    public String cropPicture(Uri uri) {
        return HeadPortraitUtil.cropPicture(activity, uri, REQUEST_CODE_CROP);
    }

    @Override
    public void OnClick(int position) {
        switch (position) {
            case 0: // 拍照
                // When no camera is reported, a message is shown and nothing is launched.
                if(Utility.getCameraNum()==0){
                    EduYunClientApp.getInstance(activity).showMessage("当前设备不支持该功能!");
                    return;
                }
                HeadPortraitUtil.image_capture(activity, picturePath, REQUEST_CODE_CAMERA);
                break;
            case 1: // 从相册选择
                HeadPortraitUtil.action_pick(activity, REQUEST_CODE_PICK);
                break;
        }
    }
}
