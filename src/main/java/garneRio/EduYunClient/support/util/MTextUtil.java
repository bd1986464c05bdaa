package garneRio.EduYunClient.support.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Input rules added to text fields. Each adds a filter and keeps the filters already there.
 */
public class MTextUtil {

    /** Emoji (surrogate pairs and the symbol blocks) can't be typed into the field. */
    public static void wipe_Emoji(EditText editText) {
        addInputFilter(editText, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (isEmoji(c)) {
                        if (kept == null)
                            kept = new StringBuilder(source.subSequence(start, i));
                    } else if (kept != null) {
                        kept.append(c);
                    }
                }
                return kept;
            }
        });
    }

    /** Spaces can't be typed into the field. */
    public static void wipe_Space(EditText editText) {
        addInputFilter(editText, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return Utility.remove(source, start, end, " \u3000");
            }
        });
    }

    /** At most length characters. */
    public static void ensureInputLength(EditText editText, int length) {
        addInputFilter(editText, new InputFilter.LengthFilter(length));
    }

    public static void addInputFilter(TextView textView, InputFilter filter) {
        Utility.addFilter(textView, filter);
    }

    static boolean isEmoji(char c) {
        return Character.isSurrogate(c)
                || (c >= 0x2600 && c <= 0x27BF)
                || (c >= 0x2B00 && c <= 0x2BFF)
                || c == 0x200D || c == 0xFE0F || c == 0x20E3;
    }
}
