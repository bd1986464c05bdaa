/*
 * Clears its hint while it has focus and puts it back when focus leaves, provided hiding was on
 * when focus arrived.
 */
package garneRio.EduYunClient.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An input field (with its icon as a compound drawable) that can hide its hint while focused.
 */
public class EditTextWithIcon extends EditText {
    private boolean focusHideHint = true;
    private CharSequence hint;

    public EditTextWithIcon(Context context) {
        super(context);
    }

    public EditTextWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFocusHideHint(boolean hide) {
        focusHideHint = hide;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // hint holds the text taken away and is reset to null after restoring; with hiding off it
        // stays null, so nothing is restored.
        if (focused && focusHideHint) {
            hint = getHint();
            setHint(null);
        } else if (!focused && hint != null) {
            setHint(hint);
            hint = null;
        }
    }
}
