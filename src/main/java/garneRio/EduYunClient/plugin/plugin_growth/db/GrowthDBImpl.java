/*
 * Keeps the growth ranges in static SparseArrays shared by the feed, publish and range screens,
 * and moves them to and from the per-user database. initData reads every table on
 * GROWTH_DB_THREAD, merges the saved marks with the user's current classes and identities, then
 * sets all four arrays together on the main thread. Readers check filterArray for null to tell
 * whether that has happened. The save methods take the lists on the caller's thread and write them
 * on the same executor, so writes run after any pending load. The getters turn the marks into
 * comma-joined id strings for requests.
 */
package garneRio.EduYunClient.plugin.plugin_growth.db;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;

/**
 * 成长足迹的范围数据：查看/发布范围（filterArray，按range_id），用户的班级（classArray），
 * 老师所在学校（schoolRArray，查看用）与班级所在学校（schoolPArray，发布用）及其选中标记
 */
public class GrowthDBImpl {
    /**
     * A single thread runs every load and save, so they never overlap on the database and run in
     * the order they were submitted.
     */
    public static final ExecutorService GROWTH_DB_THREAD = Executors.newSingleThreadExecutor();
    /**
     * Keyed by range_id; null until initData posts its result, and null again after cleanData.
     */
    public static SparseArray<FilterData> filterArray;
    public static SparseArray<ClassSelectData> classArray;
    public static SparseArray<SchoolR> schoolRArray;
    public static SparseArray<SchoolP> schoolPArray;

    /**
     * This DAO and the two below open the same per-user database as FilterDataDBImpl and map rows
     * field by field.
     */
    static class ClassSelectDBImpl extends baseDAOImpl<ClassSelectData> {
        ClassSelectDBImpl(Context context) {
            super(new GrowthDBHelper(context));
        }

        @Override
        protected void ClassFromCursor(ClassSelectData obj, Cursor cursor) throws IllegalAccessException {
            fieldsFromCursor(obj, cursor);
        }
    }

    static class SchoolRDBImpl extends baseDAOImpl<SchoolR> {
        SchoolRDBImpl(Context context) {
            super(new GrowthDBHelper(context));
        }

        @Override
        protected void ClassFromCursor(SchoolR obj, Cursor cursor) throws IllegalAccessException {
            fieldsFromCursor(obj, cursor);
        }
    }

    static class SchoolPDBImpl extends baseDAOImpl<SchoolP> {
        SchoolPDBImpl(Context context) {
            super(new GrowthDBHelper(context));
        }

        @Override
        protected void ClassFromCursor(SchoolP obj, Cursor cursor) throws IllegalAccessException {
            fieldsFromCursor(obj, cursor);
        }
    }

