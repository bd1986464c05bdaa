/*
 * Small helpers for screens: camera count, network state, input filters on text fields, a live
 * character counter, hiding the soft keyboard, the current year, clipboard copy and an image
 * getter for HTML text. The public static flags are mutable state shared across screens, which set
 * and read them. Each filter helper appends to the field's existing filters instead of replacing
 * them, so length limits and filters set earlier keep working alongside the new one.
 */
package garneRio.EduYunClient.support.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

import garneRio.EduYunClient.util.ClipboardUtil;

public class Utility {
    /** Set by a screen that opens an album page, cleared before each new album screen. */
    public static boolean PAGE = false;
    /** Set while the contact lists are opened from "more" (ContactsMoreActivity). */
    public static boolean PAGE_TYPE = false;
    public static boolean CHECK = false;

    /**
     * Any exception from the camera service is reported as zero cameras.
     */
    public static int getCameraNum() {
        try {
            return Camera.getNumberOfCameras();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Only the active network counts, and it must be connected, not merely connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
            return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Spaces, tabs and line breaks can't be typed into the field. */
    public static void wipe_BlankAndReturn(EditText editText) {
        addFilter(editText, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return remove(source, start, end, " \t\r\n\u3000");
            }
        });
    }

    /** Line breaks can't be typed into the field. */
    public static void cancelNewline(EditText editText) {
        addFilter(editText, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return remove(source, start, end, "\r\n");
            }
        });
    }

    /**
     * Limits the field to max characters and keeps "count/max" in the hint view as the user types.
     */
    public static void textHintFormat(final EditText editText, final TextView hint, final int max) {
        // Input past max characters is cut by the length filter, so the counter does not go beyond
        // max/max.
        addFilter(editText, new InputFilter.LengthFilter(max));
        // The current count is shown at once, since the watcher fires only on later changes.
        hint.setText(editText.length() + "/" + max);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                hint.setText(s.length() + "/" + max);
            }
        });
    }

    public static void RetractKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Hiding needs the focused view's window token; with no focused view the keyboard is left
        // as it is.
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && manager != null)
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String getNowYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    public static void copy(String text, Context context) {
        ClipboardUtil.clip(context, text);
    }

    /**
     * For Html.fromHtml: an img src is a drawable resource id, drawn at its own size.
     */
    public static Html.ImageGetter ImageGetter(final Context context) {
        return new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                try {
                    // The src must be a decimal resource id, e.g. an img tag built with src="" +
                    // R.drawable.x; a non-numeric src or unknown id is caught and gives null.
                    Drawable drawable = context.getResources().getDrawable(Integer.parseInt(source.trim()));
                    // Bounds must be set before Html lays the drawable out, otherwise it has zero
                    // size.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    return drawable;
                } catch (Exception e) {
                    return null;
                }
            }
        };
    }

    static void addFilter(TextView textView, InputFilter filter) {
        // The new filter goes last, so it receives the text as the earlier filters have already
        // changed it.
        InputFilter[] old = textView.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = filter;
        textView.setFilters(filters);
    }

    /** null (keep the input as it is) when nothing is removed. */
    static CharSequence remove(CharSequence source, int start, int end, String chars) {
        // kept stays null until the first removed char, then holds the chars before it plus each
        // later kept char. With chars " ": "a b" gives "ab", while "ab" gives null, which tells
        // the framework to accept the input unchanged.
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (chars.indexOf(c) >= 0) {
                if (kept == null)
                    kept = new StringBuilder(source.subSequence(start, i));
            } else if (kept != null) {
                kept.append(c);
            }
        }
        return kept;
    }
}
