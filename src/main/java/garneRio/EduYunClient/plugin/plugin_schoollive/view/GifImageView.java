package garneRio.EduYunClient.plugin.plugin_schoollive.view;

import android.content.Context;
import android.util.AttributeSet;

/** Shows a gift's picture, animated when it is a GIF. */
public class GifImageView extends pl.droidsonroids.gif.GifImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
