/*
 * request puts the identity's ids into a JSON body and sends it as command 7 with the given
 * sub-command. On a successful reply it replaces modules, reads module_string and wangke_pic,
 * clears indexChange and saves the list on DBUtil.DB_THREAD. The listener is called for every
 * reply, with the special module or null. newModule, setByJson and save are the hooks the student
 * subclass overrides, so the same reply handling fills either table.
 */
package garneRio.EduYunClient.ui.home;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.db.DBUtil;
import garneRio.EduYunClient.db.module.ModuleEntity;
import garneRio.EduYunClient.db.module.ModuleEntityDBImpl;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.home.bean.SpecialModule;

/**
 * The home grid's module configuration of a teacher or parent identity (7,262): the modules, the
 * ids shown by default (module_string) and the online-course banner; the modules are also kept in
 * the ModuleEntity table for the next start.
 */
public class HomeModuleEntity {
    /**
     * This singleton is separate from the one in HomeModuleStudentEntity.
     */
    private static HomeModuleEntity instance;
    public List<ModuleEntity> modules;
    public String module_string = "";
    public String wangke_pic = "";
    /**
     * Cleared after each reply that parses.
     */
    public boolean indexChange;

    public interface OnModuleResultListener {
        void onResult(SpecialModule specialModule);
    }

    public static synchronized HomeModuleEntity getInstance() {
        if (instance == null)
            instance = new HomeModuleEntity();
        return instance;
    }

    public void getModuleConfig(Context context, long uid, int school_id, int class_id, long uid_child, int user_type,
                                OnModuleResultListener listener) {
        request(context, 262, uid, school_id, class_id, uid_child, user_type, listener);
    }

    void request(final Context context, int sub, long uid, int school_id, int class_id, long uid_child, int user_type,
                 final OnModuleResultListener listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid).put("school_id", school_id).put("class_id", class_id).put("uid_child", uid_child)
                    .put("user_type", user_type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HostImpl.getHostInterface(context).startTcp(context, 7, sub, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context c, TcpResult result) {
                // Stays null when the reply failed, did not parse, or has no special_module.
                SpecialModule special = null;
                if (result.isSuccessed()) {
                    try {
                        JSONObject reply = new JSONObject(result.getContent());
                        List<ModuleEntity> list = new ArrayList<>();
                        JSONArray array = reply.optJSONArray("modules");
                        // A reply without "modules" gives an empty list, which still replaces
                        // modules and empties the table.
                        for (int i = 0; array != null && i < array.length(); i++) {
                            ModuleEntity module = newModule();
                            module.setByJson(array.getJSONObject(i));
                            list.add(module);
                        }
                        // modules is only assigned after the whole loop, so an error while parsing
                        // an entry leaves the old list in place.
                        modules = list;
                        setByJson(reply);
                        indexChange = false;
                        JSONObject specialJson = reply.optJSONObject("special_module");
                        if (specialJson != null)
                            special = new SpecialModule(specialJson);
                        // The application context is used because the save runs later on the
                        // database thread.
                        save(context.getApplicationContext(), list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs for failures too, so the caller is always answered.
                listener.onResult(special);
            }
        });
    }

    ModuleEntity newModule() {
        return new ModuleEntity();
    }

    void setByJson(JSONObject reply) {
        module_string = reply.optString("module_string");
        wangke_pic = reply.optString("wangke_pic");
    }

    void save(final Context context, final List<ModuleEntity> list) {
        DBUtil.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                ModuleEntityDBImpl db = ModuleEntityDBImpl.getInstance(context);
                // Deleting every row before writing makes the table hold only the latest reply.
                db.delete(db.getAll());
                db.replace(list);
            }
        });
    }
}
