/*
 * Fits a string onto one line of the view's current width, measured with the view's own paint.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A one-line text view that cuts the text to fit its width, ending it with "…".
 */
public class SDAdaptiveTextView extends AppCompatTextView {

    public SDAdaptiveTextView(Context context) {
        super(context);
    }

    public SDAdaptiveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdaptiveText(String text) {
        // Uses the width from the last layout, minus both side paddings.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Null text, or a view not yet laid out whose width is 0, gets the text as given with no
        // cutting.
        if (text == null || width <= 0) {
            setText(text);
            return;
        }
        setText(TextUtils.ellipsize(text, getPaint(), width, TextUtils.TruncateAt.END));
    }
}
