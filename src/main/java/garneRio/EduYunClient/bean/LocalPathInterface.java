package garneRio.EduYunClient.bean;

/**
 * Something shown from a file on the device.
 */
public interface LocalPathInterface {
    String getLocalPath();
}
