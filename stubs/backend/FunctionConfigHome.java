package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * FunctionConfig.aspx commands of the start and home screens: the start screen's advert (7,260),
 * the newest advert of the sender's school, or of all schools (school_id 0); the home banner's
 * adverts of a school (7,261); the module grid of an identity (7,262 teachers and parents, 7,263
 * students: the store's modules for that kind of user, the shown ids in module_index order, and
 * the online-course banner picture of the school, "wangke_pic" on its schools row).
 * Advert pictures are served at /adverts/<id>.png, a plain picture in the advert's colour.
 */
public class FunctionConfigHome {
    public static void register(Backend b) {
        b.handle(7, 260, req -> {
            JSONObject chosen = null;
            for (JSONObject ad : req.store.rows("adverts"))
                if ((ad.optInt("school_id") == 0 || ad.optInt("school_id") == req.schoolId)
                        && (chosen == null || ad.optLong("id") > chosen.optLong("id")))
                    chosen = ad;
            if (chosen == null)
                throw new Refusal("没有广告");
            return new JSONObject().put("image_url", b.address() + "/adverts/" + chosen.optLong("id") + ".png").put("web_url", chosen.optString("web_url"))
                    .put("oper_type", chosen.optInt("oper_type"));
        });
        b.handle(7, 261, req -> {
            JSONArray list = new JSONArray();
            for (JSONObject ad : req.store.rows("banners"))
                if (ad.optInt("school_id") == 0 || ad.optInt("school_id") == req.context.optInt("school_id"))
                    list.put(new JSONObject(ad.toString()).put("pic", b.address() + "/adverts/" + ad.optLong("id") + ".png"));
            return new JSONObject().put("list", list);
        });
        b.handle(7, 262, req -> modules(req, false));
        b.handle(7, 263, req -> modules(req, true));
        b.route("/adverts/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/adverts/".length()).replace(".png", "");
            JSONObject ad = b.store().find("adverts", "id", name);
            if (ad == null)
                ad = b.store().find("banners", "id", name);
            if (ad == null) {
                Backend.reply(ex, 404, new byte[0]);
                return;
            }
            BufferedImage img = new BufferedImage(72, 128, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(ad.optInt("color", 0x3A8EE6)));
            g.fillRect(0, 0, 72, 128);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            Backend.reply(ex, 200, png.toByteArray());
        });
    }

    static JSONObject modules(Request req, boolean student) throws Exception {
        JSONArray modules = new JSONArray();
        StringBuilder shown = new StringBuilder();
        for (JSONObject m : req.store.rows("modules")) {
            if ((m.optInt("student") == 1) != student)
                continue;
            modules.put(new JSONObject(m.toString()));
            if (m.optInt("shown") == 1)
                shown.append(shown.length() > 0 ? "," : "").append(m.getInt("module_id"));
        }
        JSONObject school = req.store.find("schools", "school_id", req.context.optInt("school_id"));
        JSONObject out = new JSONObject().put("modules", modules).put("module_string", shown.toString())
                .put("wangke_pic", school == null ? "" : school.optString("wangke_pic"));
        return student ? out.put("big_module_string", shown.toString()) : out;
    }
}
