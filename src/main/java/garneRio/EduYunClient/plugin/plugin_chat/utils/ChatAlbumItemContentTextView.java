/*
 * A TextView that can switch between showing all its text and capping it to a number of lines that
 * ends in an ellipsis, and that tells a listener whether content overflows. The overflow answer is
 * simply whether mOverSize is above zero. The registered listener gets it after each draw while
 * mShouldChange is true, so setShouldChange(false) silences the callback without removing the
 * listener.
 */
package garneRio.EduYunClient.plugin.plugin_chat.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class ChatAlbumItemContentTextView extends TextView {
    /**
     * Overflow counter read by checkOverLine and getOverSize; any value above zero counts as
     * overflow. It is protected, so subclasses and code in this package can write it.
     */
    protected int mOverSize;

    private OnOverSizeChangedListener changedListener;

    private boolean mShouldChange = true;

    public ChatAlbumItemContentTextView(Context context) {
        super(context);
        init();
    }

    public ChatAlbumItemContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatAlbumItemContentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChatAlbumItemContentTextView(Context context, AttributeSet attrs, int defStyleAttr, int
            defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after every draw, so the listener can receive the same answer many times and should
        // not cause a redraw itself, or draws would repeat.
        if (changedListener != null && mShouldChange) {
            changedListener.onChanged(checkOverLine());
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (changedListener != null && mShouldChange)
                changedListener.onChanged(checkOverLine());
        }
    };

    /**
     * 检测是否有超出的内容
     */
    public boolean checkOverLine() {
        return mOverSize > 0;
    }

    public int getOverSize() {
        return mOverSize;
    }

    /**
     * 全部显示
     */
    public void displayAll() {
        // Undoes hide by raising the line cap to Integer.MAX_VALUE and clearing the end ellipsis.
        setMaxLines(Integer.MAX_VALUE);
        setEllipsize(null);
    }

    /**
     * 限制行数，并以省略号展示
     *
     * @param lines max lines
     */
    public void hide(int lines) {
        // For example, hide(3) shows three lines, and the third ends in an ellipsis when more text
        // follows.
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(lines);
    }

    public OnOverSizeChangedListener getChangedListener() {
        return changedListener;
    }

    public void setOnOverLineChangedListener(OnOverSizeChangedListener listener) {
        changedListener = listener;
    }

    public void setShouldChange(boolean change) {
        this.mShouldChange = change;
    }

    public interface OnOverSizeChangedListener {
        public void onChanged(boolean overLine);
    }
}
