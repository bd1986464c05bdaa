package garneRio.EduYunClient.support.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import garneRio.EduYunClient.net.IPUtil;

/**
 * The texts of the app's QR codes: a page on the server whose query says what the code stands
 * for, as the share links do ("start_type" 1 a class with class_id, 5 a group with group_id, 2 a
 * person with uid).
 */
public class QR_StrUtil {
    static final String PAGE = "/share/qrcode.html?";

    public static String getClassQrStr(Context context, int classId) {
        return IPUtil.getServer() + PAGE + "start_type=1&class_id=" + classId;
    }

    public static String getGroupQrStr(Context context, int groupId) {
        return IPUtil.getServer() + PAGE + "start_type=5&group_id=" + groupId;
    }

    public static String getPersionQrStr(Context context, long uid) {
        return IPUtil.getServer() + PAGE + "start_type=2&uid=" + uid;
    }

    public static boolean isClass(String text) {
        return hasType(text, 1) && decodeQrStrNumber(text, "class_id=") > 0;
    }

    public static boolean isGroup(String text) {
        return hasType(text, 5) && decodeQrStrNumber(text, "group_id=") > 0;
    }

    public static boolean isPersion(String text) {
        return hasType(text, 2) && decodeQrStrNumber(text, "uid=") > 0;
    }

    public static int decodeClassQrStr(String text) {
        return (int) decodeQrStrNumber(text, "class_id=");
    }

    public static int decodeGroupQrStr(String text) {
        return (int) decodeQrStrNumber(text, "group_id=");
    }

    public static long decodePersionQrStr(String text) {
        return decodeQrStrNumber(text, "uid=");
    }

    /** Whether the text holds key. */
    public static boolean isMatching(String text, String key) {
        return !TextUtils.isEmpty(text) && !TextUtils.isEmpty(key) && text.contains(key);
    }

    /** The number written right after key (a query key must match whole), or 0. */
    public static long decodeQrStrNumber(String text, String key) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(key))
            return 0;
        int from = 0;
        while (true) {
            int index = text.indexOf(key, from);
            if (index < 0)
                return 0;
            char before = index == 0 ? '?' : text.charAt(index - 1);
            if (!key.endsWith("=") || before == '?' || before == '&')
                return digits(text, index + key.length());
            from = index + 1;
        }
    }

    /** The first number in the text (a code that holds only an id, e.g. "class_25"), or 0. */
    public static long getNumber(String text) {
        if (TextUtils.isEmpty(text))
            return 0;
        for (int i = 0; i < text.length(); i++)
            if (Character.isDigit(text.charAt(i)))
                return digits(text, i);
        return 0;
    }

    private static boolean hasType(String text, int type) {
        if (TextUtils.isEmpty(text) || !text.contains("?"))
            return false;
        try {
            return String.valueOf(type).equals(Uri.parse(text).getQueryParameter("start_type"));
        } catch (Exception e) {
            return false;
        }
    }

    private static long digits(String text, int start) {
        long value = 0;
        int i = start;
        while (i < text.length() && text.charAt(i) >= '0' && text.charAt(i) <= '9' && value < Long.MAX_VALUE / 10)
            value = value * 10 + (text.charAt(i++) - '0');
        return value;
    }
}
