/*
 * A teacher fills in the kind, start, end and reason of a leave, adds pictures, and submits
 * through "提交". All four texts must be non-empty after trimming. Pictures go to OSS on a
 * background thread; only when every upload succeeds is the request sent, with their addresses
 * joined by commas. A positive "res" closes the screen with RESULT_OK; otherwise the server's
 * reason or an error is shown.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * A teacher asks leave (4/188): kind, start and end (yyyy-MM-dd HH:mm), reason and up to nine
 * pictures, uploaded to OSS first and sent as their addresses (imgs, comma-joined).
 */
public class TeacherLeaveRequestActivity extends BaseTitleActivity {
    /**
     * The request code for the picture picker and the cap on pictures per request.
     */
    private static final int REQUEST_PICTURE = 1, MAX_PICTURES = 9;
    private EditText type, start, end, reason;
    /**
     * Local paths in the order picked; each is uploaded and sent in this order.
     */
    private final ArrayList<String> pictures = new ArrayList<>();

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("请假申请");
        setTitleRight("提交");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_leave_request);
        type = (EditText) findViewById(R.id.teacher_leave_type);
        start = (EditText) findViewById(R.id.teacher_leave_start);
        end = (EditText) findViewById(R.id.teacher_leave_end);
        reason = (EditText) findViewById(R.id.teacher_leave_reason);
        findViewById(R.id.teacher_leave_add_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is opened only below the cap, and asked for just the number of
                // pictures still allowed.
                if (pictures.size() >= MAX_PICTURES)
                    showMessage("最多选择" + MAX_PICTURES + "张");
                else
                    startActivityForResult(new Intent(TeacherLeaveRequestActivity.this, PictureSelectActivity.class)
                            .putExtra("maxCount", MAX_PICTURES - pictures.size()), REQUEST_PICTURE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker that is cancelled, returns no data or answers another request is ignored.
        if (requestCode != REQUEST_PICTURE || resultCode != RESULT_OK || data == null)
            return;
        ArrayList<PhotoBean> photos = data.getParcelableArrayListExtra("input_picture_select_extra");
        LinearLayout row = (LinearLayout) findViewById(R.id.teacher_leave_pics);
        // Stops at the cap even if the picker returned more; each kept path also gets a thumbnail
        // in the row.
        for (int i = 0; photos != null && i < photos.size() && pictures.size() < MAX_PICTURES; i++) {
            pictures.add(photos.get(i).getPath());
            ImageView image = (ImageView) LayoutInflater.from(this).inflate(R.layout.growth2_item_publish_pic, row, false);
            FileCacheForImage.DecodeBitmap(image, photos.get(i).getPath(), FileCacheForImage.SimpleDownCaCheListener.getDefaultPictureListener(this));
            row.addView(image);
        }
    }

    private static String text(EditText e) {
        return e.getText().toString().trim();
    }

    @Override
    public void onClickRight() {
        // Texts are trimmed first, so an entry of only spaces counts as empty.
        if (TextUtils.isEmpty(text(type)) || TextUtils.isEmpty(text(start)) || TextUtils.isEmpty(text(end)) || TextUtils.isEmpty(text(reason))) {
            showMessage("请输入完整信息");
            return;
        }
        showLoad();
        // Pictures go under "leave/" plus the school id; the path is built on the main thread
        // before the upload starts.
        final String dir = "leave/" + BaseData.getInstance(this).getIdentity().school_id + "/";
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder imgs = new StringBuilder();
                for (String path : pictures) {
                    // The picture name is built from the local path, and upload returns null on
                    // failure.
                    String url = OSSUtil.getInstance(TeacherLeaveRequestActivity.this).upload(dir, OSSUtil.getOSSPictureName(path, true), path);
                    // The first failed upload aborts the rest; imgs set to null marks the failure.
                    if (url == null) {
                        imgs = null;
                        break;
                    }
                    imgs.append(imgs.length() > 0 ? "," : "").append(url);
                }
                // With no pictures this is "" and the request is still sent.
                final String uploaded = imgs == null ? null : imgs.toString();
                // Back on the main thread to show the result or start the request.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (uploaded == null) {
                            dismissLoad();
                            showMessage("图片上传失败");
                        } else {
                            send(uploaded);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Called only after all uploads succeed; loading stays shown until the reply arrives.
     */
    private void send(String imgs) {
        JSONObject json = new JSONObject();
        try {
            UserDateBean.updateAlldate(json, BaseData.getInstance(this).getIdentity());
            // Times are sent as typed; nothing here checks their format or that end follows start.
            json.put("type_name", text(type)).put("start_time", text(start)).put("end_time", text(end)).put("leave_reason", text(reason)).put("imgs", imgs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHostInterface.startTcp(this, 4, 188, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // Hidden first, so every outcome below ends the loading state.
                dismissLoad();
                if (!result.isSuccessed()) {
                    showMessage(result.getContent());
                    return;
                }
                // o stays null when the reply is not JSON, which leads to "数据错误" below.
                JSONObject o = null;
                try {
                    o = new JSONObject(result.getContent());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only a positive "res" counts as success; a missing one reads as 0 and fails.
                if (o != null && o.optInt("res") > 0) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showMessage(o == null ? "数据错误" : o.optString("reason"));
                }
            }
        });
    }
}
