/*
 * A TextureView that adds nothing of its own: its three constructors only pass the context, XML
 * attributes and default style on to TextureView, so it behaves as a plain TextureView.
 */
package garneRio.EduYunClient.plugin.plugin_videorecorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * TextureView base of the video tiles.
 */
public class ScalableTextureView extends TextureView {
    public ScalableTextureView(Context context) {
        super(context);
    }

    public ScalableTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalableTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