    /** 在后台读出保存的范围与标记，按当前的班级与身份补齐后在主线程执行done */
    public static void initData(Context context, final Runnable done) {
        final Context app = context.getApplicationContext();
        GROWTH_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                SparseArray<FilterData> filters = new SparseArray<>();
                for (FilterData f : new FilterDataDBImpl(app).getAll())
                    filters.put(f.range_id, f);
                // Ranges 1 and 2 are always present after loading; a missing one gets the
                // FilterData defaults.
                for (int id = 1; id <= 2; id++)
                    if (filters.get(id) == null)
                        filters.put(id, new FilterData(id));
                // The saved marks are only lookups: the final arrays hold just the classes and
                // schools the user has now, so rows of classes the user has left never reach
                // memory.
                SparseArray<ClassSelectData> saved = new SparseArray<>();
                for (ClassSelectData c : new ClassSelectDBImpl(app).getAll())
                    saved.put(c.class_id, c);
                SparseArray<SchoolR> savedR = new SparseArray<>();
                for (SchoolR s : new SchoolRDBImpl(app).getAll())
                    savedR.put(s.school_id, s);
                SparseArray<SchoolP> savedP = new SparseArray<>();
                for (SchoolP s : new SchoolPDBImpl(app).getAll())
                    savedP.put(s.school_id, s);

                final SparseArray<ClassSelectData> classes = new SparseArray<>();
                final SparseArray<SchoolP> schoolsP = new SparseArray<>();
                // Keyed by class_id, a class found in both source arrays ends up as one entry; a
                // known class keeps its saved marks, and a new one starts selected.
                for (ClassData data : userClasses()) {
                    ClassSelectData c = saved.get(data.class_id);
                    if (c == null) {
                        c = new ClassSelectData();
                        c.class_id = data.class_id;
                    }
                    classes.put(c.class_id, c);
                    // Each school is added once, and school_id 0 or below is skipped: classes 10
                    // and 11 in school 5 give one SchoolP with id 5.
                    if (data.school_id > 0 && schoolsP.get(data.school_id) == null) {
                        SchoolP p = savedP.get(data.school_id);
                        if (p == null) {
                            p = new SchoolP();
                            p.school_id = data.school_id;
                        }
                        schoolsP.put(p.school_id, p);
                    }
                }
                final SparseArray<SchoolR> schoolsR = new SparseArray<>();
                List<IdentityBean> identities = BaseData.getInstance(app).getIdentityList();
                for (int i = 0; identities != null && i < identities.size(); i++) {
                    IdentityBean id = identities.get(i);
                    // View-range schools come only from identities whose user_type is 0 or 4 and
                    // that have a positive school_id.
                    if ((id.user_type == 0 || id.user_type == 4) && id.school_id > 0 && schoolsR.get(id.school_id) == null) {
                        SchoolR r = savedR.get(id.school_id);
                        if (r == null) {
                            r = new SchoolR();
                            r.school_id = id.school_id;
                        }
                        schoolsR.put(r.school_id, r);
                    }
                }
                // All four arrays are built off the main thread and assigned together on it, so
                // code on the main thread never sees old and new arrays mixed.
                final SparseArray<FilterData> result = filters;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        filterArray = result;
                        classArray = classes;
                        schoolRArray = schoolsR;
                        schoolPArray = schoolsP;
                        // done is optional.
                        if (done != null)
                            done.run();
                    }
                });
            }
        });
    }

    /**
     * Gathers classes from DBCache's two class arrays and skips null arrays and null entries; a
     * class found in both appears twice, and initData absorbs this by keying on class_id.
     */
    private static List<ClassData> userClasses() {
        List<ClassData> list = new ArrayList<>();
        for (SparseArray<ClassData> array : new SparseArray[]{DBCache.classUserArray, DBCache.classStudentArray})
            for (int i = 0; array != null && i < array.size(); i++)
                if (array.valueAt(i) != null)
                    list.add(array.valueAt(i));
        return list;
    }

    /**
     * Falls back from the school cache to the school_name on the user's classes, and returns ""
     * when neither knows the id.
     */
    public static String getSchoolName(int schoolId) {
        String name = DBCacheImpl.gett_school_name(schoolId);
        if (name != null)
            return name;
        for (ClassData data : userClasses())
            if (data.school_id == schoolId && data.school_name != null)
                return data.school_name;
        return "";
    }

    /** 保存查看范围中班级与学校的选中标记 */
    public static void saveListFlag(Context context) {
        final Context app = context.getApplicationContext();
        // The lists are taken on the caller's thread, but they hold the same row objects rather
        // than copies.
        final List<ClassSelectData> classes = values(classArray);
        final List<SchoolR> schools = values(schoolRArray);
        GROWTH_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // Class rows carry both flag_list and flag_publish, so either save writes both
                // marks.
                new ClassSelectDBImpl(app).replace(classes);
                new SchoolRDBImpl(app).replace(schools);
            }
        });
    }

    /** 保存发布范围中班级与学校的选中标记 */
    public static void savePublishFlag(Context context) {
        final Context app = context.getApplicationContext();
        final List<ClassSelectData> classes = values(classArray);
        final List<SchoolP> schools = values(schoolPArray);
        GROWTH_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                new ClassSelectDBImpl(app).replace(classes);
                new SchoolPDBImpl(app).replace(schools);
            }
        });
    }

    /** Forgets the loaded ranges (the feed closing); the next request loads them again. */
    public static void cleanData() {
        // With filterArray null, the next screen that checks it calls initData again.
        filterArray = null;
        classArray = null;
        schoolRArray = null;
        schoolPArray = null;
    }

    /** The classes chosen for what the feed shows, comma-joined ("" when none). */
    public static String getGrowthListClassids() {
        // Example: classes 3 (flag_list 1), 8 (0) and 9 (1) give "3,9"; the order is ascending by
        // id, as SparseArray keeps its keys sorted.
        StringBuilder sb = new StringBuilder();
        for (ClassSelectData c : values(classArray))
            if (c.flag_list != 0)
                sb.append(sb.length() > 0 ? "," : "").append(c.class_id);
        return sb.toString();
    }

    /** The schools chosen for what the feed shows, comma-joined ("" when none). */
    public static String getGrowthListSchoolids() {
        StringBuilder sb = new StringBuilder();
        for (SchoolR r : values(schoolRArray))
            if (r.flag != 0)
                sb.append(sb.length() > 0 ? "," : "").append(r.school_id);
        return sb.toString();
    }

    /** The classes a new record is shown to, comma-joined ("" when none). */
    public static String getGrowthPublishClassids() {
        StringBuilder sb = new StringBuilder();
        for (ClassSelectData c : values(classArray))
            if (c.flag_publish != 0)
                sb.append(sb.length() > 0 ? "," : "").append(c.class_id);
        return sb.toString();
    }

    /** The schools a new record is shown to, comma-joined ("" when none). */
    public static String getGrowthPublishSchoolids() {
        StringBuilder sb = new StringBuilder();
        for (SchoolP p : values(schoolPArray))
            if (p.flag != 0)
                sb.append(sb.length() > 0 ? "," : "").append(p.school_id);
        return sb.toString();
    }

    /**
     * A null array, as before loading, gives an empty list, so the getters return "".
     */
    private static <T> List<T> values(SparseArray<T> array) {
        List<T> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.size(); i++)
            list.add(array.valueAt(i));
        return list;
    }
}
