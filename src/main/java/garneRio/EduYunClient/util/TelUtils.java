/*
 * Opens the system dialer or SMS composer for a phone number, but only when a SIM serial can be
 * read; otherwise it shows a message through the host interface. Every overload ends in the Uri
 * dial method or the String send method with a body, and the long overloads treat 0 as no number
 * and return silently.
 */
package garneRio.EduYunClient.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.PermissionUtils;

public class TelUtils {

    public static void startDial(Context context, long tel) {
        if (tel == 0) {
            return;
        }
        startDial(context, String.valueOf(tel));
    }

    public static void startDial(Context context, String tel) {
        startDial(context, Uri.parse(String.format("tel:%s", tel)));
    }

    public static void startDial(Context context, Uri telUri) {
        if (hasSIM(context)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // Android throws.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            HostImpl.getHostInterface(context).showMessage("没有电话卡");
        }
    }

    public static void startSendto(Context context, long tel) {
        if (tel == 0) {
            return;
        }
        startSendto(context, tel, null);
    }

    /**
     * Unlike the long overloads, a String tel is not checked, so an empty one still reaches the
     * SIM check.
     */
    public static void startSendto(Context context, String tel) {
        startSendto(context, tel, null);
    }

    public static void startSendto(Context context, long tel, String sms_body) {
        if (tel == 0) {
            return;
        }
        startSendto(context, String.valueOf(tel), sms_body);
    }

    public static void startSendto(Context context, String tel, String sms_body) {
        if (hasSIM(context)) {
            Uri uri = Uri.parse(String.format("smsto:%s", tel));
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            // A null or empty body is sent as an empty string extra.
            intent.putExtra("sms_body", TextUtils.isEmpty(sms_body) ? "" : sms_body);
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            HostImpl.getHostInterface(context).showMessage("没有电话卡");
        }
    }

    /**
     * Without READ_PHONE_STATE granted this reports no SIM, so dial and SMS fall back to the
     * message even when a card is present.
     */
    private static boolean hasSIM(Context context) {
        if (PermissionUtils.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                return !TextUtils.isEmpty(telephonyManager.getSimSerialNumber());
            }
        }
        return false;
    }
}
