package garneRio.EduYunClient.util;

import android.app.Application;

import java.util.HashMap;
import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.db.module.ModuleEntity;

/**
 * The modules this install knows (the ones EduYunClientApp loaded from the database), by id.
 */
public class ModuleVersionUtil {

    /**
     * A new map on each call: the teacher/parent modules, then the student ones for ids not yet
     * seen. Empty while the app's lists are still loading.
     */
    public static HashMap<Integer, ModuleEntity> getModuleMap() {
        HashMap<Integer, ModuleEntity> map = new HashMap<>();
        EduYunClientApp app = app();
        if (app != null) {
            put(map, app.localModuleList);
            put(map, app.studentModuleList);
        }
        return map;
    }

    private static void put(HashMap<Integer, ModuleEntity> map, List<ModuleEntity> modules) {
        if (modules == null)
            return;
        for (ModuleEntity module : modules.toArray(new ModuleEntity[0]))
            if (module != null && !map.containsKey(module.module_id))
                map.put(module.module_id, module);
    }

    private static EduYunClientApp app() {
        try {
            Application application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return application instanceof EduYunClientApp ? (EduYunClientApp) application : null;
        } catch (Exception e) {
            return null;
        }
    }
}
