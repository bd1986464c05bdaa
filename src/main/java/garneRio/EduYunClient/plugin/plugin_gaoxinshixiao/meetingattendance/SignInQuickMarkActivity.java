/*
 * Fetches the sign-in QR code for one meeting and shows it, with a button to save it to the
 * gallery. The meeting id and select_type arrive as Intent extras, read in onCreate before the
 * request is built. The request carries the user's identity fields plus those two values. When res
 * is positive and QR text is present, a bitmap is generated, scaled to the common_dp_270 size and
 * shown, and only then is the save button wired up. The right title button calls
 * MeetingFragment.refresh and then hands off to ActivityListUtil with
 * MeetingAttendanceListActivity as the target.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceOperate;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.fragment.MeetingFragment;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.ImageUtils;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

public class SignInQuickMarkActivity extends BaseTitleActivity {

    /**
     * Becomes 0 when the IntentData extra is missing.
     */
    private int id;//会议id
    private ImageView iv_sign_in_icon;
    /**
     * Defaults to 0 when the extra is absent, and is sent unchanged in the request.
     */
    private int select_type;

    @Override
    public void initTitle() {
        setTitleMiddle("签到二维码");
        setDefaultBack();
        setTitleRight("确定");
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        MeetingFragment.refresh(this,99,0);
        ActivityListUtil.BackActivity(this, MeetingAttendanceListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the layout and the request, so id and select_type are set by the
        // time getMeetingAttendanceOperate builds its parameters.
        getIntentData();
        setContentView(R.layout.activity_sign_in_quickmark);
        iv_sign_in_icon = findViewById(R.id.iv_sign_in_icon);
        getMeetingAttendanceOperate();
    }

    private void getIntentData() {
        id = getIntent().getIntExtra("IntentData",0 );
        select_type = getIntent().getIntExtra("select_type",0);
    }

    private void getMeetingAttendanceOperate() {
        // When offline, the screen stays without a QR image and the save button has no listener.
        if (!Utility.isNetworkAvailable(this)){
            showMessage("网络异常");
            return;
        }
        showLoad();
        //拼接参数
        try {
            JSONObject jsonParams = new JSONObject();
            // updateAlldate fills jsonParams with the identity's fields first. Since
            // JSONObject.put replaces existing keys, the id and select_type put afterwards win
            // over any same-named entries.
            UserDateBean.updateAlldate(jsonParams,BaseData.getInstance(this).getIdentity());
            jsonParams.put("id",id);//id
            jsonParams.put("select_type",select_type);//1为从创建获取的id
            MeetingAttendanceOperate.getMeetingAttendanceOperate(this, jsonParams, new OnResultListener<MeetingAttendanceOperate>() {

                @Override
                public void onResult(MeetingAttendanceOperate result, String failReason) {
                    dismissLoad();
                    // Both a non-null result and res above 0 are required; otherwise failReason is
                    // shown.
                    if (result != null && result.res > 0){
                        if (!TextUtils.isEmpty(result.QR_code_info)) {
                            Bitmap mBitmap = CommonUtilsManager.getQRCodeBitmap(result.QR_code_info, FileCacheUtil.getDownloadFilePath(SignInQuickMarkActivity.this, result.QR_code_info));

                            //处理二维码图片到指定大小
                            int width = mBitmap.getWidth();
                            int height = mBitmap.getHeight();
                            int newWidth = getResources().getDimensionPixelSize(R.dimen.common_dp_270);
                            int newHeight = getResources().getDimensionPixelSize(R.dimen.common_dp_270);
                            Matrix matrix = new Matrix();
                            // Each scale factor is target size over source size for that axis. For
                            // example, a 400 px bitmap with an 810 px target gives 2.025, so the
                            // output matches the target size whatever size was generated.
                            matrix.postScale(newWidth / (float) width, newHeight / (float) height);
                            final Bitmap bitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height, matrix, true);
                            if (bitmap != null) {
                                iv_sign_in_icon.setImageBitmap(bitmap);
                            }
                            //二维码保存到本地
                            findViewById(R.id.btn_saveQR).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (bitmap != null)
                                        ImageUtils.saveImageToGallery(SignInQuickMarkActivity.this, bitmap, 2);
                                }
                            });
                        } else {
                            showMessage("生成二维码失败");

                        }

                    }
                    else{
                        showMessage(failReason);
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
