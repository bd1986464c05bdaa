package garneRio.EduYunClient.support.util;

import android.text.TextUtils;

import java.util.Locale;

public class MyTextUtil {
    /** Two decimals: 12.5 gives "12.50". */
    public static String double2TwoDecimal(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * The picture's name, i.e. what follows the last '/' of its address (the server adds its own
     * picture prefix back). Null or empty stays "".
     */
    public static String spritPicName(String url) {
        if (TextUtils.isEmpty(url))
            return "";
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
