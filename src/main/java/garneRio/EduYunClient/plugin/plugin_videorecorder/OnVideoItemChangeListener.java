package garneRio.EduYunClient.plugin.plugin_videorecorder;

import java.util.Map;

/**
 * Events of the recorded-video grid: an entry marked for deletion, and a video selected for preview.
 */
public interface OnVideoItemChangeListener {
    void OnItemChange(Map<String, Object> map);

    void OnItemSelected();
}
