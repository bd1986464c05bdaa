/*
 * Runs a modal, non-cancellable dialog that uploads a list of beans to OSSUtil one at a time and
 * shows progress for the current file. show() starts the work, and each successful upload callback
 * moves on to the next index. Entries whose local path already has a value in uploadMap are
 * skipped. Successful uploads are written into that same map, so the caller can reuse it on a
 * later run. When the chain ends, the listener gets the stored values in input order. A failure or
 * the cancel button reports through onUploadPicturesFail instead.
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
 * 上传图片等可以批量选择的文件的对话框
 */
public class CommonUploadDialog<T extends CommonUploadBean> extends AlertDialog implements View.OnClickListener {
    /**
     * The result list matches localImages in order, and is null when the list was empty. The fail
     * index is the failing item, or -1 when the directory is empty or the user cancelled; a cancel
     * passes a null error.
     */
    public interface onCommonUploadListener {
        void onUploadPicturesResult(List<String> oss_uris);

        void onUploadPicturesFail(int index, String error);
    }

    private TextView mTitle,mProgressText;
    private ProgressBar progressBar;

    //需要上传的图片
    private final List<T> localImages;
    /**
     * Keyed by local file path, holding the first string handed to the upload callback. The caller
     * supplies it and this dialog writes into it.
     */
    private final Map<String, String> uploadMap;
    private onCommonUploadListener mUploadListener;

    /**
     * @param localImages 上传对象集合(不能为空)
     * @param uploadMap 缓存已经上传的文件，防止重复，以本地路径为键
     * @param mUploadListener 监听
     */
    public CommonUploadDialog(@NonNull Context context, List<T> localImages, Map<String, String> uploadMap, onCommonUploadListener mUploadListener) {
        super(context);
        this.localImages = localImages;
        this.uploadMap = uploadMap;
        this.mUploadListener = mUploadListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets a full-width, vertically centred window that dims what is behind it. The background
        // is transparent so only the layout's own drawing shows.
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
        // The back key and outside touches cannot close it, so the cancel button is the only way
        // out for the user, and it reports a failure.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mTitle = (TextView) findViewById(R.id.popwindow_contact_school_upload_pictrues_count);
        mProgressText = (TextView) findViewById(R.id.popwindow_contact_school_upload_progress_text);
        progressBar = (ProgressBar) findViewById(R.id.popwindow_contact_school_upload_pictrues_progressbar);
        findViewById(R.id.popwindow_conatct_school_uploads_progress_cancel).setOnClickListener(this);
    }

    private void updateTitle(int current) {
        // Turns the zero-based index into a one-based count, so index 0 of 3 reads (1/3).
        mTitle.setText(String.format(Locale.getDefault(), "上传中(%d/%d)", current + 1, localImages.size()));
    }

    @Override
    public void show() {
        // With an empty list the dialog is never shown, and the listener receives null rather than
        // an empty list.
        if (localImages.size() > 0) {
            super.show();
            // super.show() has already run onCreate, so progressBar exists here. The
            // keep-screen-on flag is cleared again in onStop.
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
        progressBar.setKeepScreenOn(false);
        super.onStop();
    }

    private void beginUpload() {
        if (localImages.size() > 0) {
            uploadImage(0);
        }
    }

    /**
     * Once index reaches the size, every entry is looked up in uploadMap, including ones cached
     * before this run. A cached entry advances directly to index + 1. Otherwise the upload
     * callback advances, so files go strictly one after another.
     */
    private void uploadImage(int index) {
        if (index >= localImages.size()) {
            //图片传送完毕
            if (mUploadListener != null) {
                List<String> oss_uris = new ArrayList<>();
                for (T bean : localImages) {
                    oss_uris.add(uploadMap.get(bean.getLocalFilePath()));
                }
                mUploadListener.onUploadPicturesResult(oss_uris);
            }
            dismiss();
            return;
        }
        T bean = localImages.get(index);
        if (TextUtils.isEmpty(uploadMap.get(bean.getLocalFilePath()))) {
            uploadImage(bean, index);
        } else {
            uploadImage(index + 1);
        }
    }

    private void uploadImage(T bean, final int index) {
        // After a cancel or failure has dismissed the dialog, the chain stops here without
        // starting another upload.
        if (!isShowing()) {
            return;
        }
        updateTitle(index);
        progressBar.setProgress(0);

        // Each bean names its own directory. An empty one aborts the whole batch with index -1.
        String oss_file_path = bean.getOSSDirDirectory();
        if (TextUtils.isEmpty(oss_file_path)) {
            uploadFail(-1, "directory null");
            return;
        }

        final String localPath = bean.getLocalFilePath();
        // Pictures are named with getOSSPictureName and other files with getOSSFileName.
        String oss_file_name = bean.isPicture() ?
                OSSUtil.getOSSPictureName(localPath, true) :
                OSSUtil.getOSSFileName(localPath);
        OSSUtil.getInstance(getContext()).upload_ex(oss_file_path, oss_file_name, localPath, new OSSUtil.onUploadListener() {
            @Override
            public void result(String context, String oss_uri, String error) {
                // Callbacks that arrive after dismissal are ignored, so a cancelled batch neither
                // writes uploadMap nor reports a result.
                if (isShowing()) {
                    // An empty first argument counts as failure, whatever the other arguments say.
                    if (TextUtils.isEmpty(context)) {
                        uploadFail(index, String.format(Locale.getDefault(), "index = %d upload fail", index));
                    } else {
                        uploadMap.put(localPath, context);
                        uploadImage(index + 1);
                    }
                }
            }

            @Override
            public void progress(int length, long currentSize, long fileSize) {
                // Gives the percentage for the current file only; for example, 512 of 2048 bytes
                // gives 25.
                int pg = (int) ((currentSize) * 100.0F / (fileSize));
                progressBar.setProgress(pg);
                mProgressText.setText(String.format(Locale.getDefault(), "已上传%d%%", pg));
            }
        });
    }

    /**
     * Reports the failure and closes the dialog, which in turn clears keep-screen-on through
     * onStop.
     */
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
            // A cancel reaches the listener as a failure with index -1 and a null error.
            uploadFail(-1, null);
            dismiss();
        }
    }
}
