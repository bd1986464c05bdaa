/*
 * Fetches the user's whole school address book in one request and rebuilds the school cache from
 * it. requestSchools makes a fresh instance for each response, and parse fills its sparse-array
 * indexes. save then runs on DBThread to write profiles and parent-child rows, and posts to the
 * main thread, where the indexes replace the DBCache school fields as a whole. The collections are
 * handed to DBCache by reference, so an instance must not be changed or reused after save. A parse
 * failure calls InitStateChange(context, 1, 1) and leaves the cache and database untouched.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.DBThread;
import garneRio.EduYunClient.support.db.dbdata.group.MemberImpl;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassData;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.FriendImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 学校通讯录（22,36）：用户所在学校的年级、班级及其成员、教师分组与教师，整体替换缓存
 */
public class SchoolDataImpl {
    private final SparseArray<t_school> schools = new SparseArray<>();
    /**
     * Grades per school: keyed by school id, then by grade id.
     */
    private final SparseArray<SparseArray<t_grade>> grades = new SparseArray<>();
    /**
     * Class ids per grade, keyed by grade id alone; a class whose grade is not listed for its
     * school is left out.
     */
    private final SparseArray<List<Integer>> gradeClasses = new SparseArray<>();
    /**
     * Every class of every school, keyed by class id; its keys also decide which child rows save
     * deletes.
     */
    private final SparseArray<t_class> classData = new SparseArray<>();
    private final SparseArray<SparseArray<t_class>> schoolClasses = new SparseArray<>();
    private final SparseArray<SparseArray<t_tgroup>> groups = new SparseArray<>();
    /**
     * School-wide teacher list per school id; these members carry class_group_id 0.
     */
    private final SparseArray<LongSparseArray<t_member>> teachers = new SparseArray<>();
    private final SparseArray<LongSparseArray<t_member>> groupTeachers = new SparseArray<>();
    private final SparseArray<LongSparseArray<t_member>> classMembers = new SparseArray<>();
    /**
     * Union of every uid in any class, teacher group or teacher list.
     */
    private final Set<Long> memberuids = new HashSet<>();
    private final LongSparseArray<PersonData> persons = new LongSparseArray<>();
    private final List<ChildClassData> children = new ArrayList<>();

    /**
     * The uid is captured at request time, so save can skip the cache swap if the account changes
     * in the meantime.
     */
    public static void requestSchools(final Context context) {
        final long uid = BaseData.getInstance(context).uid;
        HostImpl.getHostInterface(context).startTcp(context, 22, 36, "{}", new onTcpListener() {
            @Override
            public void onResult(Context c, TcpResult result) {
                final SchoolDataImpl data = new SchoolDataImpl();
                try {
                    if (!result.isSuccessed())
                        throw new IllegalStateException(result.getContent());
                    // A failure anywhere in parse, such as a missing school_id or grades array,
                    // abandons the whole response.
                    data.parse(new JSONObject(result.getContent()));
                } catch (Exception e) {
                    e.printStackTrace();
                    DBCacheImpl.InitStateChange(context, 1, 1);
                    return;
                }
                DBThread.SEXEC.execute(new Runnable() {
                    @Override
                    public void run() {
                        data.save(context, uid);
                    }
                });
            }
        });
    }

