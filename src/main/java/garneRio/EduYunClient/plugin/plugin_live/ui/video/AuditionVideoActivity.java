/*
 * Lets a teacher pick, upload or clear one audition video. Picking opens VideoSelectActivity for a
 * result. The returned video's frame is shown, and UploadVideo passes the file to the host's
 * compressVideo together with mHandler. The handler uploads either the compressed copy or the
 * original on a worker thread, then posts the returned URL back to itself, and a non-empty URL is
 * sent with the teacher id through startTcp. The delete button sends an empty name through that
 * same request, so mVideoBean must be set before compression starts because the fallback branch
 * reads it.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.VideoBean;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 试听视频
 */
public class AuditionVideoActivity extends BaseTitleActivity {

    /**
     * Request code used to open VideoSelectActivity and matched again in onActivityResult.
     */
    private static final int ADD_AUDITION_VIDEO = 0x112;
    /**
     * Teacher id from the "IntentData" extra, 0 when the extra is absent; it is sent with every
     * show_video request, uploads and deletes alike.
     */
    private int mTeacher_id;
    /**
     * Video being uploaded; the original-file branch of mHandler reads its path when its worker
     * thread runs.
     */
    private VideoBean mVideoBean;
    private ImageView mIv_video;
    private View mRl_image;
    /**
     * Existing video name from the launching intent; when non-empty, its first-frame URL from
     * OSSUtil is shown as the preview on open.
     */
    private String show_video;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audition_video);

        mTeacher_id = getIntent().getIntExtra("IntentData", 0);
        show_video = getIntent().getStringExtra("show_video");
        initView();
    }

    private void initView() {
        mRl_image = findViewById(R.id.rl_image);
        mIv_video = (ImageView) findViewById(R.id.iv_video);

        findViewById(R.id.iv_delete).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.btn_add_video).setOnClickListener(mUnDoubleClickListener);

        // With no existing video the preview area keeps its layout visibility, so only the add
        // button is offered.
        if(!StringFormatUtil.isStringEmpty(show_video)){
            FileCacheForImage.DisplayImage(OSSUtil.getVideoFirstFrameUrl(show_video), mIv_video, new FileCacheForImage.Options());
            mRl_image.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.audition_video));
        setDefaultBack();
    }

    /**
     * Bound to the main looper, so showMessage and dismissLoad run on the UI thread while the
     * blocking uploads run on worker threads that post back here.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 303317920:
                    // 压缩成功 上传压缩后的视频
                    final String path = (String) msg.obj;
                    // The upload blocks, so it runs off the UI thread; the compressed temporary
                    // file is deleted afterwards whether or not a URL came back.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String url = OSSUtil.getInstance(AuditionVideoActivity.this).uploadvideo("live/", path);
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                            // Both upload branches finish the same way, posting the URL (possibly
                            // null or empty) under the completion code handled below.
                            Message mMessage = mHandler.obtainMessage();
                            mMessage.what = 303317922;
                            mMessage.obj = url;
                            mHandler.sendMessage(mMessage);
                        }
                    }).start();
                    break;
                case 303317921:
                    // 压缩失败 上传原视频
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Uploads the untouched file at the path of mVideoBean as set by
                            // UploadVideo; nothing is deleted afterwards since this is the user's
                            // own file.
                            String url = OSSUtil.getInstance(AuditionVideoActivity.this).uploadvideo("live/", mVideoBean.getPath());
                            Message mMessage = mHandler.obtainMessage();
                            mMessage.what = 303317922;
                            mMessage.obj = url;
                            mHandler.sendMessage(mMessage);
                        }
                    }).start();
                    break;

                case 303317922:
                    // 上传完成
                    String video_url = (String) msg.obj;
                    // Only an empty URL ends the flow here; on success the loading dialog stays up
                    // until the server reply in uploadShowVideo dismisses it.
                    if (!StringFormatUtil.isStringEmpty(video_url)) {
                        // 发送试听视频到app服务器
                        uploadShowVideo(video_url);
                    } else {
                        // Url没返回 ，请求失败
                        showMessage(getString(R.string.network_is_not_available));
                        dismissLoad();
                    }
                    break;
            }
        }
    };

    /**
     * Shows the loading dialog, then asks the host to compress into a sibling file with "_c"
     * inserted before the last extension, e.g. "/sdcard/a.mp4" becomes "/sdcard/a_c.mp4". A path
     * without any "." makes lastIndexOf return -1 and substring throw.
     */
    private void UploadVideo(VideoBean mFile) {
        // 显示提交进度
        showLoad();
        // 压缩视频
        this.mVideoBean = mFile;

        String path = mFile.getPath().substring(0, mFile.getPath().lastIndexOf("."));
        String last = mFile.getPath().substring(mFile.getPath().lastIndexOf("."), mFile.getPath().length());
        mHostInterface.compressVideo(mFile.getPath(), path + "_c" + last, AuditionVideoActivity.this, mHandler);
    }



    // 上传试听视频
    private void uploadShowVideo(final String file_name) {
        // An empty file_name clears the teacher's video; any other value stores it as the new
        // audition video.
        try {
            JSONObject object = new JSONObject();
            object.put("teacher_id", mTeacher_id);
            object.put("show_video", file_name);

            // The reply arrives in onTcpListener, and every reply path dismisses the loading
            // dialog opened by UploadVideo.
            mHostInterface.startTcp(this, 25, 58,
                    object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject resultObject = new JSONObject(result.getContent());
                            // A positive "res" means success; only the clearing case shows a
                            // message and hides the preview, while a successful upload adds no
                            // further feedback.
                            if (resultObject.optInt("res") > 0) {
                                if (TextUtils.isEmpty(file_name)) {
                                    showMessage(getString(R.string.delete_success));
                                    mRl_image.setVisibility(View.GONE);
                                }
                            } else {
                                // On a refused request the server's "reason" text is shown as is.
                                String reason = resultObject.optString("reason");
                                showMessage(reason);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On a failed request the result content is shown as the message.
                        showMessage(result.getContent());

                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the preview and state untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADD_AUDITION_VIDEO:
                    if(data != null) {
                        // The picker returns its list under "videos"; its setClick clears before
                        // adding, so the list holds at most one video and the loop uploads at most
                        // once.
                        List<VideoBean> mFiles = (ArrayList<VideoBean>) data.getSerializableExtra("videos");
                        mRl_image.setVisibility(View.VISIBLE);
                        for (int i = 0; i < mFiles.size(); i++) {
                            VideoBean bean = mFiles.get(i);
                            // The frame is decoded synchronously from the local path so the
                            // preview appears before the upload starts.
                            Bitmap bitmap = VideoUtil.getvideoframe(bean.getPath());
                            mIv_video.setImageBitmap(bitmap);
                            UploadVideo(bean);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                int id = v.getId();
                // Clearing goes through the same request with an empty name, which the reply
                // handler treats as a removal.
                if (id == R.id.iv_delete) {
                    uploadShowVideo("");
                } else if (id == R.id.btn_add_video) {
                    // The choice comes back through onActivityResult under ADD_AUDITION_VIDEO.
                    Intent mIntent = new Intent(AuditionVideoActivity.this, VideoSelectActivity.class);
                    startActivityForResult(mIntent, ADD_AUDITION_VIDEO);
                }
            }
        };
    }

}
