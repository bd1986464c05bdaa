/*
 * Searches the locally cached contact data for a substring key and publishes the grouped results
 * through static lists and a listener callback. search copies the relevant DBCache maps on the
 * calling thread and matches friends, classes, groups, circles and schools on a new thread. It
 * then posts back to the main looper, which stores the lists and tells listeners only if the key
 * is still the latest searchKey. searchSchoolTotal does the same for one school and can run search
 * first. Each hit is a SearchData whose searchData field nests the deeper hit that explains it,
 * such as school, class, member, child.
 */
package garneRio.EduYunClient.plugin.plugin_contact.utils;

import android.content.Context;
import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.plugin.plugin_contact.data.SearchData;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassData;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_school;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_tgroup;

/**
 * All state is static, so there is one shared search session per process. Callers read the result
 * lists after their listener fires.
 */
public class SearchUtil {
    /**
     * Most recent key given to search or searchSchoolTotal. It is written on the caller's thread
     * before any background work starts, and the main thread compares against it to drop results
     * from searches that have been superseded.
     */
    private static String searchKey;
    public static String getSearchKey() {
        return searchKey;
    }
    /**
     * Result lists from search, one per category. Each is replaced as a whole on the main thread
     * when a search completes, and cleared and set to null when the key is empty, so readers must
     * handle null.
     */
    public static List<SearchData> friendSearch;
    public static List<SearchData> classSearch;
    public static List<SearchData> groupSearch;
    public static List<SearchData> circleSearch;
    public static List<SearchData> schoolSearch;
    public static final int MAX_SHOW_ITEM_NUM = 3;

    /**
     * Created lazily on the first registration. Because it is an ArrayList, registering the same
     * listener twice makes it receive each callback twice, and one removal drops only one
     * occurrence.
     */
    private static List<onSearchListener> searchListeners;
    /**
     * Null listeners are ignored rather than stored, so the notify loops never meet a null entry.
     */
    public static void setOnSearchListener(onSearchListener listener) {
        if (listener == null)
            return;
        if (searchListeners == null) {
            searchListeners = new ArrayList<>();
        }
        searchListeners.add(listener);
    }

    /**
     * Does nothing for null, or when no listener has been registered yet.
     */
    public static void removeSearchListener(onSearchListener listener) {
        if (listener == null) {
            return;
        }
        if (searchListeners != null) {
            searchListeners.remove(listener);
        }
    }

