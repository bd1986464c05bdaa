/*
 * Fetches show lists from the server one page at a time over TCP command 24 and merges each page
 * into the list ShowDBImpl holds for that function. Every registered OnGetShowListener is told how
 * each request ended. A first page (last_show_id 0) replaces the held list, and a later page is
 * appended. Once a page comes back shorter than PAGE_SIZE, the function is marked complete, so
 * later-page requests get count 0 at once until a first page is read again. Filter types and
 * phases come from the local TypeDBImpl and PhaseDBImpl tables, refreshed from the server with the
 * user's flags carried over by id.
 */
package garneRio.EduYunClient.plugin.plugin_show.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.show.PhaseDBImpl;
import garneRio.EduYunClient.support.bean.show.PhaseID;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.bean.show.TypeDBImpl;
import garneRio.EduYunClient.support.bean.show.TypeID;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * Loads the show lists page by page (24/3 a function's shows, filtered by the types and phases
 * chosen in ShowFilterActivity; 24/4 my own shows) and the filter choices (24/2).
 */
public class ShowUtil {
    /**
     * Rows asked for per request, and the size that ends paging. With 10, a reply of 7 shows marks
     * the function complete, while a reply of 10 clears the mark.
     */
    public static final int PAGE_SIZE = 10;
    /** The function that lists the shows of the people one follows; 0 when there is none. */
    public static int ATTENTION_FUNC_ID = 0;

    public interface OnGetShowListener {
        /** A page of func_id after last_show_id (0: the first page) came: count shows, or message. */
        void showResult(int func_id, long last_show_id, int count, String message);
    }

    public interface OnGetFilterListener {
        void onGetFilters(List<TypeID> typeIDs, List<PhaseID> phaseIDs, String errmsg);
    }

    /**
     * Every list result goes to each of these through deliver. addOnGetShowListener skips a
     * listener already present, so each is called once per result.
     */
    private static final List<OnGetShowListener> listeners = new ArrayList<>();
    /** Functions whose last page has come: no more pages are asked until the first is read again. */
    private static final Set<Integer> funcComplete = new HashSet<>();
    /** Shows that changed elsewhere (a gift sent from the mall): read again by updateShows. */
    private static final Set<Long> addShowIds = new HashSet<>();

    public static void addOnGetShowListener(OnGetShowListener l) {
        if (!listeners.contains(l))
            listeners.add(l);
    }

    public static void removeOnGetShowListener(OnGetShowListener l) {
        listeners.remove(l);
    }

    /**
     * After this, any function may ask for later pages again without first rereading its first
     * page.
     */
    public static void clearfuncComplete() {
        funcComplete.clear();
    }

    /** Shows the lists held in memory. */
    public static void getShowList(Context context) {
        // Only the lists already held are used here. No request is sent to the server.
        ShowDBImpl.getFuncList(0);
        ShowDBImpl.notifyShowAll();
    }

    public static void updateAddShowId(long show_id) {
        addShowIds.add(show_id);
    }

    /** Reads again the shows marked by updateAddShowId. */
    public static void updateShows(Context context) {
        // Each marked show is asked for again by its id through ShowDBImpl.requestDetail.
        for (Long id : addShowIds)
            ShowDBImpl.requestDetail(context, id);
        // The set is cleared after the loop, not inside it, because removing from a HashSet while
        // iterating it would throw ConcurrentModificationException.
        addShowIds.clear();
    }

    public static void requestAddShare(Context context, long show_id) {
        ShowDBImpl.requestAddShare(context, show_id);
    }

    /**
     * Gives the cursor for the next page: the show_id of the list's last entry. It returns 0,
     * meaning the first page, when the list is null or empty or its last reference holds no data.
     * For a list ending in show 512, the next request passes 512.
     */
    public static long getLastShowId(List<ShowDataReference> list) {
        if (list == null || list.isEmpty())
            return 0;
        ShowData data = list.get(list.size() - 1).getShowData();
        return data == null ? 0 : data.show_id;
    }

    public static void requestFuncShowList(Context context, int func_id, long last_show_id) {
        requestList(context, 3, func_id, last_show_id);
    }

    public static void requestMyShowList(Context context, long last_show_id) {
        // Function id 0 is always used, so my own shows share the held list and the completion
        // mark of function 0.
        requestList(context, 4, 0, last_show_id);
    }

