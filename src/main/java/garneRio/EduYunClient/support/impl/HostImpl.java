package garneRio.EduYunClient.support.impl;

import android.content.Context;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.util.HostInterfaceImpl;

/**
 * Hands every screen the host's services (requests, messages, the activity stack).
 */
public class HostImpl {
    public static HostInterfaceImpl getHostInterface(Context context) {
        return EduYunClientApp.getInstance(context).getHostInterface();
    }
}
