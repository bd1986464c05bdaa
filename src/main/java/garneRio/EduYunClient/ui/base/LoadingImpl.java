/*
 * Loading dialog whose whole content is a bare ProgressBar; the task id is passed on to Loading.
 */
package garneRio.EduYunClient.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import garneRio.EduYunClient.support.dialog.Loading;

/**
 * The app's loading dialog: a spinner without a frame, which Back cancels.
 */
public class LoadingImpl extends Loading {

    public LoadingImpl(Context context, int taskId) {
        super(context, taskId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView on the next line, since a window feature can't be
        // requested once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(getContext()));
        // Only outside touches are blocked; the dialog stays cancelable, so Back still closes it.
        setCanceledOnTouchOutside(false);
    }
}
