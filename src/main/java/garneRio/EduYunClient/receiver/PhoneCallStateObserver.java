package garneRio.EduYunClient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the phone's own calls (android.intent.action.PHONE_STATE): when a phone call rings or is
 * taken while an app call is open, the observers hang the app call up.
 */
public class PhoneCallStateObserver extends BroadcastReceiver {
    private static final PhoneCallStateObserver instance = new PhoneCallStateObserver();
    private static final List<Observer<Integer>> autoHangUpObservers = new ArrayList<>();

    public static PhoneCallStateObserver getInstance() {
        return instance;
    }

    public void observeAutoHangUpForLocalPhone(Observer<Integer> observer, boolean register) {
        ObserverUtils.registerObservers(autoHangUpObservers, observer, register);
    }

    public void onCallStateChanged(String state) {
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state))
            ObserverUtils.notifyObservers(autoHangUpObservers, 1);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction()))
            onCallStateChanged(intent.getStringExtra(TelephonyManager.EXTRA_STATE));
    }
}
