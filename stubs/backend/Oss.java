package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;

import javax.imageio.ImageIO;

/**
 * Stands in for Aliyun OSS: PUT /oss/<bucket>/<key> keeps the bytes, GET returns them; a gift type's
 * picture that was never put is a plain picture, a seeded recording a small stand-in video.
 */
public class Oss {
    public static void register(Backend b) {
        b.route("/oss/", ex -> {
            String key = ex.getRequestURI().getPath().substring("/oss/".length());
            String method = ex.getRequestMethod();
            if ("PUT".equals(method) || "POST".equals(method)) {
                byte[] body = Backend.readAll(ex.getRequestBody());
                b.store().objects().put(key, body);
                ex.getResponseHeaders().set("ETag", "\"" + Store.md5Hex(body).toUpperCase() + "\"");
                Backend.reply(ex, 200, new byte[0]);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                byte[] body = b.store().objects().get(key);
                // A key that was never put but is named as a gift type's picture or as a recording
                // gets made-up bytes here, where Aliyun OSS answers 404 for a missing object.
                if (body == null && b.store().find("school_live_gift_types", "pic", "/oss/" + key) != null)
                    body = picture();
                if (body == null && recording(b.store(), "/oss/" + key))
                    body = video();
                if (body == null) {
                    // Aliyun OSS answers a missing object with 404 and an XML NoSuchKey error
                    // body, while this stub sends plain text.
                    Backend.reply(ex, 404, "no such object".getBytes());
                    return;
                }
                String type = URLConnection.guessContentTypeFromName(key);
                ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                if ("HEAD".equals(method)) {
                    ex.sendResponseHeaders(200, -1);
                } else {
                    Backend.reply(ex, 200, body);
                }
            } else {
                Backend.reply(ex, 405, new byte[0]);
            }
        });
    }

    /** Whether a lesson or a campus live names path as its recording. */
    static boolean recording(Store store, String path) {
        String[][] fields = {{"live_sections", "record_url_board"}, {"live_sections", "record_url_camera"},
                {"live_oto_times", "record_url_board"}, {"live_oto_times", "record_url_camera"}, {"school_lives", "video_url"}};
        for (String[] f : fields)
            if (store.find(f[0], f[1], path) != null)
                return true;
        return false;
    }

    /** A small stand-in video: an MP4 file type box. */
    static byte[] video() {
        return new byte[]{0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'm', 'p', '4', '1'};
    }

    static byte[] picture() throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF5A623));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }
}
