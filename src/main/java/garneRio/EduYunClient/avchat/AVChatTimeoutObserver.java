package garneRio.EduYunClient.avchat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.receiver.ObserverUtils;

/**
 * Ends an unanswered call: registering starts the wait (45 s for an outgoing call, 55 s for a
 * ringing incoming one), unregistering cancels it; at the end the observers are told.
 */
public class AVChatTimeoutObserver {
    public static final int OUTGOING_TIMEOUT = 45 * 1000;
    public static final int INCOMING_TIMEOUT = 55 * 1000;
    private static AVChatTimeoutObserver instance;
    private final List<Observer<Integer>> timeoutObservers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            ObserverUtils.notifyObservers(timeoutObservers, 0);
        }
    };

    public static synchronized AVChatTimeoutObserver getInstance(Context context) {
        if (instance == null)
            instance = new AVChatTimeoutObserver();
        return instance;
    }

    public void observeTimeoutNotification(Observer<Integer> observer, boolean register, boolean isIncoming) {
        ObserverUtils.registerObservers(timeoutObservers, observer, register);
        handler.removeCallbacks(timeout);
        if (register)
            handler.postDelayed(timeout, isIncoming ? INCOMING_TIMEOUT : OUTGOING_TIMEOUT);
    }
}
