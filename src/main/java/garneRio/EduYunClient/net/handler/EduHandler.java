package garneRio.EduYunClient.net.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A handler on the main thread that the network helpers post their results to (the home banner's
 * reload message, for one); the context may be null.
 */
public class EduHandler extends Handler {
    protected final Context mContext;

    public EduHandler(Context context) {
        super(Looper.getMainLooper());
        mContext = context;
    }
}
