/*
 * Reuses the video recorder plugin's texture player under the chat package, passing both
 * constructors straight through with nothing added.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.content.Context;
import android.util.AttributeSet;

//聊天中的视频: the recorder's texture video player
public class TextureVideoView extends garneRio.EduYunClient.plugin.plugin_videorecorder.view.TextureVideoView {

    public TextureVideoView(Context context) {
        super(context);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
