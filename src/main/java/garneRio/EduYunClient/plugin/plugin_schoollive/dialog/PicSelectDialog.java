/*
 * Offers a bottom menu to pick an image from the gallery or take a photo, and starts the matching
 * activity for result. The caller passes the destination path to show, then handles the two
 * request codes in its own onActivityResult. A camera shot is written to that path, which getPath
 * returns. The camera option first checks that a camera exists and that permission is granted.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import java.io.File;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.Utility;

/**
 * 选取图片
 */

public class PicSelectDialog implements OperateDialog.OnOperateListener{
    private String picturePath;
    /**
     * Request codes the caller matches in onActivityResult, one for the camera and one for the
     * gallery.
     */
    public static final short REQUEST_CODE_CARD_CAMERA = 0x54A2;//CARD 拍照
    public static final short REQUEST_CODE_CARD_PICK = 0x54A3;//CARD 相册选择
    private OperateDialog dialog;
    private Activity activity;
    public PicSelectDialog(Activity activity){
        this.activity=activity;
        dialog = HostImpl.getHostInterface(activity).getBottomOperateDialog(activity, new String[]{"从相册选择", "拍照"});
        dialog.setOnClickListener(this);
    }

    public void show(String picPath){
        // An empty path is rejected with an Error because the camera option writes to this path.
        if(TextUtils.isEmpty(picPath))
            throw new Error("传入的图片路径不能为空");
        this.picturePath=picPath;
        dialog.show(activity);
    }

    /**
     * 获得拍照的图片路径
     */
    public String getPath(){
        return picturePath;
    }

    @Override
    public void OnClick(int position) {
        // Positions follow the menu array: 0 is the gallery and 1 is the camera.
        switch (position) {//图片选择
            case 0:
                Intent intentPick = new Intent(Intent.ACTION_PICK);
                intentPick.setType("image/*");
                activity.startActivityForResult(intentPick,REQUEST_CODE_CARD_PICK);
                break;
            case 1:
                if(Utility.getCameraNum()==0){
                    EduYunClientApp.getInstance(activity).showMessage("当前设备不支持该功能!");
                    return;
                }
                // Without camera permission, it asks for it and returns, so the user must choose
                // the camera option again after granting.
                if(!PermissionUtils.checkPermission(activity, Manifest.permission.CAMERA)){
                    ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CAMERA},65450);
                    return;
                }
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera saves the full image to picturePath through a file Uri instead of
                // returning a thumbnail.
                Uri cameraImg = Uri.fromFile(new File(picturePath));
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, cameraImg);
                activity.startActivityForResult(intentCamera,REQUEST_CODE_CARD_CAMERA);
                break;
        }
    }
}
