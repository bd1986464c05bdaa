package garneRio.EduYunClient.avchat;

/**
 * The call screen's state: ringing on the callee side, then connecting as audio or video.
 */
public enum CallStateEnum {
    INCOMING_AUDIO_CALLING,
    INCOMING_VIDEO_CALLING,
    AUDIO_CONNECTING,
    VIDEO_CONNECTING
}
