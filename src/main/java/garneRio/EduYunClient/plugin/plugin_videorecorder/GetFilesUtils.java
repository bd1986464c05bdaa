/*
 * Reads the immediate entries of one folder, with no recursion or sorting, into maps keyed fName,
 * fPath, fIsDir and fFileType. Null is returned for a null path or when listFiles returns null,
 * which covers a path that is not a readable folder.
 */
package garneRio.EduYunClient.plugin.plugin_videorecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the direct children of a folder as maps: fName, fPath, fFileType (the lower-case suffix,
 * "folder" for a folder) and fIsDir.
 */
public class GetFilesUtils {
    public static final String FILE_TYPE_FOLDER = "folder";
    private static GetFilesUtils instance;

    /**
     * Lazily creates one shared instance; the method is synchronized so that two threads cannot
     * each create one.
     */
    public static synchronized GetFilesUtils getInstance() {
        if (instance == null)
            instance = new GetFilesUtils();
        return instance;
    }

    public List<Map<String, Object>> getSonNode(String path) {
        if (path == null)
            return null;
        File[] files = new File(path).listFiles();
        if (files == null)
            return null;
        List<Map<String, Object>> list = new ArrayList<>();
        for (File file : files) {
            Map<String, Object> info = new HashMap<>();
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            info.put("fName", name);
            info.put("fPath", file.getPath());
            info.put("fIsDir", file.isDirectory());
            // The type is the text after the last dot in lower case: Clip.MP4 gives mp4, and
            // README gives an empty string.
            info.put("fFileType", file.isDirectory() ? FILE_TYPE_FOLDER : dot < 0 ? "" : name.substring(dot + 1).toLowerCase());
            list.add(info);
        }
        return list;
    }
}
