/*
 * Forwards each scroll offset change of a ScrollView to one optional listener, passing the view
 * along with the new and old offsets.
 */
package garneRio.EduYunClient.plugin.plugin_live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells a listener when it scrolls.
 */
public class NotifyingScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedListener listener;

    public NotifyingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base class updates its own state first, so the listener sees the scroll already
        // applied; with no listener set, scrolling behaves as in a plain ScrollView.
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null)
            listener.onScrollChanged(this, l, t, oldl, oldt);
    }
}