    /**
     * Success, failure and a malformed reply each reach the listeners through deliver with the
     * same func_id and last_show_id, so a listener can match an answer to its request.
     */
    private static void requestList(Context context, int sub, final int func_id, final long last_show_id) {
        // A later page of a completed function is answered at once with count 0 and no message,
        // and no network call is made. A first page always goes through.
        if (last_show_id != 0 && funcComplete.contains(func_id)) {
            deliver(func_id, last_show_id, 0, null);
            return;
        }
        String json;
        try {
            JSONObject o = new JSONObject().put("uid", BaseData.getInstance(context).uid).put("func_id", func_id)
                    .put("last_show_id", last_show_id).put("page_size", PAGE_SIZE);
            // Only the function list carries filters. From each table, only entries with
            // flag_select 1 are sent.
            if (sub == 3) {
                List<TypeID> types = new ArrayList<>();
                for (TypeID id : new TypeDBImpl(context).getAll())
                    if (id.flag_select == 1)
                        types.add(id);
                List<PhaseID> phases = new ArrayList<>();
                for (PhaseID id : new PhaseDBImpl(context).getAll())
                    if (id.flag_select == 1)
                        phases.add(id);
                o.put("type_ids", TypeID.getTypeIDs(types)).put("phase_ids", PhaseID.getPhaseIDs(phases));
            }
            json = o.toString();
        } catch (Exception e) {
            return;
        }
        HostImpl.getHostInterface(context).startTcp(context, 24, sub, json, new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // On failure, the result's content is passed on as the message with count 0.
                if (!result.isSuccessed()) {
                    deliver(func_id, last_show_id, 0, result.getContent());
                    return;
                }
                int count;
                try {
                    JSONArray array = new JSONObject(result.getContent()).getJSONArray("list");
                    List<ShowDataReference> page = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++)
                        page.add(ShowDBImpl.getReference(ShowData.parse(array.getJSONObject(i))));
                    List<ShowDataReference> list = ShowDBImpl.getFuncList(func_id);
                    // A first page replaces what was held. A later page goes after the held
                    // entries, which is where getLastShowId reads the next cursor.
                    if (last_show_id == 0)
                        list.clear();
                    list.addAll(page);
                    count = page.size();
                } catch (Exception e) {
                    deliver(func_id, last_show_id, 0, "数据异常");
                    return;
                }
                // A short page, empty included, ends paging. A full page clears an earlier mark,
                // for example after a refresh with last_show_id 0 returns 10 shows.
                if (count < PAGE_SIZE)
                    funcComplete.add(func_id);
                else
                    funcComplete.remove(func_id);
                // Observers of the function's list are told before the listeners get the count.
                ShowDBImpl.notifyFuncChange(func_id);
                deliver(func_id, last_show_id, count, null);
            }
        });
    }

    private static void deliver(int func_id, long last_show_id, int count, String message) {
        // Iterates over a copy, so a listener may add or remove listeners inside showResult.
        for (OnGetShowListener l : new ArrayList<>(listeners))
            l.showResult(func_id, last_show_id, count, message);
    }

    /**
     * Hands the listener the types and phases kept in the app's database, then, when asked to or
     * when none are kept, the server's, with the user's flags kept by id.
     */
    public static void getFilterList(final Context context, final OnGetFilterListener listener, boolean request) {
        // These held rows are handed out first. They are also the old values whose flags are kept
        // and whose rows are deleted below.
        final List<TypeID> types = new TypeDBImpl(context).getAll();
        final List<PhaseID> phases = new PhaseDBImpl(context).getAll();
        // When rows are held, the listener is answered at once. With a request, it is then called
        // a second time with the server's values or an error.
        boolean kept = !types.isEmpty() || !phases.isEmpty();
        if (kept)
            listener.onGetFilters(types, phases, null);
        if (kept && !request)
            return;
        String json = "{\"uid\":" + BaseData.getInstance(context).uid + "}";
        HostImpl.getHostInterface(context).startTcp(context, 24, 2, json, new onTcpListener() {
            @Override
            public void onResult(Context c, TcpResult result) {
                if (!result.isSuccessed()) {
                    listener.onGetFilters(null, null, result.getContent());
                    return;
                }
                List<TypeID> newTypes = new ArrayList<>();
                List<PhaseID> newPhases = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(result.getContent());
                    // Old entries are keyed by id so each server entry takes back the user's
                    // flag_publish and flag_select. Ids new to the server keep what parse set.
                    Map<Integer, TypeID> oldTypes = new HashMap<>();
                    for (TypeID id : types)
                        oldTypes.put(id.type_id, id);
                    JSONArray array = json.getJSONArray("type_list");
                    for (int i = 0; i < array.length(); i++) {
                        TypeID id = TypeID.parse(array.getJSONObject(i));
                        TypeID old = oldTypes.get(id.type_id);
                        if (old != null) {
                            id.flag_publish = old.flag_publish;
                            id.flag_select = old.flag_select;
                        }
                        newTypes.add(id);
                    }
                    Map<Integer, PhaseID> oldPhases = new HashMap<>();
                    for (PhaseID id : phases)
                        oldPhases.put(id.phase_id, id);
                    array = json.getJSONArray("phase_list");
                    for (int i = 0; i < array.length(); i++) {
                        PhaseID id = PhaseID.parse(array.getJSONObject(i));
                        PhaseID old = oldPhases.get(id.phase_id);
                        if (old != null) {
                            id.flag_publish = old.flag_publish;
                            id.flag_select = old.flag_select;
                        }
                        newPhases.add(id);
                    }
                } catch (Exception e) {
                    // Nothing has been written to the tables yet, so a malformed reply leaves them
                    // as they were.
                    listener.onGetFilters(null, null, "数据异常");
                    return;
                }
                TypeDBImpl typeDB = new TypeDBImpl(context);
                // Old rows are deleted before the server's are written, so ids the server no
                // longer sends drop out of the table.
                typeDB.delete(types);
                typeDB.replace(newTypes);
                PhaseDBImpl phaseDB = new PhaseDBImpl(context);
                phaseDB.delete(phases);
                phaseDB.replace(newPhases);
                listener.onGetFilters(newTypes, newPhases, null);
            }
        });
    }
}
