/*
 * Shows a modal progress dialog that uploads local picture paths through OSSUtil one after
 * another. Each path already holding a value in the shared uploadMap is skipped, and each new
 * upload stores its returned value there under the path. The target directory comes from the
 * listener and is asked for again before every file. On completion the listener gets the values
 * for all paths in input order. An empty directory, a failed upload or the cancel button ends the
 * run through onUploadPicturesFail and closes the dialog.
 */
package garneRio.EduYunClient.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.oss.OSSUtil;

/**
 * 上传图片的对话框
 */
public class CommonUploadPicturesDialog extends AlertDialog implements View.OnClickListener {
    /**
     * getOSSDirDirectory is called once per file that still needs uploading. The result list
     * follows localImages order and is null for an empty list. The fail index is -1 for a missing
     * directory or a cancel.
     */
    public interface onCommonUploadPicturesListener {
        String getOSSDirDirectory();

        void onUploadPicturesResult(List<String> oss_uris);

        void onUploadPicturesFail(int index, String error);
    }

    private TextView mTitle,mProgressText;
    private ProgressBar progressBar;

    //需要上传的图片
    private final List<String> localImages;
    /**
     * Maps each local path to the first string from its upload callback. The caller owns it, so
     * values survive between dialogs that share the map.
     */
    private final Map<String, String> uploadMap;
    private onCommonUploadPicturesListener mUploadListener;

    /**
     * @param localImages 需要上传的图片
     * @param uploadMap 上传图片的缓存
     * @param mUploadListener 监听
     */
    public CommonUploadPicturesDialog(@NonNull Context context, List<String> localImages, Map<String, String> uploadMap, onCommonUploadPicturesListener mUploadListener) {
        super(context);
        this.localImages = localImages;
        this.uploadMap = uploadMap;
        this.mUploadListener = mUploadListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window fills the width, sits vertically centred, dims what lies behind and has a
        // transparent background.
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.gravity = Gravity.CENTER_VERTICAL;
            window.setAttributes(wlp);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        setContentView(R.layout.view_dialog_common_upload_picture);
        setCanceledOnTouchOutside(false);
        // Neither back nor an outside touch closes the dialog, so it ends only through completion,
        // failure or the cancel button.
        setCancelable(false);
        mTitle = (TextView) findViewById(R.id.popwindow_contact_school_upload_pictrues_count);
        mProgressText = (TextView) findViewById(R.id.popwindow_contact_school_upload_progress_text);
        progressBar = (ProgressBar) findViewById(R.id.popwindow_contact_school_upload_pictrues_progressbar);
        findViewById(R.id.popwindow_conatct_school_uploads_progress_cancel).setOnClickListener(this);
    }

    private void updateTitle(int current) {
        // The index is shown one-based, so the third of five pictures reads (3/5).
        mTitle.setText(String.format(Locale.getDefault(), "上传图片(%d/%d)", current + 1, localImages.size()));
    }

    @Override
    public void show() {
        // No dialog appears for an empty list; the listener is told at once with null.
        if (localImages.size() > 0) {
            super.show();
            progressBar.setKeepScreenOn(true);
            beginUpload();
        } else {
            if (mUploadListener != null) {
                mUploadListener.onUploadPicturesResult(null);
            }
        }
    }

    @Override
    protected void onStop() {
        // Undoes the keep-screen-on flag set in show(), however the dialog was closed.
        progressBar.setKeepScreenOn(false);
        super.onStop();
    }

    private void beginUpload() {
        if (localImages.size() > 0) {
            uploadImage(0);
        }
    }

    /**
     * Finishing builds the result by looking up each path in uploadMap. A path already present
     * skips ahead by calling this with index + 1; otherwise the next call comes from the upload
     * callback after success.
     */
    private void uploadImage(int index) {
        if (index >= localImages.size()) {
            //图片传送完毕
            if (mUploadListener != null) {
                List<String> oss_uris = new ArrayList<>();
                for (String path : localImages) {
                    oss_uris.add(uploadMap.get(path));
                }
                mUploadListener.onUploadPicturesResult(oss_uris);
            }
            dismiss();
            return;
        }
        String bean = localImages.get(index);
        if (TextUtils.isEmpty(uploadMap.get(bean))) {
            uploadImage(bean, index);
        } else {
            uploadImage(index + 1);
        }
    }

    private void uploadImage(final String path, final int index) {
        // Stops the chain once a failure or cancel has dismissed the dialog.
        if (!isShowing()) {
            return;
        }
        updateTitle(index);
        progressBar.setProgress(0);

        // With no listener the directory stays null, so the batch fails at once with index -1.
        String oss_file_path = null;
        if (mUploadListener != null) {
            oss_file_path = mUploadListener.getOSSDirDirectory();
        }
        if (TextUtils.isEmpty(oss_file_path)) {
            uploadFail(-1, "directory null");
            return;
        }

        // Every path is treated as a picture when the remote name is built.
        OSSUtil.getInstance(getContext()).upload_ex(oss_file_path, OSSUtil.getOSSPictureName(path, true), path, new OSSUtil.onUploadListener() {
            @Override
            public void result(String context, String oss_uri, String error) {
                // A callback arriving after dismissal changes nothing, so a cancelled batch leaves
                // uploadMap as it was.
                if (isShowing()) {
                    // Only an empty first argument decides failure. Otherwise the value is cached
                    // under the path and the next index starts.
                    if (TextUtils.isEmpty(context)) {
                        uploadFail(index, String.format(Locale.getDefault(), "index = %d upload fail", index));
                    } else {
                        uploadMap.put(path, context);
                        uploadImage(index + 1);
                    }
                }
            }

            @Override
            public void progress(int length, long currentSize, long fileSize) {
                // The percentage covers the current file; for example, 300 of 1200 bytes shows 25.
                int pg = (int) ((currentSize) * 100.0F / (fileSize));
                progressBar.setProgress(pg);
                mProgressText.setText(String.format(Locale.getDefault(), "已上传%d%%", pg));
            }
        });
    }

    private void uploadFail(int index, String error) {
        if (mUploadListener != null) {
            mUploadListener.onUploadPicturesFail(index, error);
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.popwindow_conatct_school_uploads_progress_cancel) {
            // A cancel is reported as a failure with index -1 and a null error.
            uploadFail(-1, null);
            dismiss();
        }
    }
}
