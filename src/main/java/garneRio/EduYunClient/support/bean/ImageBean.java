package garneRio.EduYunClient.support.bean;

import java.util.UUID;

/**
 * A picture in a publish screen's list: its local path or, once uploaded (isPublished), its address.
 * The UUID keys its rotation and view tags.
 */
public class ImageBean {
    public String mPath;
    public UUID mUUID = UUID.randomUUID();
    public boolean isPublished;

    public ImageBean(String path) {
        mPath = path;
    }
}
