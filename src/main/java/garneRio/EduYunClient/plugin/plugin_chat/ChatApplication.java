/*
 * Holds one process-wide flag for voice playback; true, the starting value, plays through the
 * speaker.
 */
package garneRio.EduYunClient.plugin.plugin_chat;

//语音消息的播放方式: speaker (true) or earpiece (false)
public class ChatApplication {
    private static boolean speakerOpen = true;

    public static boolean getSpeakerOpen() {
        return speakerOpen;
    }

    public static void setMsgSpeakerMode(boolean open) {
        speakerOpen = open;
    }
}
