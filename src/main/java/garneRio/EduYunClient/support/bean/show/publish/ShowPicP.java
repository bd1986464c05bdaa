/*
 * Turns a list of pending post media into a JSON array string of objects with img_path,
 * compressType and rotate, and parses such a string back into a list.
 */
package garneRio.EduYunClient.support.bean.show.publish;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A local picture or video of a post waiting to be uploaded: its path, the picker's compress type
 * and the rotation chosen in the preview.
 */
public class ShowPicP {
    public String img_path;
    public int compressType;
    public int rotate;

    /**
     * Any exception, a null list included, is printed and the array built so far is returned, so a
     * failure gives "[]" or a shorter array.
     */
    public static String getArrayStr(List<ShowPicP> list) {
        JSONArray array = new JSONArray();
        try {
            for (ShowPicP pic : list)
                array.put(new JSONObject().put("img_path", pic.img_path).put("compressType", pic.compressType).put("rotate", pic.rotate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    public static List<ShowPicP> getList(String text) {
        List<ShowPicP> list = new ArrayList<>();
        try {
            // Text that is not a JSON array gives an empty list; a failing element stops parsing
            // but keeps the earlier items. Missing keys read as "" or 0.
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                ShowPicP pic = new ShowPicP();
                pic.img_path = item.optString("img_path");
                pic.compressType = item.optInt("compressType");
                pic.rotate = item.optInt("rotate");
                list.add(pic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
