/*
 * Gives the recorder screens one reusable spinner dialog that the user cannot dismiss.
 * showProgress creates it on first use and updates its texts on every call, and hideProgress
 * closes it.
 */
package garneRio.EduYunClient.plugin.plugin_videorecorder;

import android.app.ProgressDialog;

import garneRio.EduYunClient.ui.base.BaseActivity;

/**
 * Base of the recorder screens: a blocking progress dialog.
 */
public abstract class RecordBaseActivity extends BaseActivity {
    private ProgressDialog mProgressDialog;

    public ProgressDialog showProgress(String title, String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCanceledOnTouchOutside(false);
            // Neither back nor an outside tap closes it, so each showProgress needs a matching
            // hideProgress.
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(message);
        // Showing is skipped while the activity is finishing, because its window is going away.
        if (!isFinishing()) {
            mProgressDialog.show();
        }
        return mProgressDialog;
    }

    public void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog before the activity is torn down so that it is not left attached to a
        // dead window.
        hideProgress();
        super.onDestroy();
    }
}