    private void parse(JSONObject object) throws Exception {
        // Required keys use get methods, which throw and fail the whole parse; optional ones use
        // opt methods, with 0, empty or null defaults.
        JSONArray array = object.getJSONArray("schools");
        for (int i = 0; i < array.length(); i++) {
            JSONObject s = array.getJSONObject(i);
            t_school school = new t_school();
            school.school_id = s.getInt("school_id");
            school.school_name = s.optString("school_name");
            schools.put(school.school_id, school);
            SparseArray<t_grade> schoolGrades = new SparseArray<>();
            grades.put(school.school_id, schoolGrades);
            JSONArray items = s.getJSONArray("grades");
            for (int j = 0; j < items.length(); j++) {
                t_grade grade = new t_grade();
                grade.grade_id = items.getJSONObject(j).getInt("grade_id");
                grade.grade_name = items.getJSONObject(j).optString("grade_name");
                grade.school_id = school.school_id;
                schoolGrades.put(grade.grade_id, grade);
                // Each grade gets an empty class list up front, so the class loop below can append
                // to it.
                gradeClasses.put(grade.grade_id, new ArrayList<Integer>());
            }
            SparseArray<t_class> classes = new SparseArray<>();
            schoolClasses.put(school.school_id, classes);
            items = s.getJSONArray("classes");
            for (int j = 0; j < items.length(); j++) {
                JSONObject c = items.getJSONObject(j);
                t_class tclass = new t_class();
                tclass.class_id = c.getInt("class_id");
                tclass.grade_id = c.optInt("grade_id");
                tclass.school_id = school.school_id;
                tclass.class_name = c.optString("class_name");
                tclass.class_name_single = c.optString("class_name_single");
                tclass.class_remark = c.isNull("class_remark") ? null : c.optString("class_remark");
                classes.put(tclass.class_id, tclass);
                classData.put(tclass.class_id, tclass);
                // A class whose grade_id (0 when missing) has no grade list is still indexed by
                // school and by id, but belongs to no grade.
                if (gradeClasses.get(tclass.grade_id) != null)
                    gradeClasses.get(tclass.grade_id).add(tclass.class_id);
                classMembers.put(tclass.class_id, members(c.optJSONArray("members"), school.school_id, tclass.class_id));
            }
            SparseArray<t_tgroup> schoolGroups = new SparseArray<>();
            groups.put(school.school_id, schoolGroups);
            items = s.getJSONArray("teacher_groups");
            for (int j = 0; j < items.length(); j++) {
                JSONObject g = items.getJSONObject(j);
                t_tgroup group = new t_tgroup();
                group.teacher_group_id = g.getInt("teacher_group_id");
                group.school_id = school.school_id;
                group.name = g.optString("name");
                schoolGroups.put(group.teacher_group_id, group);
                groupTeachers.put(group.teacher_group_id, members(g.optJSONArray("members"), school.school_id, group.teacher_group_id));
            }
            // The plain teachers list uses 0 as class_group_id.
            teachers.put(school.school_id, members(s.optJSONArray("teachers"), school.school_id, 0));
        }
        array = object.getJSONArray("persons");
        for (int i = 0; i < array.length(); i++) {
            PersonData person = FriendImpl.toPerson(array.getJSONObject(i));
            persons.put(person.uid, person);
        }
        // Child rows require class_id and both uids; the names and remark default to null.
        array = object.getJSONArray("childs");
        for (int i = 0; i < array.length(); i++) {
            ChildClassData child = new ChildClassData();
            JSONObject c = array.getJSONObject(i);
            child.class_id = c.getInt("class_id");
            child.uid_parent = c.getLong("uid_parent");
            child.uid_child = c.getLong("uid_child");
            child.gereach_id = c.optInt("gereach_id");
            child.real_name = c.isNull("real_name") ? null : c.optString("real_name");
            child.nick_name = c.isNull("nick_name") ? null : c.optString("nick_name");
            child.class_remark = c.isNull("class_remark") ? null : c.optString("class_remark");
            children.add(child);
        }
    }

    /**
     * Builds a uid-keyed member map for one class, teacher group or school, where a repeated uid
     * keeps one entry and each uid is also added to memberuids; a null array yields an empty map.
     */
    private LongSparseArray<t_member> members(JSONArray uids, int school_id, int class_group_id) {
        LongSparseArray<t_member> members = new LongSparseArray<>();
        for (int i = 0; uids != null && i < uids.length(); i++) {
            t_member member = new t_member();
            member.uid = uids.optLong(i);
            member.school_id = school_id;
            member.class_group_id = class_group_id;
            members.put(member.uid, member);
            memberuids.add(member.uid);
        }
        return members;
    }

    /**
     * 在数据库线程中保存个人资料与班级孩子，再在主线程中替换缓存
     */
    private void save(final Context context, final long uid) {
        new PersonDBImpl(context).replace(persons);
        // Both lists end with a comma: classes 5 and 7 give 5,7, and parents 100, 100, 200 give
        // 100,100,200, with the duplicate kept.
        StringBuilder class_ids = new StringBuilder(), parents = new StringBuilder();
        for (int i = 0; i < classData.size(); i++)
            class_ids.append(classData.keyAt(i)).append(',');
        for (ChildClassData child : children)
            parents.append(child.uid_parent).append(',');
        ChildClassDataDBImpl childImpl = new ChildClassDataDBImpl(context);
        // Old rows for these classes and parents are deleted before the new ones are written,
        // since the reverse order would remove the fresh rows; with no child rows the parent list
        // is empty and nothing is deleted.
        childImpl.deleteChild(class_ids, parents);
        childImpl.replace(children);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The database writes above are kept even if the account changed, but the cache is
                // swapped only for the same user.
                if (BaseData.getInstance(context).uid != uid)
                    return;
                FriendImpl.putPersons(persons);
                // Assigning the fields replaces the previous school data wholesale instead of
                // merging, so schools the server no longer returns disappear from the cache.
                DBCache.schoolArray = schools;
                DBCache.schoolGradeArray = grades;
                DBCache.schoolGradeClassLists = gradeClasses;
                DBCache.schoolclassData = classData;
                DBCache.schoolClassArray = schoolClasses;
                DBCache.schoolGroupArray = groups;
                DBCache.schoolTeachers = teachers;
                DBCache.schoolGroupTeachers = groupTeachers;
                DBCache.schoolClassMembers = classMembers;
                DBCache.schoolmemberuids = memberuids;
                // Listeners are notified through dataChange 10 and 11 before the init state is set
                // to 2.
                DBCacheChange.dataChange(10);
                DBCacheChange.dataChange(11);
                DBCacheImpl.InitStateChange(context, 1, 2);
            }
        });
        // This runs on DBThread right after posting, so it does not wait for the cache swap above;
        // it receives the same comma-terminated class list.
        MemberImpl.initClassChildren(context, class_ids);
    }
}
