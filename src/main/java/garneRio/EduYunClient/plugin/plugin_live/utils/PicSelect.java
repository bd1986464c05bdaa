/*
 * Lets the user get a picture for one of three certificate kinds (ID card, education or honor),
 * either from the gallery or from the camera, and builds a square crop request for the result. The
 * constructor fixes a kind and builds a two-entry bottom menu. show() stores the camera output
 * path, makes this picker's kind current and opens the menu, and OnClick then launches the chosen
 * activity with the request code for that kind. Results come back to the host activity's
 * onActivityResult under those codes, which identify both kind and step. needCrop and cropPicture
 * serve the crop step, whose code again comes from the shared static kind.
 */
package garneRio.EduYunClient.plugin.plugin_live.utils;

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

import java.io.File;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;

public class PicSelect implements OperateDialog.OnOperateListener {
    private Activity activity;
    private OperateDialog dialog;
    /**
     * Each kind and step has its own request code, so a single onActivityResult can tell which
     * picture and which step a result belongs to.
     */
    public static final short REQUEST_CODE_CARD_CAMERA = 21666;
    public static final short REQUEST_CODE_CARD_PICK = 21667;
    public static final short REQUEST_CODE_CARD_CROP = 21668;

    public static final short REQUEST_CODE_EDU_CAMERA = 21669;
    public static final short REQUEST_CODE_EDU_PICK = 21670;
    public static final short REQUEST_CODE_EDU_CROP = 21671;

    public static final short REQUEST_CODE_HONOR_CAMERA = 21672;
    public static final short REQUEST_CODE_HONOR_PICK = 21673;
    public static final short REQUEST_CODE_HONOR_CROP = 21664;


    // 6833: 身份证, 6834: 学历, 6835: 荣誉
    private static int type;
    /**
     * The kind this instance was built for; it survives changes that other pickers make to the
     * static type.
     */
    private int pickType;
    String headTempPath;
    /**
     * Where the camera writes its photo. It is set by show() and must be present before the camera
     * entry is tapped.
     */
    private String picturePath;//图片保存路径

    public PicSelect(Activity activity, int type) {
        this.activity = activity;
        // type is static and cropPicture reads it, so show() sets it from this picker's pickType.
        // Any value other than 6833, 6834 or 6835 starts no activity.
        this.type = type;
        this.pickType = type;
        ResourcesUtil.getInstance(activity).getMediumTextSize();
        CharSequence[] nameArrs = new CharSequence[2];
        nameArrs[0] = new SpannableString("从相册选择");
        ((SpannableString) nameArrs[0]).setSpan(14, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameArrs[1] = new SpannableString("拍照");
        ((SpannableString) nameArrs[1]).setSpan(14, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //自定义底部弹出菜单
        dialog = new CommonBottomOperateDialog(activity, nameArrs);
        dialog.setOnClickListener(this);
    }

    /**
     * 打开底部弹出窗口
     *
     * @param picturePath 拍照存储时图片的路径
     */
    public void show(Activity activity, String picturePath) {
        if (TextUtils.isEmpty(picturePath)) {
            // An empty path is rejected up front because the camera intent needs a file to write
            // to. Error is thrown rather than an Exception, so ordinary catch (Exception) blocks
            // do not catch it.
            throw new Error("传入的图片路径不能为空");
        }
        this.picturePath = picturePath;
        // Restores the shared static kind from this instance so OnClick and cropPicture use this
        // picker's request codes, even if another PicSelect was created since.
        type = pickType;
        dialog.show(activity);
    }

    /**
     * 获取图片地址
     */
    public String getPath() {
        return picturePath;
    }


    /**
     * Maximum side in pixels: larger pictures need cropping, and crops are produced at this square
     * size.
     */
    public static final int CROP_SIZE = 600;

    /**
     * 判断图片是否需要裁切
     */
    public static boolean needCrop(String picturePath) {
        if (TextUtils.isEmpty(picturePath)) {
            return false;
        }
        BitmapFactory.Options option = new BitmapFactory.Options();
        // Only the dimensions are decoded, so no pixel memory is allocated. For example, an
        // 800x500 picture has width 800 > 600 and needs a crop, while a 600x600 one does not.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, option);
        return (option.outHeight > CROP_SIZE || option.outWidth > CROP_SIZE);
    }

    /**
     * 图片裁切
     *
     * @return 裁剪结果路径
     */
    public static String cropPicture(Uri imageUri, Activity activity) {
        Intent intent = new Intent();
        // Uses the camera app's crop action with a 1:1 frame, 600x600 output and upscaling
        // allowed. It writes a JPEG to a new timestamped file in the temp directory instead of
        // returning the bitmap inside the intent.
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);// 输出图片大小
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        String temPath = FilePathUtil.getTempPath(activity) + "/" + "IMG_" + System.currentTimeMillis();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(temPath)));//输出路径
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        // The request code comes from the static type last set by show() or a constructor. For any
        // other value no activity starts, but the temp path is still returned.
        if (type == 6833) {
            activity.startActivityForResult(intent, REQUEST_CODE_CARD_CROP);
        } else if (type == 6834) {
            activity.startActivityForResult(intent, REQUEST_CODE_EDU_CROP);
        } else if (type == 6835) {
            activity.startActivityForResult(intent, REQUEST_CODE_HONOR_CROP);
        }
        // Returned at once; the crop activity writes the file at this path only when it completes.
        return temPath;
    }


    public void setTempPath(String temPath) {
        headTempPath = temPath;
    }

    @Override
    public void OnClick(int position) {

        Intent intent = null;
        // Position 0 is the first menu entry (gallery) and position 1 the second (camera),
        // matching the order of nameArrs.
        switch (position) {
            case 0://打开系统相册
                intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                if (type == 6833) {
                    activity.startActivityForResult(intent, REQUEST_CODE_CARD_PICK);
                } else if (type == 6834) {
                    activity.startActivityForResult(intent, REQUEST_CODE_EDU_PICK);
                } else if (type == 6835) {
                    activity.startActivityForResult(intent, REQUEST_CODE_HONOR_PICK);
                }
                break;
            case 1:// 打开照相机
                int numberOfCameras = Utility.getCameraNum();
                // On a device with no camera, a message is shown and nothing is launched.
                if (numberOfCameras == 0) {
                    EduYunClientApp.getInstance(activity).showMessage("当前设备不支持该功能!");
                } else {
                    //判断相机权限
                    if (!PermissionUtils.checkPermission(activity, Manifest.permission.CAMERA)) {
                        // Without the permission, only the request is made and the method returns.
                        // The camera does not open automatically after a grant, so the user has to
                        // tap the entry again.
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 65450);
                        return;
                    }
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The full-size photo is written to the picturePath given to show(), so the
                    // result carries no image data and the caller reads the file.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picturePath)));
                    if (type == 6833) {
                        activity.startActivityForResult(intent, REQUEST_CODE_CARD_CAMERA);
                    } else if (type == 6834) {
                        activity.startActivityForResult(intent, REQUEST_CODE_EDU_CAMERA);
                    } else if (type == 6835) {
                        activity.startActivityForResult(intent, REQUEST_CODE_HONOR_CAMERA);
                    }
                }
                break;
        }


    }
}
