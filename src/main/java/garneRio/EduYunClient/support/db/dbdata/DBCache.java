/*
 * Keeps the app's loaded school, class, group, circle, member and person data in static fields, so
 * every caller in the process shares one copy, keyed by int ids or long uids. All fields except
 * needRequest and schoolClassArray start as null, so code must create a collection before filling
 * it and null-check before reading it. clean() empties and nulls each cache and drops dataInit,
 * returning everything to that unloaded state, after which each collection has to be built again
 * before use.
 */
package garneRio.EduYunClient.support.db.dbdata;

import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.init.DataInit;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassData;
import garneRio.EduYunClient.support.db.dbdata.person.IMEIChild;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_grade;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_school;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_tgroup;

//存放数据缓存
public class DBCache {
    public static DataInit dataInit;
    /**
     * Created eagerly rather than left null, and clean() only empties it, so it can be used
     * without a null check at any time.
     */
    public static Set<Integer> needRequest = new HashSet<>();

    public static SparseArray<ClassData> classUserArray = null;//key-学校id,班级身份
    public static SparseArray<ClassData> classStudentArray = null;
    public static SparseArray<CircleData> circleUserArray = null;
    public static SparseArray<GroupData> groupUserArray = null; //key-学校id,群身份
    public static SparseArray<BaseClass> classArray = null;//班级列表
    /**
     * Two-level lookup: the int key picks a LongSparseArray whose long keys map to MemberData.
     */
    public static SparseArray<LongSparseArray<MemberData>> groupMembers = null;//群组成员
    public static LongSparseArray<RelationData> relationArray = null;
    public static LongSparseArray<PersonData> personDataArray = null;
    public static SparseArray<t_school> schoolArray = null;//学校列表
    public static SparseArray<SparseArray<t_grade>> schoolGradeArray = null;//学校年级数据
    public static SparseArray<List<Integer>> schoolGradeClassLists = null;//每个年级下的班级id
    public static SparseArray<t_class> schoolclassData = null;//班级列表，key为classid
    /**
     * Unlike its neighbours this starts as an empty array, but clean() sets it to null, so it can
     * be relied on as non-null only before the first clean().
     */
    public static SparseArray<SparseArray<t_class>> schoolClassArray = new SparseArray<>();//按学校分组的班级列表，key为schoolid
    public static SparseArray<SparseArray<t_tgroup>> schoolGroupArray = null;//集团列表
    public static SparseArray<LongSparseArray<t_member>> schoolTeachers = null;//学校老师
    public static SparseArray<LongSparseArray<t_member>> schoolGroupTeachers = null;//集团老师
    public static SparseArray<LongSparseArray<t_member>> schoolClassMembers = null;//班级成员
    public static Map<String, IMEIChild> watchChildren = null;
    public static SparseArray<LongSparseArray<LongSparseArray<ChildClassData>>> classChildrenArray = null; //key-classid,childuid,信息
    /**
     * A Set, so adding a uid that is already present has no effect.
     */
    public static Set<Long> schoolmemberuids = null;//校园成员uid
    /**
     * SparseIntArray.get on a missing key returns 0 unless a default is passed, so an absent entry
     * reads as type 0.
     */
    public static SparseIntArray albumNotifyType = null;
    public static SparseIntArray classInfoNotifyType = null;

    public static Map<String, Integer> unreadCount = null;
    /**
     * Each cache is cleared before being nulled, so any other reference still holding the same
     * collection also sees it empty. The null checks let this run more than once, or before
     * anything was loaded, without a NullPointerException.
     */
    public static void clean(){
        dataInit = null;
        // Of the collections here, only this set survives clean() as an object; every other one
        // ends as null.
        needRequest.clear();
        if(classArray!=null){
            classArray.clear();
            classArray = null;
        }
        if(groupUserArray != null){
            groupUserArray.clear();
            groupUserArray = null;
        }
        if (classUserArray != null) {
            classUserArray.clear();
            classUserArray = null;
        }
        if (classStudentArray != null) {
            classStudentArray.clear();
            classStudentArray = null;
        }
        if (circleUserArray != null) {
            circleUserArray.clear();
            circleUserArray = null;
        }
        if(groupMembers!=null){
            groupMembers.clear();
            groupMembers = null;
        }
        if(relationArray!=null){
            relationArray.clear();
            relationArray = null;
        }
        if(personDataArray!=null){
            personDataArray.clear();
            personDataArray = null;
        }
        if(schoolArray!=null) {
            schoolArray.clear();
            schoolArray = null;
        }
        if(schoolTeachers!=null) {
            schoolTeachers.clear();
            schoolTeachers = null;
        }
        if(schoolGradeArray!=null) {
            schoolGradeArray.clear();
            schoolGradeArray = null;
        }
        if(schoolGradeClassLists !=null) {
            schoolGradeClassLists.clear();
            schoolGradeClassLists = null;
        }
        if(schoolGroupArray!=null) {
            schoolGroupArray.clear();
            schoolGroupArray = null;
        }
        if(schoolClassMembers!=null){
            schoolClassMembers.clear();
            schoolClassMembers = null;
        }
        if(schoolGroupTeachers!=null){
            schoolGroupTeachers.clear();
            schoolGroupTeachers = null;
        }
        if(schoolclassData!=null){
            schoolclassData.clear();
            schoolclassData = null;
        }
        if(classChildrenArray!=null){
            classChildrenArray.clear();
            classChildrenArray = null;
        }
        if (watchChildren != null) {
            watchChildren.clear();
            watchChildren = null;
        }

        if(schoolmemberuids!=null){
            schoolmemberuids.clear();
            schoolmemberuids = null;
        }
        if(albumNotifyType!=null){
            albumNotifyType.clear();
            albumNotifyType = null;
        }
        if(classInfoNotifyType!=null){
            classInfoNotifyType.clear();
            classInfoNotifyType = null;
        }
        if(unreadCount!=null){
            unreadCount.clear();
            unreadCount = null;
        }
        // Nulling here means the first use after clean() must recreate this array before putting
        // anything into it.
        if (schoolClassArray != null) {
            schoolClassArray.clear();
            schoolClassArray = null;
        }
    }
}
