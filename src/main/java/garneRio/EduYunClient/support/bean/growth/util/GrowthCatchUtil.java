package garneRio.EduYunClient.support.bean.growth.util;

import android.content.Context;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.GrowthData_p;

/**
 * The user's growth files on the device: the first page of the feed as last read (shown before
 * the network answers) and the records being published (the send queue, kept until the server
 * has them). Both are JSON arrays under the app's files, one pair per user.
 */
public class GrowthCatchUtil {
    public static final ExecutorService GROWTH_CACHE_THREAD = Executors.newSingleThreadExecutor();

    private static final Object LOCK = new Object();
    private final Context context;

    private GrowthCatchUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GrowthCatchUtil getInstance(Context context) {
        return new GrowthCatchUtil(context);
    }

    private File file(String kind) {
        return new File(context.getFilesDir(), "growth_" + kind + "_" + BaseData.getInstance(context).uid + ".json");
    }

    private JSONArray read(String kind) {
        synchronized (LOCK) {
            return readLocked(kind);
        }
    }

    private JSONArray readLocked(String kind) {
        File f = file(kind);
        if (!f.isFile())
            return new JSONArray();
        try (FileInputStream in = new FileInputStream(f)) {
            byte[] bytes = new byte[(int) f.length()];
            int n = 0;
            while (n < bytes.length) {
                int r = in.read(bytes, n, bytes.length - n);
                if (r < 0) break;
                n += r;
            }
            return new JSONArray(new String(bytes, 0, n, "UTF-8"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private void write(String kind, JSONArray array) {
        synchronized (LOCK) {
            writeLocked(kind, array);
        }
    }

    private void writeLocked(String kind, JSONArray array) {
        File f = file(kind);
        if (array == null || array.length() == 0) {
            f.delete();
            return;
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(array.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The cached first page (empty when none). */
    public List<GrowthData> getCatchList() {
        JSONArray array = read("list");
        List<GrowthData> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            if (array.optJSONObject(i) != null)
                list.add(new GrowthData(array.optJSONObject(i)));
        return list;
    }

    /** Keeps list as the cached first page; null forgets it. */
    public void CatchList(List<GrowthData> list) {
        JSONArray array = new JSONArray();
        if (list != null)
            for (GrowthData data : list) {
                if (data.id > 0 && data.toJSON() != null)
                    array.put(data.toJSON());
            }
        write("list", array);
    }

    /** Drops a deleted record from the cached page. */
    public void removeCatch(int id) {
        synchronized (LOCK) {
            List<GrowthData> list = getCatchList();
            for (int i = list.size() - 1; i >= 0; i--)
                if (list.get(i).id == id)
                    list.remove(i);
            CatchList(list);
        }
    }

    /** The records not yet published, oldest first. */
    public List<GrowthData_p> getSendList() {
        JSONArray array = read("send");
        List<GrowthData_p> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            if (array.optJSONObject(i) != null)
                list.add(new GrowthData_p(array.optJSONObject(i)));
        return list;
    }

    /** Adds or replaces (by client_sign) a record of the send queue. */
    public void saveSend(GrowthData_p data) {
        synchronized (LOCK) {
            List<GrowthData_p> list = getSendList();
            boolean found = false;
            for (int i = 0; i < list.size(); i++)
                if (list.get(i).client_sign == data.client_sign) {
                    list.set(i, data);
                    found = true;
                }
            if (!found)
                list.add(data);
            writeSend(list);
        }
    }

    public void removeSend(int clientSign) {
        synchronized (LOCK) {
            List<GrowthData_p> list = getSendList();
            for (int i = list.size() - 1; i >= 0; i--)
                if (list.get(i).client_sign == clientSign)
                    list.remove(i);
            writeSend(list);
        }
    }

    private void writeSend(List<GrowthData_p> list) {
        JSONArray array = new JSONArray();
        try {
            for (GrowthData_p p : list)
                array.put(p.toJSON());
        } catch (Exception e) {
            e.printStackTrace();
        }
        write("send", array);
    }

    /**
     * Puts the records still being published at the head of a first page (newest first) and
     * notes their signs; a later page (nextPage) takes none. A record already in the list stays
     * where it is.
     */
    public static void mixLocalData(List<GrowthData> list, List<GrowthData_p> sendList, boolean nextPage, HashSet<Integer> signs) {
        if (nextPage || sendList == null)
            return;
        for (GrowthData_p p : sendList) {
            if (p.growthData == null || p.state == GrowthData_p.SEND_SUCCESS || p.state == GrowthData_p.SEND_DELETE)
                continue;
            boolean present = false;
            for (GrowthData data : list)
                if (data.id == p.client_sign) {
                    present = true;
                    break;
                }
            if (present)
                continue;
            p.growthData.id = p.client_sign;
            list.add(0, p.growthData);
            signs.add(p.client_sign);
        }
    }
}
