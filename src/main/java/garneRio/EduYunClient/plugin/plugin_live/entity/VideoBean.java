/*
 * Describes a local video that can be picked. The path and duration are fixed at construction;
 * only the selection flag can change afterwards.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;

/**
 * 本地视频：路径、时长（毫秒）、是否选中（1 选中）
 */
public class VideoBean implements Serializable {
    private String path;
    private long duration;
    /**
     * Starts at 0, meaning not selected, because the constructor leaves it unset.
     */
    private int selectFlag;

    public VideoBean(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public int getSelectFlag() {
        return selectFlag;
    }

    public void setSelectFlag(int selectFlag) {
        this.selectFlag = selectFlag;
    }
}
