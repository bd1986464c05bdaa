/*
 * Extracts the first file entry of a zip archive to a given path, skipping directory entries and
 * creating missing parent folders; any later entries are ignored, and an archive with no file
 * entry ends in an IOException.
 */
package garneRio.EduYunClient.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压只含一个文件的压缩包
 */
public class ZipUtils {

    /**
     * 把压缩包zipPath中的第一个文件解压为outPath
     */
    public static void unpack(String zipPath, String outPath) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory())
                    continue;
                File out = new File(outPath);
                if (out.getParentFile() != null)
                    out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                    // copies just that entry.
                    while ((n = in.read(buffer)) > 0)
                        os.write(buffer, 0, n);
                }
                return;
            }
        }
        throw new IOException("no file in " + zipPath);
    }
}
