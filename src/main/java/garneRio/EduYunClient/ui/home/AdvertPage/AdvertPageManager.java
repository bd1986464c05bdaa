/*
 * Keeps the home banner's advert list for one school. updateData sends the school id to the server
 * as command 7,261 and stores the reply's "list" array as JSON text in the "AdvertPage"
 * preferences. It then parses that text into advertPages and sends UPDATED to the caller's
 * handler. The singleton parses the stored text when it is first made, so the last saved list is
 * there before any reply. saveImage fetches one advert's picture on a new thread and moves it to
 * the path from getLocalPath; it sends UPDATED only when that move succeeds.
 */
package garneRio.EduYunClient.ui.home.AdvertPage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileUtil;
import garneRio.EduYunClient.support.util.LocalCacheUtil;

/**
 * The home banner's adverts of a school (7,261), kept in the preferences with their pictures in
 * the image cache. Each change is told to the handler as UPDATED.
 */
public class AdvertPageManager {
    /**
     * The same message is sent for a new list and for a newly saved picture, so a receiver cannot
     * tell which one changed.
     */
    public static final int UPDATED = 983047;
    private static AdvertPageManager instance;
    private final SharedPreferences sp;
    /**
     * setPages assigns a new list here instead of changing the old one, so a caller holding the
     * previous list keeps it whole.
     */
    public List<AdvertPage> advertPages;

    public static class AdvertPage {
        public String pic;
        public int module;
        public String website_url;
        public String request;
        public String title;

        /**
         * The opt getters give "" or 0 for a missing key, so an entry with missing fields still
         * builds.
         */
        AdvertPage(JSONObject json) {
            pic = json.optString("pic");
            module = json.optInt("module");
            website_url = json.optString("website_url");
            request = json.optString("request");
            title = json.optString("title");
        }

        /**
         * The file is named by the MD5 of the picture URL, so the same URL maps to the same file
         * at any index, and a changed URL gives a new file.
         */
        public String getLocalPath(Context context) {
            return LocalCacheUtil.getImagePath(context) + "/advert_" + EduYunClientApp.GetMD5(pic);
        }

        public boolean isLocalPathExists(Context context) {
            return new File(getLocalPath(context)).exists();
        }
    }

    private AdvertPageManager(Context context) {
        // The application context keeps the long-lived singleton from holding on to an activity.
        sp = context.getApplicationContext().getSharedPreferences("AdvertPage", Context.MODE_PRIVATE);
        // The default "[]" gives an empty list on first start, before anything is stored.
        setPages(sp.getString("pages", "[]"));
    }

    /**
     * The handler argument is not used; the instance is made once and then shared.
     */
    public static synchronized AdvertPageManager getInstance(Context context, Handler handler) {
        if (instance == null)
            instance = new AdvertPageManager(context);
        return instance;
    }

    private void setPages(String json) {
        List<AdvertPage> pages = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++)
                pages.add(new AdvertPage(array.getJSONObject(i)));
        } catch (Exception e) {
            // On a parse error the entries read before the bad one are kept. For example, if entry
            // 2 of 4 fails, advertPages holds entries 0 and 1.
            e.printStackTrace();
        }
        advertPages = pages;
    }

    public static void updateData(final Handler handler, final Context context, int school_id) {
        HostImpl.getHostInterface(context).startTcp(context, 7, 261, "{\"school_id\":" + school_id + "}", new onTcpListener() {
            @Override
            public void onResult(Context c, TcpResult result) {
                // A failed reply leaves the stored list as it is and sends no message.
                if (!result.isSuccessed())
                    return;
                try {
                    // A reply without "list" throws here, before anything is stored, so the stored
                    // list and advertPages stay unchanged.
                    String pages = new JSONObject(result.getContent()).getJSONArray("list").toString();
                    AdvertPageManager manager = getInstance(context, handler);
                    // apply writes to disk in the background; setPages updates the list in memory
                    // at once, so the handler already sees the new list.
                    manager.sp.edit().putString("pages", pages).apply();
                    manager.setPages(pages);
                    handler.sendEmptyMessage(UPDATED);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Downloads the picture of the advert at this index into its local path.
     */
    public static void saveImage(final Context context, final int index, final String pic, final Handler handler) {
        final AdvertPageManager manager = getInstance(context, handler);
        // An index past the end does nothing. For example, index 3 with 3 adverts returns without
        // downloading.
        if (index >= manager.advertPages.size())
            return;
        // The target file comes from the advert at this index, while the bytes are read from the
        // pic argument.
        final File file = new File(manager.advertPages.get(index).getLocalPath(context));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Writing to a ".part" file and then renaming it means isLocalPathExists only
                // turns true for a complete picture.
                File part = new File(file.getPath() + ".part");
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    in = new URL(pic).openStream();
                    out = new FileOutputStream(part);
                    byte[] buffer = new byte[8192];
                    int len;
                    // read returns -1 at end of stream; the loop ends there, or on a read of 0.
                    while ((len = in.read(buffer)) > 0)
                        out.write(buffer, 0, len);
                    // The streams are closed before the rename so every byte is on disk.
                    // closeQuietly in finally covers the paths that throw first.
                    out.close();
                    in.close();
                    if (part.renameTo(file))
                        handler.sendEmptyMessage(UPDATED);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    FileUtil.closeQuietly(out);
                    FileUtil.closeQuietly(in);
                    // After a successful rename the ".part" file no longer exists. This only
                    // removes what is left by a failed download or rename.
                    part.delete();
                }
            }
        }).start();
    }
}
