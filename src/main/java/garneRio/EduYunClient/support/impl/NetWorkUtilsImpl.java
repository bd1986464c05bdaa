/*
 * Fetches the share page address provider from the application instance reached through the given
 * context.
 */
package garneRio.EduYunClient.support.impl;

import android.content.Context;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.support.inf.NetWorkUtilsInterface;

/**
 * Hands the screens the host's share page addresses.
 */
public class NetWorkUtilsImpl {
    /**
     * Stateless: each call asks the application again.
     */
    public static NetWorkUtilsInterface getNetWorkInterface(Context context) {
        return EduYunClientApp.getInstance(context).getHostNetWorkInterface();
    }
}
