/*
 * Keeps the advert pages of the live course lists in two shared static lists, one per type.
 * updateData records the handler's type, requests adverts with sub command 208 and replaces that
 * type's list with the parsed reply. It then sends UPDATED to the handler, and screens read the
 * list through getAdvertPages.
 */
package garneRio.EduYunClient.plugin.plugin_live.view.AdvertPage;

import android.content.Context;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_live.utils.LiveRequest;

/**
 * The adverts over the live course lists (25,208; type 1 class courses, 2 one-to-one). Each
 * update replaces the list of its type and sends message 18808839 to the handler.
 */
public class AdvertPageManager {
    public static final int UPDATED = 18808839;

    public static class AdvertPage {
        public String pic;
        public int course_id;
        public int teacher_id;
        public String website_url;
        public String title;
    }

    /**
     * Slot 1 holds type 2; slot 0 holds every other type.
     */
    private static final List<AdvertPage>[] PAGES = new List[]{new ArrayList<AdvertPage>(), new ArrayList<AdvertPage>()};

    /**
     * With weak keys, a handler is dropped from the map once nothing else holds it.
     */
    private static final java.util.Map<Handler, Integer> TYPES = new java.util.WeakHashMap<>();

    /** The type last asked for with this handler (1 when none). */
    public static int typeOf(Handler handler) {
        Integer type = TYPES.get(handler);
        return type == null ? 1 : type;
    }

    public static List<AdvertPage> getAdvertPages(int type) {
        // Type 1 and any unknown type share slot 0, so getAdvertPages(5) returns the type 1 list.
        return PAGES[type == 2 ? 1 : 0];
    }

    public static void updateData(final Handler handler, Context context, final int type, int uid) {
        // The type is stored before the request, so typeOf answers correctly for this handler when
        // UPDATED arrives.
        TYPES.put(handler, type);
        // The given uid replaces the one LiveRequest puts first, because JSONObject.put overwrites
        // the key. A failed request only shows LiveRequest's message and never sends UPDATED.
        LiveRequest.post(context, 208, new LiveRequest.Listener() {
            @Override
            public void onReply(String content) {
                List<AdvertPage> list = getAdvertPages(type);
                // The list is cleared before parsing, so a bad reply leaves it empty or partly
                // filled, and the message is still sent.
                list.clear();
                try {
                    JSONArray array = new JSONArray(content);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        AdvertPage page = new AdvertPage();
                        page.pic = o.optString("pic");
                        page.course_id = o.optInt("course_id");
                        page.teacher_id = o.optInt("teacher_id");
                        page.website_url = o.optString("website_url");
                        page.title = o.optString("title");
                        list.add(page);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(UPDATED);
            }
        }, "type", type, "uid", uid);
    }
}
