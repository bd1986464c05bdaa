package garneRio.EduYunClient.support.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A loading dialog that belongs to one task of its screen.
 */
public abstract class Loading extends Dialog {
    private final int taskId;

    public Loading(Context context, int taskId) {
        super(context);
        this.taskId = taskId;
    }

    public int getTaskId() {
        return taskId;
    }

    /**
     * What a screen that shows loading dialogs offers, one task id at a time.
     */
    public interface LoadUtil {
        int showLoad();

        int showLoad(int taskId);

        void dismissLoad();

        void dismissLoad(int taskId);

        boolean isloading();

        boolean isloading(int taskId);

        int getloadingTaskId();
    }
}
