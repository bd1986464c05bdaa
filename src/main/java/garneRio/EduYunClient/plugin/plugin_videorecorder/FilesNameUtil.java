package garneRio.EduYunClient.plugin.plugin_videorecorder;

import java.io.File;

/**
 * Gives a file another suffix: renames it when it exists and returns the new path either way.
 */
public class FilesNameUtil {
    public static String renameSuf(String path, String suffix) {
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf(File.separatorChar);
        String target = (dot > slash ? path.substring(0, dot) : path) + "." + suffix;
        File file = new File(path);
        if (file.exists())
            file.renameTo(new File(target));
        return target;
    }
}
