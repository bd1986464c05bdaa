/*
 * Adds no behavior to TextureVideoView; its two constructors only pass their arguments through.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.content.Context;
import android.util.AttributeSet;

//电视上的聊天视频 (row_received_video_tv)
public class TextureVideoTvView extends TextureVideoView {

    public TextureVideoTvView(Context context) {
        super(context);
    }

    public TextureVideoTvView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