    /**
     * Starts a full search for key. Nothing is returned: the result arrives later through the
     * static lists and onSearchListener.result(key) on the main thread, and context is only used
     * for its main looper. Calling again before the previous thread finishes is allowed: the older
     * thread still runs, but the key check at the end discards its results.
     */
    public static void search(final String key, final Context context) {
        // Set before anything else so the main-thread check at the end can tell this call apart
        // from earlier ones. For example, typing "Li" and then "Lin" starts two threads; when the
        // "Li" thread posts, searchKey is "Lin", so its lists are dropped.
        searchKey = key;
        // An empty or null key starts no thread. Every list is cleared and nulled synchronously,
        // and listeners get result(null) on the calling thread. clear() runs before the field is
        // nulled, so a reader still holding the old list also sees it empty.
        if (TextUtils.isEmpty(searchKey)) {
            if (friendSearch != null) {
                friendSearch.clear();
                friendSearch = null;
            }
            if (classSearch != null) {
                classSearch.clear();
                classSearch = null;
            }
            if (groupSearch != null) {
                groupSearch.clear();
                groupSearch = null;
            }
            if (circleSearch != null) {
                circleSearch.clear();
                circleSearch = null;
            }
            if (schoolSearch != null) {
                schoolSearch.clear();
                schoolSearch = null;
            }
            if (searchListeners != null) {
                for (onSearchListener listener : searchListeners) {
                    listener.result(null);
                }
            }
        } else {
            // The friend list is read on the calling thread before the worker starts, and the
            // worker iterates this reference.
            final List<RelationData> contactArray = DBCacheImpl.getFriendList();
            final SparseArray<LongSparseArray<MemberData>> memberArray;
            // The member map is cloned so the worker walks its own copy of the outer map instead
            // of the live DBCache field. A null cache stays null, and every later use checks for
            // that.
            if (DBCache.groupMembers != null) {
                memberArray = DBCache.groupMembers.clone();
            } else {
                memberArray = null;
            }
            // Class ids come from the keys of both classUserArray and classStudentArray. The
            // contains check keeps an id that appears in both from being searched twice. For
            // example, keys {5,7} and {7,9} give [5,7,9].
            final List<Integer> classlist = new ArrayList<Integer>();
            if (DBCache.classUserArray != null) {
                for (int i = 0; i < DBCache.classUserArray.size(); i++) {
                    classlist.add(DBCache.classUserArray.keyAt(i));
                }
            }
            if (DBCache.classStudentArray != null) {
                for (int i = 0; i < DBCache.classStudentArray.size(); i++) {
                    if (!classlist.contains(DBCache.classStudentArray.keyAt(i))) {
                        classlist.add(DBCache.classStudentArray.keyAt(i));
                    }
                }
            }
            // Group and circle ids are only the keys of their user arrays; the worker resolves
            // each id to its data.
            final List<Integer> grouplist = new ArrayList<Integer>();
            if (DBCache.groupUserArray != null) {
                for (int i = 0; i < DBCache.groupUserArray.size(); i++) {
                    grouplist.add(DBCache.groupUserArray.keyAt(i));
                }
            }
            final List<Integer> circlelist = new ArrayList<Integer>();
            if (DBCache.circleUserArray != null) {
                for (int i = 0; i < DBCache.circleUserArray.size(); i++) {
                    circlelist.add(DBCache.circleUserArray.keyAt(i));
                }
            }
            // The six school-side maps are snapshotted here. The school section of the worker
            // reads schools, teacher groups, group teachers, school teachers, classes and class
            // members from these copies.
            final SparseArray<t_school> schoolArray;
            if (DBCache.schoolArray != null) {
                schoolArray = DBCache.schoolArray.clone();
            } else {
                schoolArray = null;
            }
            final SparseArray<LongSparseArray<t_member>> schoolTeachers;
            if (DBCache.schoolTeachers != null) {
                schoolTeachers = DBCache.schoolTeachers.clone();
            } else {
                schoolTeachers = null;
            }
            final SparseArray<t_class> schoolClassArray;
            if (DBCache.schoolclassData != null) {
                schoolClassArray = DBCache.schoolclassData.clone();
            } else {
                schoolClassArray = null;
            }
            final SparseArray<LongSparseArray<t_member>> schoolclassmembers;
            if (DBCache.schoolClassMembers != null) {
                schoolclassmembers = DBCache.schoolClassMembers.clone();
            } else {
                schoolclassmembers = null;
            }

            final SparseArray<SparseArray<t_tgroup>> schoolGroupArray;
            if (DBCache.schoolGroupArray != null) {
                schoolGroupArray = DBCache.schoolGroupArray.clone();
            } else {
                schoolGroupArray = null;
            }
            final SparseArray<LongSparseArray<t_member>> schoolGroupTeacherArray;
            if (DBCache.schoolGroupTeachers != null) {
                schoolGroupTeacherArray = DBCache.schoolGroupTeachers.clone();
            } else {
                schoolGroupTeacherArray = null;
            }
            // The worker body builds five fresh local lists, which shadow the static fields of the
            // same names, and hands them to the main thread at the end. This thread never writes
            // the static lists.
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    final List<SearchData> friendSearch = new ArrayList<>();
                    // A friend matches on remark first; nick_name is tested only when the remark
                    // is empty or lacks the key. The entry id is the friend's uid, with idtype 3,
                    // the tag this class gives person entries.
                    if (contactArray != null && !contactArray.isEmpty()) {
                        for (RelationData relationData : contactArray) {
                            if (!TextUtils.isEmpty(relationData.remark) && relationData.remark.contains(key)) {
                                SearchData searchData = new SearchData();
                                searchData.id = relationData.uid;
                                searchData.name = relationData.remark;
                                searchData.idtype = 3;
                                friendSearch.add(searchData);
                            } else {
                                PersonData personData = relationData.getPersonData();
                                // On a nickname hit, the shown name keeps the remark in front when
                                // there is one. For example, remark "Mom", nick_name "Lily" and
                                // key "Li": the remark misses, the nickname hits, and the name
                                // becomes "Mom(Lily)".
                                if (personData != null && !TextUtils.isEmpty(personData.nick_name) && personData.nick_name.contains(key)) {
                                    SearchData searchData = new SearchData();
                                    searchData.id = relationData.uid;
                                    if (TextUtils.isEmpty(relationData.remark)) {
                                        searchData.name = personData.nick_name;
                                    } else {
                                        searchData.name = relationData.remark + "(" + personData.nick_name + ")";
                                    }
                                    searchData.idtype = 3;
                                    friendSearch.add(searchData);
                                }
                            }
                        }
                    }
                    // Each class yields at most one classSearch entry. isContinue records that
                    // searchData is already in the list, so later member or child hits only attach
                    // detail to it.
                    final List<SearchData> classSearch = new ArrayList<>();
                    for (int uclassid : classlist) {
                        boolean isContinue = false;
                        // A class id may come from either source map, so the user-side lookup is
                        // tried first and the student-side one is the fallback. Ids that resolve
                        // to neither are skipped. These lookups go to DBCacheImpl directly from
                        // the worker thread.
                        ClassData data = DBCacheImpl.getClassUserData(uclassid);
                        if (data == null) {
                            data = DBCacheImpl.getClassStudentData(uclassid);
                        }
                        if (data != null) {
                            // The class entry is built before anything is known to match. It is
                            // added only when the base class, a member or a member's child
                            // contains the key.
                            SearchData searchData = new SearchData();
                            searchData.id = data.class_id;
                            searchData.name = data.getClassName();
                            searchData.idtype = 1;
                            BaseClass baseClass = data.getBaseClass();
                            // The class-level match tests the base class name, then its
                            // class_remark; getClassName is used only for the display name.
                            if (baseClass != null) {
                                if (!TextUtils.isEmpty(baseClass.name) && baseClass.name.contains(key)) {
                                    classSearch.add(searchData);
                                    isContinue = true;
                                } else {
                                    if (!TextUtils.isEmpty(baseClass.class_remark) && baseClass.class_remark.contains(key)) {
                                        classSearch.add(searchData);
                                        isContinue = true;
                                    }
                                }
                            }
                            // Members are looked up by data.class_id in the cloned member map. The
                            // walk stops at the first member that matched, or whose child matched,
                            // so at most one member is nested under the class entry.
                            if (memberArray != null) {
                                LongSparseArray<MemberData> classMember = memberArray.get(data.class_id, null);
                                if (classMember != null) {
                                    for (int i = 0; i < classMember.size(); i++) {
                                        MemberData mData = classMember.valueAt(i);
                                        SearchData msearch = new SearchData();
                                        msearch.id = mData.uid;
                                        msearch.idtype = 3;
                                        // whether this member itself matched the key
                                        boolean isMatch = false;
                                        // Member names are tried in the order group_card,
                                        // real_name, nick_name, and only the first field
                                        // containing the key counts. Each hit sets the member as
                                        // the class entry's nested detail.
                                        if (!TextUtils.isEmpty(mData.group_card) && mData.group_card.contains(key)) {
                                            msearch.name = mData.group_card;
                                            searchData.searchData = msearch;
                                            if (!isContinue) {
                                                classSearch.add(searchData);
                                                isContinue = true;
                                            }
                                            isMatch = true;
                                        } else {
                                            PersonData pdata = mData.getPersonData();
                                            if (pdata != null) {
                                                // A real-name hit keeps the group card as a prefix
                                                // when there is one. For example, group_card
                                                // "Coach", real_name "Lina" and key "Li": the card
                                                // misses, the real name hits, and the name is
                                                // "Coach(Lina)".
                                                if (!TextUtils.isEmpty(pdata.real_name) && pdata.real_name.contains(key)) {
                                                    if (TextUtils.isEmpty(mData.group_card)) {
                                                        msearch.name = pdata.real_name;
                                                    } else {
                                                        msearch.name = mData.group_card + "(" + pdata.real_name + ")";
                                                    }
                                                    searchData.searchData = msearch;
                                                    if (!isContinue) {
                                                        classSearch.add(searchData);
                                                        isContinue = true;
                                                    }
                                                    isMatch = true;
                                                } else {
                                                    // On a nickname hit the prefix is the group card if
                                                    // set, else the real name, else nothing. For
                                                    // example, no card, real_name "Chen", nick_name
                                                    // "Sunny" and key "Sun" give "Chen(Sunny)".
                                                    if (!TextUtils.isEmpty(pdata.nick_name) && pdata.nick_name.contains(key)) {
                                                        if (!TextUtils.isEmpty(mData.group_card)) {
                                                            msearch.name = mData.group_card + "(" + pdata.nick_name + ")";
                                                        } else {
                                                            if (!TextUtils.isEmpty(pdata.real_name)) {
                                                                msearch.name = pdata.real_name + "(" + pdata.nick_name + ")";
                                                            } else {
                                                                msearch.name = pdata.nick_name;
                                                            }
                                                        }
                                                        searchData.searchData = msearch;
                                                        if (!isContinue) {
                                                            classSearch.add(searchData);
                                                            isContinue = true;
                                                        }
                                                        isMatch = true;
                                                    }
                                                }
                                            }
                                        }
                                        // Members passing this is_student/user_identity test get a
                                        // child lookup keyed by their own class_id and uid. A key
                                        // that matches only a child's name can therefore still
                                        // surface the member and the class.
                                        if (mData.is_student == 0 && mData.user_identity == 3) {
                                            //查找该家长的孩子信息
                                            List<ChildClassData> childList = DBCacheImpl.getClassParentChildren(mData.class_id, mData.uid);
                                            if (childList != null && !childList.isEmpty()) {
                                                // A member who did not match still needs a label,
                                                // because the entry may end up showing member then
                                                // child; getShowName supplies it.
                                                if (!isMatch) {
                                                    msearch.name = mData.getShowName();
                                                }
                                                boolean childNameToShow = false;
                                                // The first child whose class_remark, or failing
                                                // that real_name, contains the key is nested under
                                                // the member, giving the chain class, member, child.
                                                // The class is added if it was not already in the
                                                // list, and the child loop ends there.
                                                for (ChildClassData child : childList) {
                                                    SearchData childSearch = new SearchData();
                                                    childSearch.id = child.uid_child;
                                                    childSearch.idtype = 3;

                                                    if (!TextUtils.isEmpty(child.class_remark) && child.class_remark.contains(key)) {
                                                        childNameToShow = true;
                                                        childSearch.name = child.class_remark;
                                                        msearch.searchData = childSearch;
                                                        searchData.searchData = msearch;
                                                        if (!isContinue) {
                                                            classSearch.add(searchData);
                                                        }
                                                        break;
                                                    } else if (!TextUtils.isEmpty(child.real_name) && child.real_name.contains(key)) {
                                                        childNameToShow = true;
                                                        // A real-name child hit shows the class remark as a
                                                        // prefix when present. For example, class_remark
                                                        // "Tom", real_name "Tomas" and key "Toma": the
                                                        // remark misses and the result is "Tom(Tomas)".
                                                        if (!TextUtils.isEmpty(child.class_remark)) {
                                                            childSearch.name = child.class_remark + "(" + child.real_name + ")";
                                                        } else {
                                                            childSearch.name = child.real_name;
                                                        }
                                                        msearch.searchData = childSearch;
                                                        searchData.searchData = msearch;
                                                        if (!isContinue) {
                                                            classSearch.add(searchData);
                                                        }
                                                        break;
                                                    }
                                                }
                                                // A child hit ends the member walk for this class,
                                                // just as a member hit does below.
                                                if (childNameToShow) {
                                                    break;
                                                }
                                                // The member matched but none of the children did.
                                                // The first child is still attached as context,
                                                // shown by class_remark or else real_name. No class
                                                // entry is added here, because the member hit
                                                // already added it.
                                                if (isMatch) {
                                                    ChildClassData child = childList.get(0);
                                                    SearchData childSearch = new SearchData();
                                                    childSearch.id = child.uid_child;
                                                    childSearch.idtype = 3;
                                                    if (!TextUtils.isEmpty(child.class_remark)) {
                                                        childSearch.name = child.class_remark;
                                                    } else {
                                                        childSearch.name = child.real_name;
                                                    }
                                                    msearch.searchData = childSearch;
                                                }
                                            }
                                        }
                                        // The first matching member wins. Members that did not
                                        // match, and members whose children did not match, let the
                                        // walk continue.
                                        if (isMatch) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Groups follow the class rules with two differences: the group-level test is
                    // on getClassName, and members get no child lookup. The member walk breaks at
                    // the first member hit.
                    final List<SearchData> groupSearch = new ArrayList<>();
                    for (int ugroupid : grouplist) {
                        // Group ids that no longer resolve to group data are skipped.
                        GroupData groupData = DBCacheImpl.getGroupUserData(ugroupid);
                        if (groupData != null) {
                            SearchData searchData = new SearchData();
                            searchData.id = groupData.class_id;
                            searchData.name = groupData.getClassName();
                            searchData.idtype = 1;
                            boolean isContinue = false;
                            // A group-name match adds the entry with no nested detail unless a
                            // member hit follows.
                            if (!TextUtils.isEmpty(searchData.name) && searchData.name.contains(key)) {
                                groupSearch.add(searchData);
                                isContinue = true;
                            }
                            if (memberArray != null) {
                                LongSparseArray<MemberData> classMember = memberArray.get(groupData.class_id, null);
                                if (classMember != null) {
                                    for (int i = 0; i < classMember.size(); i++) {
                                        MemberData mData = classMember.valueAt(i);
                                        SearchData msearch = new SearchData();
                                        msearch.id = mData.uid;
                                        msearch.idtype = 3;
                                        if (!TextUtils.isEmpty(mData.group_card) && mData.group_card.contains(key)) {
                                            msearch.name = mData.group_card;
                                            searchData.searchData = msearch;
                                            if (!isContinue) {
                                                groupSearch.add(searchData);
                                                isContinue = true;
                                            }
                                            break;
                                        } else {
                                            PersonData pdata = mData.getPersonData();
                                            if (pdata != null) {
                                                if (!TextUtils.isEmpty(pdata.real_name) && pdata.real_name.contains(key)) {
                                                    if (TextUtils.isEmpty(mData.group_card)) {
                                                        msearch.name = pdata.real_name;
                                                    } else {
                                                        msearch.name = mData.group_card + "(" + pdata.real_name + ")";
                                                    }
                                                    searchData.searchData = msearch;
                                                    if (!isContinue) {
                                                        groupSearch.add(searchData);
                                                        isContinue = true;
                                                    }
                                                    break;
                                                } else {
                                                    if (!TextUtils.isEmpty(pdata.nick_name) && pdata.nick_name.contains(key)) {
                                                        if (!TextUtils.isEmpty(mData.group_card)) {
                                                            msearch.name = mData.group_card + "(" + pdata.nick_name + ")";
                                                        } else {
                                                            if (!TextUtils.isEmpty(pdata.real_name)) {
                                                                msearch.name = pdata.real_name + "(" + pdata.nick_name + ")";
                                                            } else {
                                                                msearch.name = pdata.nick_name;
                                                            }
                                                        }
                                                        searchData.searchData = msearch;
                                                        if (!isContinue) {
                                                            groupSearch.add(searchData);
                                                            isContinue = true;
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Circles match on getClassName, then per member on group_card or nick_name
                    // only; real_name is not tested here. When both a card and a nickname exist,
                    // the name becomes "card(nick)".
                    final List<SearchData> circleSearch = new ArrayList<>();
                    for (int ugroupid : circlelist) {
                        CircleData circleData = DBCacheImpl.getCircleUserData(ugroupid);
                        if (circleData != null) {
                            SearchData searchData = new SearchData();
                            searchData.id = circleData.class_id;
                            searchData.name = circleData.getClassName();
                            searchData.idtype = 1;
                            boolean isContinue = false;
                            if (!TextUtils.isEmpty(searchData.name) && searchData.name.contains(key)) {
                                circleSearch.add(searchData);
                                isContinue = true;
                            }
                            if (memberArray != null) {
                                LongSparseArray<MemberData> classMember = memberArray.get(circleData.class_id, null);
                                if (classMember != null) {
                                    for (int i = 0; i < classMember.size(); i++) {
                                        MemberData mData = classMember.valueAt(i);
                                        SearchData msearch = new SearchData();
                                        msearch.id = mData.uid;
                                        msearch.idtype = 3;
                                        if (!TextUtils.isEmpty(mData.group_card) && mData.group_card.contains(key)) {
                                            msearch.name = mData.group_card;
                                            searchData.searchData = msearch;
                                            if (!isContinue) {
                                                circleSearch.add(searchData);
                                            }
                                            break;
                                        } else {
                                            PersonData pdata = mData.getPersonData();
                                            if (pdata != null && !TextUtils.isEmpty(pdata.nick_name) && pdata.nick_name.contains(key)) {
                                                if (!TextUtils.isEmpty(mData.group_card)) {
                                                    msearch.name = mData.group_card + "(" + pdata.nick_name + ")";
                                                } else {
                                                    msearch.name = pdata.nick_name;
                                                }
                                                searchData.searchData = msearch;
                                                if (!isContinue) {
                                                    circleSearch.add(searchData);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Each school produces at most one schoolSearch entry. Its nested detail comes
                    // from the first stage that hits, checked in this order: teacher groups with
                    // their teachers, then school teachers, then classes with members and
                    // children. The labelled loop lets a hit deep inside jump straight to the next
                    // school.
                    final List<SearchData> schoolSearch = new ArrayList<>();
                    if (schoolArray != null) {
                        schoolLoop:
                        for (int i = 0; i < schoolArray.size(); i++) {
                            boolean isContinue = false;
                            // A school_name hit alone adds the school with no nested detail; later
                            // stages can still attach one.
                            t_school school = schoolArray.valueAt(i);
                            SearchData schoolData = new SearchData();
                            schoolData.id = school.school_id;
                            schoolData.name = school.school_name;
                            // The idtype tags seen in this worker are 0 for schools, 1 for
                            // classes, groups and circles, 2 for teacher groups and 3 for people.
                            schoolData.idtype = 0;
                            if (!TextUtils.isEmpty(school.school_name) && school.school_name.contains(key)) {
                                schoolSearch.add(schoolData);
                                isContinue = true;
                            }
                            // Teacher groups are keyed by school_id. A group-name hit records the
                            // group as the school's detail and sets groupAdd, but the group's
                            // teachers are still scanned, so a teacher hit can deepen the chain to
                            // school, group, teacher.
                            if (schoolGroupArray != null) {
                                SparseArray<t_tgroup> groupArray = schoolGroupArray.get(school.school_id, null);
                                if (groupArray != null) {
                                    for (int j = 0; j < groupArray.size(); j++) {
                                        t_tgroup group = groupArray.valueAt(j);
                                        SearchData groupData = new SearchData();
                                        groupData.id = group.teacher_group_id;
                                        groupData.name = group.name;
                                        groupData.idtype = 2;
                                        boolean groupAdd = false;
                                        if (!TextUtils.isEmpty(group.name) && group.name.contains(key)) {
                                            schoolData.searchData = groupData;
                                            if (!isContinue) {
                                                schoolSearch.add(schoolData);
                                                isContinue = true;
                                            }
                                            groupAdd = true;
                                        }
                                        if (schoolGroupTeacherArray != null) {
                                            LongSparseArray<t_member> array = schoolGroupTeacherArray.get(group.teacher_group_id, null);
                                            if (array != null) {
                                                for (int k = 0; k < array.size(); k++) {
                                                    t_member member = array.valueAt(k);
                                                    SearchData memberData = new SearchData();
                                                    memberData.id = member.uid;
                                                    // The stored name is real_name when PersonData
                                                    // exists, else getShowName. Only real_name is tested
                                                    // against the key, so a teacher without PersonData
                                                    // never matches here.
                                                    if (member.getPersonData() == null) {
                                                        memberData.name = member.getShowName();
                                                    } else {
                                                        memberData.name = member.getPersonData().real_name;
                                                    }
                                                    memberData.idtype = 3;
                                                    if (member.getPersonData() != null && !TextUtils.isEmpty(member.getPersonData().real_name) && member.getPersonData().real_name.contains(key)) {
                                                        groupData.searchData = memberData;
                                                        schoolData.searchData = groupData;
                                                        if (!isContinue) {
                                                            schoolSearch.add(schoolData);
                                                        }
                                                        // A teacher hit finishes this school at once through
                                                        // the labelled continue, skipping the remaining
                                                        // groups, the school teachers and the classes.
                                                        continue schoolLoop;
                                                    }
                                                }
                                            }
                                        }
                                        // A group-name hit with no teacher hit also ends the
                                        // school, after this group's teachers have been scanned.
                                        if (groupAdd) {
                                            continue schoolLoop;
                                        }
                                    }
                                }
                            }
                            // School-wide teachers are tested on getShowName, unlike the group
                            // teachers above. The first hit becomes the school's detail, and the
                            // continue moves on to the next school, skipping the classes.
                            if (schoolTeachers != null) {
                                boolean isBreak = false;
                                LongSparseArray<t_member> teacherArray = schoolTeachers.get(school.school_id, null);
                                if (teacherArray != null) {
                                    for (int j = 0; j < teacherArray.size(); j++) {
                                        t_member teacher = teacherArray.valueAt(j);
                                        SearchData teacherData = new SearchData();
                                        teacherData.id = teacher.uid;
                                        teacherData.name = teacher.getShowName();
                                        teacherData.idtype = 3;
                                        if (!TextUtils.isEmpty(teacherData.name) && teacherData.name.contains(key)) {
                                            schoolData.searchData = teacherData;
                                            if (!isContinue) {
                                                schoolSearch.add(schoolData);
                                            }
                                            isBreak = true;
                                            break;
                                        }
                                    }
                                }
                                if (isBreak) {
                                    // This continue applies to the school loop, because the
                                    // teacher loop has already ended.
                                    continue;
                                }
                            }
                            // Classes are not grouped by school in the snapshot, so every class is
                            // scanned and filtered by school_id, once for each school.
                            if (schoolClassArray != null) {
                                classLoop:
                                for (int j = 0; j < schoolClassArray.size(); j++) {
                                    t_class sclass = schoolClassArray.valueAt(j);
                                    if (sclass.school_id == school.school_id) {
                                        boolean isMemberEnd = false;
                                        SearchData classData = new SearchData();
                                        classData.id = sclass.class_id;
                                        classData.name = sclass.getClassName();
                                        classData.idtype = 1;
                                        // && binds tighter than ||, so this reads as a class_name
                                        // hit or a class_remark hit. A class hit sets isMemberEnd:
                                        // this class's members are still scanned for a deeper hit,
                                        // and then the class loop ends.
                                        if (!TextUtils.isEmpty(sclass.class_name) && sclass.class_name.contains(key) || !TextUtils.isEmpty(sclass.class_remark) && sclass.class_remark.contains(key)) {
                                            schoolData.searchData = classData;
                                            if (!isContinue) {
                                                schoolSearch.add(schoolData);
                                                isContinue = true;
                                            }
                                            isMemberEnd = true;
                                        }
                                        if (schoolclassmembers != null) {
                                            LongSparseArray<t_member> classmembers = schoolclassmembers.get(sclass.class_id, null);
                                            if (classmembers != null) {
                                                for (int k = 0; k < classmembers.size(); k++) {
                                                    boolean isBreak = false;
                                                    t_member member = classmembers.valueAt(k);
                                                    SearchData memberData = new SearchData();
                                                    memberData.id = member.uid;
                                                    if (member.getPersonData() == null) {
                                                        memberData.name = member.getShowName();
                                                    } else {
                                                        memberData.name = member.getPersonData().real_name;
                                                    }
                                                    memberData.idtype = 3;
                                                    // A real_name hit nests the member under the class
                                                    // and sets isBreak. The child scan below still runs
                                                    // so the chain can reach a matching child, or else
                                                    // the first child, before the class loop is left.
                                                    if (member.getPersonData() != null && !TextUtils.isEmpty(member.getPersonData().real_name) && member.getPersonData().real_name.contains(key)) {
                                                        classData.searchData = memberData;
                                                        schoolData.searchData = classData;
                                                        if (!isContinue) {
                                                            schoolSearch.add(schoolData);
                                                            isContinue = true;
                                                        }
                                                        isBreak = true;
                                                    }
                                                    // Children are looked up by class_group_id and uid,
                                                    // not by the class id used for the member map.
                                                    List<ChildClassData> childData = DBCacheImpl.getClassParentChildren(member.class_group_id, member.uid);
                                                    if (childData != null && !childData.isEmpty()) {
                                                        for (ChildClassData child : childData) {
                                                            SearchData childSearch = new SearchData();
                                                            childSearch.id = child.uid_child;
                                                            childSearch.name = child.real_name;
                                                            childSearch.idtype = 3;

                                                            // A child real_name hit ends all class scanning for
                                                            // this school with the chain school, class, member,
                                                            // child. It applies whether or not the member itself
                                                            // matched.
                                                            if (!TextUtils.isEmpty(child.real_name) && child.real_name.contains(key)) {
                                                                memberData.searchData = childSearch;
                                                                classData.searchData = memberData;
                                                                schoolData.searchData = classData;
                                                                if (!isContinue) {
                                                                    schoolSearch.add(schoolData);
                                                                }
                                                                break classLoop;
                                                            }
                                                        }
                                                        // The member matched but no child did, so the first
                                                        // child is attached only as context.
                                                        if (isBreak) {
                                                            ChildClassData child = childData.get(0);
                                                            SearchData childSearch = new SearchData();
                                                            childSearch.id = child.uid_child;
                                                            childSearch.name = child.real_name;
                                                            childSearch.idtype = 3;
                                                            memberData.searchData = childSearch;
                                                        }
                                                    }
                                                    // A member hit ends the class stage for this school
                                                    // even when no child hit.
                                                    if (isBreak) {
                                                        break classLoop;
                                                    }
                                                }
                                            }
                                        }
                                        // A class-name hit without any member hit stops the class
                                        // scan here, so the school's later classes are not
                                        // examined.
                                        if (isMemberEnd) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Results are handed over on the main thread, whose looper comes from context.
                    // The key check drops the lists if a newer search has changed searchKey in the
                    // meantime, including a change to an empty key, so an older worker cannot
                    // overwrite newer results or notify listeners with its key.
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (key.equals(searchKey)) {
                                SearchUtil.friendSearch = friendSearch;
                                SearchUtil.classSearch = classSearch;
                                SearchUtil.groupSearch = groupSearch;
                                SearchUtil.circleSearch = circleSearch;
                                SearchUtil.schoolSearch = schoolSearch;
                                if (searchListeners != null) {
                                    for (onSearchListener listener : searchListeners) {
                                        listener.result(key);
                                    }
                                }
                            }
                        }
                    });
                }
            };
            // Each non-empty call starts a new thread. Nothing stops earlier threads; they simply
            // finish and are filtered by the key check.
            new Thread(task).start();
        }
    }

    /**
     * Results of searchSchoolTotal: matching people (nested under their group or class where one
     * applies), matching classes and matching teacher groups. They follow the same lifecycle as
     * the full-search lists: swapped in on the main thread and nulled on an empty key.
     */
    public static List<SearchData> schoolsearchContacts;
    public static List<SearchData> schoolsearchClass;
    public static List<SearchData> schoolsearchGroup;
    /**
     * Searches one school. With isTotal, search(key, context) runs first and notifies listeners
     * too, so one call can produce two callbacks: two result(null) for an empty key, or
     * result(key) from each worker. Without isTotal only searchKey is updated, which still makes a
     * pending full search for a different key drop its results.
     */
    public static void searchSchoolTotal(final int school_id, final String key, final Context context, boolean isTotal) {
        if (isTotal) {
            search(key, context);
        } else {
            SearchUtil.searchKey = key;
        }
        // This test reads the shared field, which at this point equals key on both branches.
        if (TextUtils.isEmpty(SearchUtil.searchKey)) {
            if (schoolsearchContacts != null) {
                schoolsearchContacts.clear();
                schoolsearchContacts = null;
            }
            if (schoolsearchClass != null) {
                schoolsearchClass.clear();
                schoolsearchClass = null;
            }
            if (schoolsearchGroup != null) {
                schoolsearchGroup.clear();
                schoolsearchGroup = null;
            }
            if (searchListeners != null) {
                for (onSearchListener listener : searchListeners) {
                    listener.result(null);
                }
            }
        } else {
            // Only this school's teacher map and group map are cloned. The class-member and
            // group-teacher maps are cloned whole, and the worker indexes them by class or group
            // id.
            final LongSparseArray<t_member> schoolTeachers;
            if (DBCache.schoolTeachers != null && DBCache.schoolTeachers.get(school_id, null) != null) {
                schoolTeachers = DBCache.schoolTeachers.get(school_id, null).clone();
            } else {
                schoolTeachers = null;
            }
            final SparseArray<LongSparseArray<t_member>> schoolClassMembers;
            if (DBCache.schoolClassMembers != null) {
                schoolClassMembers = DBCache.schoolClassMembers.clone();
            } else {
                schoolClassMembers = null;
            }
            final SparseArray<t_tgroup> schoolGroupArray;
            if (DBCache.schoolGroupArray != null && DBCache.schoolGroupArray.get(school_id, null) != null) {
                schoolGroupArray = DBCache.schoolGroupArray.get(school_id).clone();
            } else {
                schoolGroupArray = null;
            }
            final SparseArray<LongSparseArray<t_member>> schoolGroupTeacherArray;
            if (DBCache.schoolGroupTeachers != null) {
                schoolGroupTeacherArray = DBCache.schoolGroupTeachers.clone();
            } else {
                schoolGroupTeacherArray = null;
            }

            // This school's classes are collected here, on the calling thread, into a new map
            // keyed by class_id.
            final SparseArray<t_class> classArray = new SparseArray<>();
            if (DBCache.schoolclassData != null) {
                for (int i = 0; i < DBCache.schoolclassData.size(); i++) {
                    t_class dclass = DBCache.schoolclassData.valueAt(i);
                    if (dclass.school_id == school_id) {
                        classArray.put(dclass.class_id, dclass);
                    }
                }
            }
            final SparseArray<t_class> schoolClassArray = classArray.clone();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // uids records group teachers already reported as contacts, so the same person
                    // met again in another group or among the school teachers is skipped. Only
                    // matched teachers are recorded: a teacher who missed on real_name in a group
                    // is still tested by getShowName below. Class members neither check nor fill
                    // the set.
                    final List<SearchData> schoolsearchContacts = new ArrayList<>();
                    Set<Long> uids = new HashSet<>();
                    final List<SearchData> schoolsearchGroup = new ArrayList<>();
                    if (schoolGroupArray != null) {
                        for (int i = 0; i < schoolGroupArray.size(); i++) {
                            t_tgroup group = schoolGroupArray.valueAt(i);
                            SearchData groupData = new SearchData();
                            groupData.id = group.teacher_group_id;
                            groupData.name = group.name;
                            groupData.idtype = 2;
                            // Group-name hits go to their own list and do not stop the teacher
                            // scan for that group.
                            if ( !TextUtils.isEmpty(group.name) && group.name.contains(key)){
                                schoolsearchGroup.add(groupData);
                            }
                            if (schoolGroupTeacherArray != null) {
                                LongSparseArray<t_member> array = schoolGroupTeacherArray.get(group.teacher_group_id, null);
                                if (array != null) {
                                    for (int k = 0; k < array.size(); k++) {
                                        t_member member = array.valueAt(k);
                                        if (!uids.contains(member.uid)) {
                                            SearchData memberData = new SearchData();
                                            memberData.id = member.uid;
                                            if (member.getPersonData() == null) {
                                                memberData.name = member.getShowName();
                                            } else {
                                                memberData.name = member.getPersonData().real_name;
                                            }
                                            memberData.idtype = 3;
                                            // The member is nested under a copy of groupData
                                            // rather than groupData itself, so each matching
                                            // teacher gets a separate contact entry with its own
                                            // group wrapper. For example, if teachers A and B of
                                            // group G both match, the result is two entries, G
                                            // then A and G then B.
                                            if (member.getPersonData() != null && !TextUtils.isEmpty(member.getPersonData().real_name) && member.getPersonData().real_name.contains(key)) {
                                                memberData.name = member.getPersonData().real_name;
                                                SearchData groupData2 = groupData.copy();
                                                groupData2.searchData = memberData;
                                                schoolsearchContacts.add(groupData2);
                                                uids.add(member.uid);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // School teachers not already reported through a group are tested on
                    // getShowName and added bare, with no group or class wrapper.
                    if (schoolTeachers != null) {
                        for (int j = 0; j < schoolTeachers.size(); j++) {
                            t_member teacher = schoolTeachers.valueAt(j);
                            if (!uids.contains(teacher.uid)) {
                                SearchData teacherData = new SearchData();
                                teacherData.id = teacher.uid;
                                teacherData.name = teacher.getShowName();
                                teacherData.idtype = 3;
                                if (!TextUtils.isEmpty(teacherData.name) && teacherData.name.contains(key)) {
                                    schoolsearchContacts.add(teacherData);
                                }
                            }
                        }
                    }
                    // Class hits go to schoolsearchClass once per class. Member and child hits go
                    // to schoolsearchContacts as chains of class, member and optional child.
                    // Unlike the full search, every matching member of a class is reported, not
                    // only the first.
                    final List<SearchData> schoolsearchClass = new ArrayList<>();
                    if (schoolClassArray != null) {
                        for (int i = 0; i < schoolClassArray.size(); i++) {
                            t_class sclass = schoolClassArray.valueAt(i);
                            SearchData classData = new SearchData();
                            classData.id = sclass.class_id;
                            classData.name = sclass.getClassName();
                            classData.idtype = 1;
                            // class_remark is tested only when class_name misses, so one class is
                            // added at most once.
                            if (!TextUtils.isEmpty(sclass.class_name) && sclass.class_name.contains(key)){
                                schoolsearchClass.add(classData);
                            }else if(!TextUtils.isEmpty(sclass.class_remark) && sclass.class_remark.contains(key)){
                                schoolsearchClass.add(classData);
                            }
                            if (schoolClassMembers != null) {
                                LongSparseArray<t_member> classmembers = schoolClassMembers.get(sclass.class_id, null);
                                if (classmembers != null) {
                                    for (int j = 0; j < classmembers.size(); j++) {
                                        t_member member = classmembers.valueAt(j);
                                        SearchData memberData = new SearchData();
                                        memberData.id = member.uid;
                                        memberData.idtype = 3;
                                        // A member's real_name hit also gets a children-names node
                                        // through addchildren.
                                        if (member.getPersonData() != null && !TextUtils.isEmpty(member.getPersonData().real_name) && member.getPersonData().real_name.contains(key)){
                                            memberData.name = member.getPersonData().real_name;
                                            SearchData classData2 = classData.copy();
                                            classData2.searchData = memberData;
                                            addchildren(memberData,member);
                                            schoolsearchContacts.add(classData2);
                                        }else{
                                            // If the member missed, they are still reported when
                                            // one of their children's real_name contains the key,
                                            // labelled with the member's real_name. The first
                                            // matching child is used and the rest are skipped. A
                                            // member without PersonData is never reported this
                                            // way, because the test requires it.
                                            List<ChildClassData> childClassDataList = DBCacheImpl.getClassParentChildren(member.class_group_id, member.uid);
                                            if (childClassDataList != null && !childClassDataList.isEmpty()){
                                                for (ChildClassData child : childClassDataList) {
                                                    SearchData childData = new SearchData();
                                                    childData.id = child.uid_child;
                                                    childData.name = child.real_name;
                                                    childData.idtype = 3;

                                                    if (member.getPersonData() != null && !TextUtils.isEmpty(child.real_name) && child.real_name.contains(key)){
                                                        memberData.name = member.getPersonData().real_name;
                                                        SearchData classData2 = classData.copy();
                                                        classData2.searchData = memberData;
                                                        memberData.searchData = childData;
                                                        schoolsearchContacts.add(classData2);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // This is the same main-thread handoff and stale-key check as in search; only
                    // the three school lists are replaced.
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (key.equals(searchKey)) {
                                SearchUtil.schoolsearchContacts = schoolsearchContacts;
                                SearchUtil.schoolsearchClass = schoolsearchClass;
                                SearchUtil.schoolsearchGroup = schoolsearchGroup;
                                if (searchListeners != null) {
                                    for (onSearchListener listener : searchListeners) {
                                        listener.result(key);
                                    }
                                }
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Attaches a class member's children as one nested node whose name is the string from
     * getClassParentChildrenNames; its id and idtype are left unset. No node is attached when that
     * string is null or empty.
     */
    private static void addchildren(SearchData memberData, t_member member) {
        String childrenName = (DBCacheImpl.getClassParentChildrenNames(member.class_group_id, member.uid));
        if (!TextUtils.isEmpty(childrenName)){
            SearchData childData = new SearchData();
            childData.name = childrenName;
            memberData.searchData = childData;
        }
    }

    /**
     * Called on the main thread with the searched key after a non-empty search publishes. It is
     * called with null, on the caller's thread, when a search is cleared with an empty key.
     */
    public interface onSearchListener {
        void result(String key);
    }
}
