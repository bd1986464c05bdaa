package garneRio.EduYunClient.ui.common;

/**
 * One file for CommonUploadDialog: where it is on the device, the OSS folder it goes to, and
 * whether it is a picture (pictures get picture names on OSS).
 */
public interface CommonUploadBean {
    String getLocalFilePath();

    String getOSSDirDirectory();

    boolean isPicture();
}
