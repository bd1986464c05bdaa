package garneRio.EduYunClient.bean;

/** A file on the device, known only by its path. */
public class SamplePathBean implements LocalPathInterface {
    private final String path;

    public SamplePathBean(String path) {
        this.path = path;
    }

    @Override
    public String getLocalPath() {
        return path;
    }
}
