/*
 * Reuses HomeModuleEntity.request with sub-command 263 and overrides its three hooks. Each module
 * is made as a ModuleStudentEntity, big_module_string is read along with the parent's strings, and
 * the list is saved to the ModuleStudentEntity table. It has its own singleton, apart from
 * HomeModuleEntity's.
 */
package garneRio.EduYunClient.ui.home;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.db.DBUtil;
import garneRio.EduYunClient.db.module.ModuleEntity;
import garneRio.EduYunClient.db.module.ModuleStudentEntity;
import garneRio.EduYunClient.db.module.ModuleStudentEntityDBImpl;

/**
 * The home grids' module configuration of a student identity (7,263): as HomeModuleEntity, with the
 * ids of the large grid (big_module_string); kept in the ModuleStudentEntity table.
 */
public class HomeModuleStudentEntity extends HomeModuleEntity {
    private static HomeModuleStudentEntity instance;
    public String big_module_string = "";

    public static synchronized HomeModuleStudentEntity getInstance() {
        if (instance == null)
            instance = new HomeModuleStudentEntity();
        return instance;
    }

    public void getStudentModule(Context context, long uid, int school_id, int class_id, long uid_child, int user_type,
                                 OnModuleResultListener listener) {
        request(context, 263, uid, school_id, class_id, uid_child, user_type, listener);
    }

    @Override
    ModuleEntity newModule() {
        // Every module request parses for this class is made here, which is what lets save cast
        // each one back.
        return new ModuleStudentEntity();
    }

    @Override
    void setByJson(JSONObject reply) {
        super.setByJson(reply);
        big_module_string = reply.optString("big_module_string");
    }

    @Override
    void save(final Context context, final List<ModuleEntity> list) {
        DBUtil.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                ModuleStudentEntityDBImpl db = ModuleStudentEntityDBImpl.getInstance(context);
                // Deleting every row before writing leaves only the latest reply in the table.
                db.delete(db.getAll());
                List<ModuleStudentEntity> rows = new ArrayList<>();
                for (ModuleEntity module : list)
                    rows.add((ModuleStudentEntity) module);
                db.replace(rows);
            }
        });
    }
}
