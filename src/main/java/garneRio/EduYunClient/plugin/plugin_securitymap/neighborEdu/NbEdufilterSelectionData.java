/*
 * Fetches the filter's option lists on each call and keeps them in three fields that the filter
 * screen reads through the getters. requestGetfilterSelectionData sends an empty JSON object. On a
 * matching, successful answer it parses all three arrays into fresh lists, swaps them in together,
 * and only then tells the listener. The getters return null until a successful answer has arrived.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * The options of the nearby-tutor filter, asked with 15,247: type_enums (rank 1 / grade 2 / subject 3,
 * each under its par_id), categories (the extra rows' titles by type) and items (the extra rows' choices).
 */
public class NbEdufilterSelectionData {
    public static final int SUB_FILTER_OPTIONS = 247;
    /**
     * All three start null and are replaced together after a full parse, never one at a time.
     */
    private List<TypeEnum> T_List;
    private List<Category> C_List;
    private List<Item> I_List;

    public static class TypeEnum {
        public int id;
        public String name;
        public int type;
        public int par_id;
    }

    public static class Category {
        public int type;
        public String name;
    }

    public static class Item {
        public int type;
        public String name;
        public int enum_value;
    }

    /**
     * msg is null on success; on failure it is either the server's content or a parse-error text.
     */
    public interface OnfilterDataResultListener {
        void onResult(boolean success, String msg);
    }

    public List<TypeEnum> getT_List() {
        return T_List;
    }

    public List<Category> getC_List() {
        return C_List;
    }

    public List<Item> getI_List() {
        return I_List;
    }

    public void requestGetfilterSelectionData(Activity activity, final OnfilterDataResultListener lis) {
        HostImpl.getHostInterface(activity).startTcp(activity, 15, SUB_FILTER_OPTIONS, "{}", new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // Null or unrelated answers return without calling the listener, so the caller
                // gets no callback for them at all.
                if (result == null || result.getMaincommond() != 15 || result.getSubcommond() != SUB_FILTER_OPTIONS) {
                    return;
                }
                if (!result.isSuccessed()) {
                    lis.onResult(false, result.getContent());
                    return;
                }
                // A missing array makes getJSONArray throw and fails the whole answer; a missing
                // field inside an entry becomes 0 or an empty string through optInt and optString.
                try {
                    JSONObject o = new JSONObject(result.getContent());
                    List<TypeEnum> t = new ArrayList<>();
                    JSONArray a = o.getJSONArray("type_enums");
                    for (int i = 0; i < a.length(); i++) {
                        JSONObject x = a.getJSONObject(i);
                        TypeEnum e = new TypeEnum();
                        e.id = x.optInt("id");
                        e.name = x.optString("name");
                        e.type = x.optInt("type");
                        e.par_id = x.optInt("par_id");
                        t.add(e);
                    }
                    List<Category> c = new ArrayList<>();
                    a = o.getJSONArray("categories");
                    for (int i = 0; i < a.length(); i++) {
                        Category e = new Category();
                        e.type = a.getJSONObject(i).optInt("type");
                        e.name = a.getJSONObject(i).optString("name");
                        c.add(e);
                    }
                    List<Item> it = new ArrayList<>();
                    a = o.getJSONArray("items");
                    for (int i = 0; i < a.length(); i++) {
                        Item e = new Item();
                        e.type = a.getJSONObject(i).optInt("type");
                        e.name = a.getJSONObject(i).optString("name");
                        e.enum_value = a.getJSONObject(i).optInt("enum_value");
                        it.add(e);
                    }
                    // Assigned only after all three arrays parsed, so a failed parse leaves the
                    // previous lists in place.
                    T_List = t;
                    C_List = c;
                    I_List = it;
                    lis.onResult(true, null);
                } catch (Exception e) {
                    lis.onResult(false, "数据解析异常");
                }
            }
        });
    }
}
