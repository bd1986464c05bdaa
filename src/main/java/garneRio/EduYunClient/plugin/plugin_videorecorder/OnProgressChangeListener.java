package garneRio.EduYunClient.plugin.plugin_videorecorder;

/**
 * Told by the progress view when the take reaches its maximum length.
 */
public interface OnProgressChangeListener {
    void isFinish(boolean end);
}
