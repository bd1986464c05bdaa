/*
 * Drives the avatar choice sheet: a bottom dialog with three options (gallery pick, camera
 * capture, full picture view) whose clicks start the matching activities, the first two for a
 * result. The caller builds it with an activity, calls setTempPath before the camera option is
 * used, and calls show with an optional picture path. Results return to that activity's
 * onActivityResult under the three request codes. The static needCrop and cropPicture let the
 * caller decide whether to crop and learn where the cropped JPEG will be written.
 */
package garneRio.EduYunClient.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;

import java.io.File;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;
import garneRio.EduYunClient.ui.picture.PictureActivity;

public class UserHeadPanel implements OperateDialog.OnOperateListener {
    private Activity activity;
    private OperateDialog dialog;

    public UserHeadPanel(Activity activity) {
        this.activity = activity;
        ResourcesUtil resourcesUtil = ResourcesUtil.getInstance(activity);
        int size = resourcesUtil.getMediumTextSize();
        // Each span covers its whole label: the end indexes 5, 2 and 4 match the label lengths, so
        // changing a label means changing its end index, or setSpan throws.
        CharSequence[] items = new CharSequence[]{
                new SpannableString("从相册选择"),
                new SpannableString("拍照"),
                new SpannableString("查看大图"),
        };
        ((SpannableString) items[0]).setSpan(new AbsoluteSizeSpan(size), 0, 5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((SpannableString) items[1]).setSpan(new AbsoluteSizeSpan(size), 0, 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((SpannableString) items[2]).setSpan(new AbsoluteSizeSpan(size), 0, 4,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog = new CommonBottomOperateDialog(activity, items);
        // this receives clicks, so the positions in OnClick must stay in the same order as items.
        dialog.setOnClickListener(this);
    }

    /**
     * Set by show and read by the view option; empty means falling back to the stored user image.
     */
    private String picturePath;

    public void show(Activity activity, String picturePath) {
        this.picturePath = picturePath;
        dialog.show(activity);
        // The view option at index 2 is hidden only when both picturePath and the stored user
        // image are empty; this runs after dialog.show.
        if (TextUtils.isEmpty(this.picturePath)) {
            if (TextUtils.isEmpty(BaseData.getInstance(activity).img)) {
                dialog.setVisibility(2, View.GONE);
            } else {
                dialog.setVisibility(2, View.VISIBLE);
            }
        } else {
            dialog.setVisibility(2, View.VISIBLE);
        }
    }

    public static final short REQUEST_CODE_CAMERA = 0x6AB1;
    public static final short REQUEST_CODE_PICK = 0x6AB2;
    public static final short REQUEST_CODE_CROP = 0x6AB3;

    /**
     * Edge length in pixels for the crop output and the needCrop threshold.
     */
    public static final int CROP_SIZE = 600;

    public static boolean needCrop(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the size without loading pixels. Example: 800x500 needs a
        // crop since 800 > 600, while 600x600 does not; a file that cannot be decoded reports -1
        // for both and returns false.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);
        return options.outHeight > CROP_SIZE || options.outWidth > CROP_SIZE;
    }

    /**
     * Starts the system crop action for a square 600x600 JPEG and returns the output path at once,
     * before any crop happens; the caller keeps it to read the file when REQUEST_CODE_CROP
     * returns.
     */
    public static String cropPicture(Uri uri, Activity activity) {
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);//黑边
        // The timestamp gives each call a new file name under the temp directory.
        String out_file_path = FilePathUtil.getTempPath(activity) + "/IMG_" + System.currentTimeMillis();
        Uri uri_out = Uri.fromFile(new File(out_file_path));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri_out);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        activity.startActivityForResult(intent, REQUEST_CODE_CROP);
        return out_file_path;
    }

    /**
     * Camera output file; it must be set before the camera option is tapped, since new File(null)
     * throws NullPointerException.
     */
    String headTempPath;

    public void setTempPath(String headTempPath) {
        this.headTempPath = headTempPath;
    }

    @Override
    public void OnClick(int position) {
        switch (position) {
            case 0:
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setType("image/*");
                activity.startActivityForResult(pickIntent, REQUEST_CODE_PICK);
                break;
            case 1:// 拍照
                // With no camera a message is shown; without the CAMERA permission it is only
                // requested and the method returns, so the user taps again after granting it.
                if (Utility.getCameraNum() == 0) {
                    EduYunClientApp.getInstance(activity).showMessage("当前设备不支持该功能!");
                    return;
                }
                if (!PermissionUtils.checkPermission(activity, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 65450);
                    return;
                }
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The photo is written to headTempPath, which is where the caller reads it after
                // REQUEST_CODE_CAMERA.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(headTempPath)));
                activity.startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
                break;
            case 2:// 查看大图
                // An empty picturePath shows the stored user image with its thumbnail, or nothing
                // if that is empty too; a given path is shown without a thumbnail.
                if (TextUtils.isEmpty(picturePath)) {
                    BaseData baseData = BaseData.getInstance(activity);
                    if (!TextUtils.isEmpty(baseData.img)) {
                        PictureActivity.showPicture(activity, baseData.img,
                                baseData.img_thumbnail);
                    }
                } else {
                    PictureActivity.showPicture(activity, picturePath, null);
                }
                break;
        }
    }
}
