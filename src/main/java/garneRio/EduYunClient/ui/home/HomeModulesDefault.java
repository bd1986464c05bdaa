/*
 * Builds the fallback module lists for the home grid. Each public method passes two parallel
 * arrays to modules(): one holds SkipActivityUtil module ids and the other the matching display
 * names. modules() turns each id and name pair into a ModuleEntity. getModules returns the general
 * list and getStudentModules a shorter one.
 */
package garneRio.EduYunClient.ui.home;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.db.module.ModuleEntity;
import garneRio.EduYunClient.util.SkipActivityUtil;

/**
 * The modules the home grid shows before any configuration has come from the server.
 */
public class HomeModulesDefault {

    /**
     * Precondition: names must be at least as long as ids, or the loop throws
     * ArrayIndexOutOfBoundsException. module_index follows array order, so the third entry gets
     * index 2.
     */
    private static List<ModuleEntity> modules(int[] ids, String[] names) {
        List<ModuleEntity> list = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            ModuleEntity module = new ModuleEntity();
            module.module_id = ids[i];
            module.module_name = names[i];
            module.module_index = i;
            list.add(module);
        }
        return list;
    }

    public static List<ModuleEntity> getModules() {
        // Ids and names are matched only by position, so reordering one array without the other
        // mislabels modules.
        return modules(new int[]{SkipActivityUtil.SCHOOL_NOTICE, SkipActivityUtil.SCHOOL_ATTENDANCE,
                        SkipActivityUtil.HOMEWORK, SkipActivityUtil.SYLLABUS, SkipActivityUtil.ALUBM,
                        SkipActivityUtil.SCHOOLE_EVENT, SkipActivityUtil.HOME_GROW_LINE, SkipActivityUtil.HOME_NEWS},
                new String[]{"校园公告", "校园考勤", "作业", "课程表", "相册", "校园活动", "孩子档案", "教育资讯"});
    }

    public static List<ModuleEntity> getStudentModules() {
        return modules(new int[]{SkipActivityUtil.HOMEWORK, SkipActivityUtil.SYLLABUS, SkipActivityUtil.CLASSROOM_TEST,
                        SkipActivityUtil.CENTURY_SHOW, SkipActivityUtil.HOME_NEWS},
                new String[]{"作业", "课程表", "课堂检测", "小小达人秀", "教育资讯"});
    }
}
