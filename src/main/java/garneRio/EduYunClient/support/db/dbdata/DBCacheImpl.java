/*
 * Wraps the in-memory cache held in DBCache's static fields with static lookups and updates for
 * classes, circles, groups, members, friends, children, schools, watches, unread counts and
 * data-init state. Lookups walk sparse arrays keyed by class, group or circle id and then by uid.
 * When any level is missing they return a default: null, 0, 4, an empty list, or the id as text.
 * Updates change the cached object first and call DBCacheChange.dataChange so listeners see the
 * new value. They then queue a database write on DBThread.SEXEC, so the stored copy catches up
 * afterwards on that executor. Until a DBCache array has been assigned, every lookup that reads it
 * returns its default.
 */
package garneRio.EduYunClient.support.db.dbdata;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClassDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.init.DataInitDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassData;
import garneRio.EduYunClient.support.db.dbdata.person.IMEIChild;
import garneRio.EduYunClient.support.db.dbdata.person.MemberDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_school;

/**
 * 缓存数据库
 */
public class DBCacheImpl {
    /*数据初始化*/
    public static boolean isDataInitFinish(){//数据是否初始化变量
        // A null init record counts as not finished, so this stays false until DBCache.dataInit
        // exists and reports itself finished.
        return DBCache.dataInit!=null&&DBCache.dataInit.isInitFinish();
    }

    public static boolean isDataInitFail(){//数据是否初始化失败
        // Failure means at least one data type is waiting in needRequest. InitStateChange adds a
        // type there when its state is 1, and nothing in this class removes entries.
        return DBCache.needRequest.size()!=0;
    }

    /*朋友*/
    /**
     * 获取朋友数据
     * @param uid 用户id
     * @return 朋友数据
     */
    public static RelationData getRelationData(long uid){
        // relationArray holds every cached relation, not only friends. This returns the entry
        // whatever its friend flag, unlike getfriend, which also needs friend != 0.
        if(DBCache.relationArray!=null){
            return DBCache.relationArray.get(uid,null);
        }
        return null;
    }
    /*群成员*/
    /**
     * 获取班级信息
     * @param classid 班级id
     * @return 班级信息
     */
    public static BaseClass getBaseClass(int classid){
        // BaseClass entries are keyed by class id. A null array or an unknown id both give null.
        if(DBCache.classArray==null)
            return null;
        return DBCache.classArray.get(classid,null);
    }
    /**
     * 获取用户创建的班级信息
     * @param classid 班级id
     * @return 班级信息
     */
    public static ClassData getClassUserData(int classid){
        // Classes the user created and classes the user joined live in two separate arrays. Name,
        // school and identity lookups check this one first.
        if(DBCache.classUserArray==null)
            return null;
        return DBCache.classUserArray.get(classid,null);
    }
    /**
     * 获取用户加入班级信息
     * @param classid 班级id
     * @return 班级信息
     */
    public static ClassData getClassStudentData(int classid){
        // Joined classes are kept apart from created ones, so an id found here may be missing from
        // classUserArray.
        if(DBCache.classStudentArray==null)
            return null;
        return DBCache.classStudentArray.get(classid,null);
    }
    /**
     * 获取用户的群组信息
     * @param groupid 群组id
     * @return 群组信息
     */
    public static GroupData getGroupUserData(int groupid){
        // Uses the same null-array and missing-id handling as the class getters.
        if(DBCache.groupUserArray==null)
            return null;
        return DBCache.groupUserArray.get(groupid,null);
    }

    /**
     * 查找一个parent下第一个孩子的id
     * @param classid 班级id
     * @param parentUid 家长id
     * @return  0或者孩子uid
     */
    public static long getOneClassParentChild(int classid,long parentUid){
        // classChildrenArray has three levels: class id, then parent uid, then child uid, mapping
        // to ChildClassData. LongSparseArray keeps its keys sorted ascending, so keyAt(0) is the
        // smallest child uid, not the first one added. The method returns 0 when the class, the
        // parent or any child is missing.
        if(DBCache.classChildrenArray!=null) {
            LongSparseArray<LongSparseArray<ChildClassData>> childrens =  DBCache.classChildrenArray.get(classid, null);
            if(childrens!=null){
                LongSparseArray<ChildClassData> data = childrens.get(parentUid,null);
                if(data!=null&&data.size()>0){
                    return data.keyAt(0);
                }
            }
        }
        return 0;
    }

    /**
     * 获取班级孩子信息
     * @param classid 班级id
     * @param parentuid 家长uid
     * @param childuid 孩子id
     * @return 孩子信息
     */
    public static ChildClassData getChildClassData(int classid,long parentuid,long childuid){
        // Follows the same three-level path as getOneClassParentChild and returns null at the
        // first missing level.
        if(DBCache.classChildrenArray!=null){
            LongSparseArray<LongSparseArray<ChildClassData>> classChildren = DBCache.classChildrenArray.get(classid,null);
            if(classChildren!=null){
                LongSparseArray<ChildClassData> childClassDatas = classChildren.get(parentuid,null);
                if(childClassDatas!=null){
                    return childClassDatas.get(childuid,null);
                }
            }
        }
        return null;
    }
    /*获取权限*/
    public static int getUser_identity(int classid,long uid){

        // groupMembers maps a class or group id to members keyed by uid. When the array, the class
        // or the member is absent the result is 4, so 4 is what callers see for anyone not cached.
        if(DBCache.groupMembers!=null){
            LongSparseArray<MemberData> mem=DBCache.groupMembers.get(classid,null);
            if(mem!=null){
                MemberData memberEx=mem.get(uid,null);
                if(memberEx!=null)
                    return memberEx.user_identity;
            }
        }
        return 4;
    }
    /**
     * 查找一个家长是否是学生
     */
    public static int getIs_student(int classid, long uid) {
        // Uses the same path as getUser_identity but falls back to 0 instead of 4.
        if(DBCache.groupMembers != null){
            LongSparseArray<MemberData> mem = DBCache.groupMembers.get(classid,null);
            if(mem != null){
                MemberData memberEx = mem.get(uid,null);
                if(memberEx != null)
                    return memberEx.is_student;
            }
        }
        return 0;
    }
    /*设置权限*/
    public static void setUser_identity(final Context context, final int classid, final long uid, final int user_identity){
        // The cached member is changed in place first, so readers see the new identity at once.
        // The member's type picks the change code: 0 sends 5, 1 sends 6, 2 sends 7, and any other
        // type sends no notification.
        if(DBCache.groupMembers!=null){
            LongSparseArray<MemberData> mem=DBCache.groupMembers.get(classid,null);
            if(mem!=null){
                MemberData memberEx=mem.get(uid,null);
                if(memberEx!=null) {
                    memberEx.user_identity = user_identity;
                    switch (memberEx.type) {
                        case 0:
                            DBCacheChange.dataChange(5, classid, uid);
                            break;
                        case 1:
                            DBCacheChange.dataChange(6, classid, uid);
                            break;
                        case 2:
                            DBCacheChange.dataChange(7, classid, uid);
                            break;
                    }
                }
            }
        }
        // The database write is queued even when the member was not in the cache. It builds a new
        // MemberData holding only the keys and the new identity, and the column list limits the
        // update to user_identity.
        DBThread.SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                //更新本地
                MemberData memberEx=new MemberData();
                memberEx.class_id=classid;
                memberEx.uid=uid;
                memberEx.user_identity=user_identity;
                // BaseData's uid is read when the task runs on the executor, not when this method
                // is called.
                new MemberDBImpl(context, BaseData.getInstance(context).uid).update(memberEx,new String[]{"user_identity"});
            }
        });
    }

    /**
     * 获取群成员列表
     * @param groupid 群组id
     * @return 群成员列表
     */
    public static List<MemberData> getGroupMembers(int groupid) {
        // Always returns a new list, which is empty if nothing is cached. The order follows
        // LongSparseArray's ascending uid order, and cached values are added as they are, without
        // a null filter.
        List<MemberData> memberData=new ArrayList<>();
        if(DBCache.groupMembers!=null){
            LongSparseArray<MemberData> members=DBCache.groupMembers.get(groupid,null);
            if(members!=null){
                for(int i=0;i<members.size();i++){
                    memberData.add(members.valueAt(i));
                }
            }
        }
        return memberData;
    }
    /**
     * 获取班级名称
     * @param classid 班级id
     * @return 班级名称
     */
    public static String getClassName(int classid){
        // A class found in both arrays takes its name from the created-class entry. An uncached id
        // comes back as its digits, so class 123 gives "123".
        if(DBCache.classUserArray!=null) {
            ClassData classData = DBCache.classUserArray.get(classid, null);
            if (classData != null) {
                return classData.getClassName();
            }
        }
        if(DBCache.classStudentArray!=null){
            ClassData classData = DBCache.classStudentArray.get(classid, null);
            if (classData != null) {
                return classData.getClassName();
            }
        }
        return String.valueOf(classid);
    }

    /**
     * 获取学生里班级名字
     * @param classid 班级id
     * @return 班级名称
     */
    public static String getStudentClassName(int classid) {
        // Reads only the joined-class array. An id that exists only among created classes still
        // falls back to its digits.
        if(DBCache.classStudentArray!=null){
            ClassData classData = DBCache.classStudentArray.get(classid, null);
            if (classData != null) {
                return classData.getClassName();
            }
        }
        return String.valueOf(classid);
    }

    /**
     * 获取学校名称
     * @param classid 班级id
     * @return 学校名称
     */
    public static String getSchoolName(int classid){
        // Same order as getClassName, but a miss returns null instead of the id text.
        if(DBCache.classUserArray!=null) {
            ClassData classData = DBCache.classUserArray.get(classid, null);
            if (classData != null) {
                return classData.school_name;
            }
        }
        if(DBCache.classStudentArray!=null) {
            ClassData classData = DBCache.classStudentArray.get(classid, null);
            if (classData != null) {
                return classData.school_name;
            }
        }
        return null;
    }
    /**
     * Only the user's circle array is checked. The name comes from CircleData.getClassName, and a
     * miss returns the circle id as text.
     */
    public static String getCircleName(int cricleid){
        if(DBCache.circleUserArray!=null) {
            CircleData circleData = DBCache.circleUserArray.get(cricleid, null);
            if (circleData != null) {
                return circleData.getClassName();
            }
        }


        return String.valueOf(cricleid);
    }
    /**
     * Falls back to the group id as text when there is no cached entry.
     */
    public static String getGroupName(int groupid){
        if(DBCache.groupUserArray!=null) {
            GroupData groupData = DBCache.groupUserArray.get(groupid, null);
            if (groupData != null) {
                return groupData.getGroupName();
            }
        }
        return String.valueOf(groupid);
    }
    /**
     * Reads the identity stored on the class record rather than on a group member. The
     * created-class entry wins, and the default is 4, the same as getUser_identity.
     */
    public static int getClassIdentity(int classid){
        if(DBCache.classUserArray!=null) {
            ClassData classData = DBCache.classUserArray.get(classid, null);
            if (classData != null) {
                return classData.user_identity;
            }
        }
        if(DBCache.classStudentArray!=null) {
            ClassData classData = DBCache.classStudentArray.get(classid, null);
            if (classData != null) {
                return classData.user_identity;
            }
        }

        return 4;
    }
    /**
     * 获取班级中，教师，家长对应的孩子
     * @param classid 班级id
     * @param parentUid 家长uid
     * @return 孩子信息列表
     */
    public static List<ChildClassData> getClassParentChildren(int classid, long parentUid){
        // A missing array, class or parent gives null, not an empty list, unlike getGroupMembers,
        // so callers must check for null. A parent with no children gives an empty list.
        if(DBCache.classChildrenArray!=null){
            LongSparseArray<LongSparseArray<ChildClassData>> classChildren = DBCache.classChildrenArray.get(classid,null);
            if(classChildren!=null){
                LongSparseArray<ChildClassData> childClassDatas = classChildren.get(parentUid,null);
                if(childClassDatas!=null) {
                    List<ChildClassData> childrens = new ArrayList<>();
                    for (int i = 0; i < childClassDatas.size(); i++) {
                        childrens.add(childClassDatas.valueAt(i));
                    }
                   return childrens;
                }
            }
        }
        return null;
    }
    /**
     * 获取班级中，教师，家长对应的孩子的名字，用逗号分隔
     * @param classid 班级id
     * @param parentUid 家长uid
     * @return 孩子名称(用逗号分隔)
     */
    public static String getClassParentChildrenNames(int classid, long parentUid) {
        // For each child the label is the class remark, then the real name, then the nick name.
        // Children with none of these, and null entries, are skipped. Labels are joined with the
        // full-width comma '，', so remark "A" and real name "B" give "A，B".
        if(DBCache.classChildrenArray!=null){
            LongSparseArray<LongSparseArray<ChildClassData>> classChildren = DBCache.classChildrenArray.get(classid,null);
            if(classChildren!=null){
                LongSparseArray<ChildClassData> childClassDatas = classChildren.get(parentUid,null);
                if(childClassDatas!=null) {
                    StringBuilder rel=new StringBuilder();
                    for (int i = 0; i < childClassDatas.size(); i++) {
                        ChildClassData childClassData=childClassDatas.valueAt(i);
                        if(childClassData!=null) {
                            if (!TextUtils.isEmpty(childClassData.class_remark)) {
                                rel.append(childClassData.class_remark);
                                rel.append('，');
                            } else if (!TextUtils.isEmpty(childClassData.real_name)) {
                                rel.append(childClassData.real_name);
                                rel.append('，');
                            } else if (!TextUtils.isEmpty(childClassData.nick_name)) {
                                rel.append(childClassData.nick_name);
                                rel.append('，');
                            }
                        }
                    }
                    if(rel.length()>0){
                        // Drops the separator after the last label. If no child had a label the
                        // result is "", while a missing class or parent gives null.
                        rel.deleteCharAt(rel.length()-1);
                    }
                    return rel.toString();
                }
            }

        }
        return null;
    }
    /**
     * 获取我的朋友
     * @return 朋友列表
     */
    public static List<RelationData> getFriendList() {
        // Filters relationArray down to entries whose friend flag is non-zero, and returns a new
        // list that is empty when nothing is cached.
        List<RelationData> friends=new ArrayList<>();
        if(DBCache.relationArray!=null){
            int len=DBCache.relationArray.size();
            for(int i=0;i<len;i++){
                if(DBCache.relationArray.valueAt(i).friend!=0)
                friends.add(DBCache.relationArray.valueAt(i));
            }
        }
        return friends;
    }
    /**
     * 判断是否是我的朋友
     * @param uid 用户id
     * @return true 朋友
     */
    public static boolean isFriend(long uid){
        // A missing array or uid counts as not a friend. Otherwise any non-zero friend value
        // counts as a friend.
        if(DBCache.relationArray==null||DBCache.relationArray.get(uid,null)==null)
            return false;
        return DBCache.relationArray.get(uid).friend!=0;
    }

    /**
     * 获取朋友
     * @param uid 朋友id
     * @return 朋友数据
     */
    public static RelationData getfriend(long uid){
        // Gives null both when the uid is unknown and when the cached relation is not a friend.
        if(DBCache.relationArray!=null){
            RelationData data=DBCache.relationArray.get(uid,null);
            if(data!=null&&data.friend!=0){
                return data;
            }
        }
        return null;
    }
    /**
     *获取群成员名片，优先使用群名片，如果没有接着使用真名，没有真名使用昵称，
     * @param groupid  群id
     * @param uid 用户id
     * @return 群成员名片
     */
    public static String getUserGroupCard(int groupid, long uid) {
        // The shown name is the group card, then the real name, then the nick name. If the member
        // is missing or all three are empty, the uid is returned as text. LongSparseArray.get(uid)
        // without a default returns null for an absent uid.
        if(DBCache.groupMembers!=null){
            LongSparseArray<MemberData> members=DBCache.groupMembers.get(groupid,null);
            if(members!=null){
                MemberData member=members.get(uid);
                if(member!=null){
                    if(!TextUtils.isEmpty(member.group_card)){
                        return member.group_card;
                    } else if(!TextUtils.isEmpty(member.getPersonData().real_name)){
                        return member.getPersonData().real_name;
                    }else if(!TextUtils.isEmpty(member.getPersonData().nick_name)){
                        return member.getPersonData().nick_name;
                    }
                }
            }
        }
        return String.valueOf(uid);
    }

    /**
     * 设置群名片
     * @param context   上下文
     * @param classid    班级id
     * @param uid 用户id
     * @param group_card 群名片
     */
    public static void setUserGroupCard(final Context context, final int classid, final long uid, final String group_card) {
        // Follows the same pattern as setUser_identity: change the cached card, send a change code
        // chosen by member type (0→5, 1→6, 2→7), then queue the write.
        if(DBCache.groupMembers!=null){
            LongSparseArray<MemberData> members=DBCache.groupMembers.get(classid,null);
            if(members!=null){
                MemberData member=members.get(uid);
                if(member!=null){
                    member.group_card=group_card;
                    switch (member.type){
                        case 0:
                            DBCacheChange.dataChange(5,classid,uid);
                            break;
                        case 1:
                            DBCacheChange.dataChange(6,classid,uid);
                            break;
                        case 2:
                            DBCacheChange.dataChange(7,classid,uid);
                            break;
                    }
                }
            }
        }
        // Queued even when the member is not cached. Only the group_card column is updated, on the
        // row matching class_id and uid.
        DBThread.SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                 //更新本地
                MemberData memberEx=new MemberData();
                memberEx.class_id=classid;
                memberEx.uid=uid;
                memberEx.group_card=group_card;
                new MemberDBImpl(context, BaseData.getInstance(context).uid).update(memberEx,new String[]{"group_card"});
            }
        });
    }

    /**
     * 获取手表联系人
     * @param imei  手表imei
     * @return  联系人手表
     */
    public static IMEIChild getWatchUser(String imei){
        // A null or empty imei returns null before the map is touched.
        if(TextUtils.isEmpty(imei)){
            return null;
        }
        if(DBCache.watchChildren==null)
            return null;
        // watchChildren is keyed by the imei string, and a missing key gives null.
        return DBCache.watchChildren.get(imei);
    }

    public static String getUserName(long sender) {
       // The name comes from the relation's getShowName. Senders with no cached relation are shown
       // as their uid in text.
       if(DBCache.relationArray!=null){
           RelationData relationData = DBCache.relationArray.get(sender,null);
           if(relationData!=null){
               return relationData.getShowName();
           }
       }
       return String.valueOf(sender);
    }

    /**
     * 获取班级相册提醒类型
     * @param classid 班级id
     * @return 提醒类型，默认0
     */
    public static int getClassAlbumNotifyType(int classid){
        // Returns 0 both when the array is absent and when this class has no stored value.
        if(DBCache.albumNotifyType!=null){
            return DBCache.albumNotifyType.get(classid,0);
        }
       return 0;
    }

    /**
     * 设置班级相册提醒类型
     * @param classid 班级id
     */
    public static void setClassAlbumNotifyType(int classid,int albumNotifyType){
        // Creates the array on first use, so a value set before any load is kept rather than lost.
        if(DBCache.albumNotifyType==null){
            DBCache.albumNotifyType=new SparseIntArray();
        }
        DBCache.albumNotifyType.put(classid,albumNotifyType);
    }

    /**
     * 获取班级信息提醒类型
     * @param classid 班级id
     * @return 提醒类型，默认0
     */
    public static int getClassInfoNotifyType(int classid){
        // Defaults to 0 like the album type. This class offers no setter for classInfoNotifyType.
        if(DBCache.classInfoNotifyType!=null){
            return DBCache.classInfoNotifyType.get(classid,0);
        }
        return 0;
    }

    /**
     * 数据初始化状态发生变化
     * @param context   上下文
     * @param dataType  数据类型
     * @param data_school   初始化状态，1：需要请求该数据
     */
    public static void InitStateChange(final Context context, int dataType, int data_school) {
        // With no init record the call does nothing at all: needRequest is not touched and no
        // notification is sent.
        if(DBCache.dataInit==null)
            return;
        // State 1 only adds the type to needRequest and leaves the stored flags alone. Any other
        // value is written into the flag for dataType.
        if(data_school==1) {
            DBCache.needRequest.add(dataType);
        }else{
            boolean changed=false;
            // Only the values 1, 2, 4, 8 and 16 select a flag, each a different one. Any other
            // dataType changes nothing here but still reaches the notification below.
            switch (dataType){
                case 1:
                    if(DBCache.dataInit.data_school!=data_school) {
                        DBCache.dataInit.data_school = data_school;
                        changed=true;
                    }
                    break;
                case 2:
                    if(DBCache.dataInit.data_class!=data_school) {
                        DBCache.dataInit.data_class = data_school;
                        changed=true;
                    }
                    break;
                case 16:
                    if(DBCache.dataInit.data_friend!=data_school) {
                        DBCache.dataInit.data_friend = data_school;
                        changed=true;
                    }
                    break;
                case 8:
                    if(DBCache.dataInit.data_group!=data_school) {
                        DBCache.dataInit.data_group = data_school;
                        changed=true;
                    }
                    break;
                case 4:
                    if(DBCache.dataInit.data_circle!=data_school) {
                        DBCache.dataInit.data_circle = data_school;
                        changed=true;
                    }
                    break;
            }
            // The write is skipped when the flag already held this value. replace saves the shared
            // dataInit object when the task runs, so any later change made before then is saved
            // too.
            if(changed)
            DBThread.SEXEC.execute(new Runnable() {
                @Override
                public void run() {
                    new DataInitDBImpl(context).replace(DBCache.dataInit);
                }
            });
        }
        // Sent in both branches, with code 1 and the data type as the second argument.
        DBCacheChange.dataChange(1,dataType,0);
    }

    /**
     * 获取未读消息数量
     * @param reply_key 回复key
     * @return 未读消息数量
     */
    public static int getUnreadCount(String reply_key) {
        // Counts are keyed by reply_key. A null map or missing key gives 0, and the lookup is done
        // twice.
        if(DBCache.unreadCount!=null&&DBCache.unreadCount.get(reply_key)!=null)
            return DBCache.unreadCount.get(reply_key).intValue();
        return 0;
    }

    /**
     * 获取用户圈子信息
     * @param groupid 圈子id
     * @return 圈子信息
     */
    public static CircleData getCircleUserData(int groupid) {
        // Circle entries are keyed by circle id, even though the parameter is named groupid.
        if(DBCache.circleUserArray==null)
            return null;
        return DBCache.circleUserArray.get(groupid,null);
    }


    /**
     * 删除用户创建的班级
     * @param context   上下文
     * @param classid   班级id
     */
    public static void deleteUserClass(final Context context, int classid){
        // Nothing happens unless the class is cached. It is removed from the cache and change code
        // 2 is sent, then the captured ClassData is deleted on the executor. The uid is read on
        // the calling thread before the task is queued.
        if(DBCache.classUserArray!=null){
            final ClassData classData=DBCache.classUserArray.get(classid,null);
            if(classData!=null){
                DBCache.classUserArray.remove(classid);
                DBCacheChange.dataChange(2);
                final long uid=BaseData.getInstance(context).uid;
                DBThread.SEXEC.execute(new Runnable() {
                    @Override
                    public void run() {
                        new ClassDataDBImpl(context,uid).delete(classData);
                    }
                });
            }
        }
    }
    /**
     * 删除用户创建的圈子
     * @param context   上下文
     * @param circleid   圈子id
     */
    public static void deleteUserCircle(final Context context, int circleid){
        // Same flow as deleteUserClass, for circles, with change code 3.
        if(DBCache.circleUserArray!=null){

            final CircleData circleData=DBCache.circleUserArray.get(circleid,null);
            if(circleData!=null){
                DBCache.circleUserArray.remove(circleid);
                DBCacheChange.dataChange(3);
                final long uid=BaseData.getInstance(context).uid;
                DBThread.SEXEC.execute(new Runnable() {
                    @Override
                    public void run() {
                        new CircleDataDBImpl(context,uid).delete(circleData);
                    }
                });
            }
        }
    }
    /**
     * 删除用户加入的群组
     * @param context   上下文
     * @param groupid   群组id
     */
    public static void deleteUserGroup(final Context context, int groupid){
        // Same flow again, for groups, with change code 4.
        if(DBCache.groupUserArray!=null){

            final GroupData groupData=DBCache.groupUserArray.get(groupid,null);
            if(groupData!=null){
                DBCache.groupUserArray.remove(groupid);
                DBCacheChange.dataChange(4);
                final long uid=BaseData.getInstance(context).uid;
                DBThread.SEXEC.execute(new Runnable() {
                    @Override
                    public void run() {
                        new GroupDataDBImpl(context,uid).delete(groupData);
                    }
                });
            }
        }
    }

    /**
     * 删除朋友关系
     * @param context 上下文
     * @param uid 用户id
     */
    public static void deleteFriend(final Context context, final long uid) {
        // Only the friend flag is cleared, so the relation stays cached and getRelationData still
        // finds it, while getFriendList and isFriend drop it. Change code 8 carries 0 and the uid.
        if(DBCache.relationArray!=null&&DBCache.relationArray.get(uid,null)!=null){
            DBCache.relationArray.get(uid).friend = 0;
            DBCacheChange.dataChange(8, 0, uid);

        }
        // Queued even if the relation was not cached. Only the friend column is set to 0 for this
        // uid.
        DBThread.SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                RelationData data = new RelationData();
                data.uid = uid;
                data.friend = 0;
                new RelationDBImpl(context,BaseData.getInstance(context).uid).update(data,new String[]{"friend"});
            }
        });
    }

    /**
     * 清除所有消息未读
     */
    public static void clearUnreadCount() {
        // Empties the map in place without sending any change notification, so later
        // getUnreadCount calls return 0.
        if(DBCache.unreadCount!=null){
            DBCache.unreadCount.clear();
        }
    }

    /**
     * 获取班级孩子名称
     * @param classid 班级id
     * @param parentuid 家长uid
     * @param childuid  孩子uid
     * @param hasRemark true 是备注优先
     * @return 姓名
     */
    public static String getClassChildName(int classid, long parentuid, long childuid,boolean hasRemark) {
        // With hasRemark false the class remark is skipped and the real name is tried first. The
        // child uid as text is the last fallback.
        ChildClassData childClassData = getChildClassData(classid,parentuid,childuid);
        if(childClassData!=null){
            if(hasRemark&&!TextUtils.isEmpty(childClassData.class_remark)){
                return childClassData.class_remark;
            }else if(!TextUtils.isEmpty(childClassData.real_name)){
                return childClassData.real_name;
            }else if(!TextUtils.isEmpty(childClassData.nick_name)){
                return childClassData.nick_name;
            }
        }
        return String.valueOf(childuid);
    }

    /**
     * 获取班级孩子亲情号
     * @param classid 班级id
     * @param parentuid 家长uid
     * @param childuid  孩子uid
     * @return 孩子亲情号
     */
    public static int getgereach_id(int classid, long parentuid, long childuid) {
        // Returns 0 when the child is not cached.
        ChildClassData childClassData = getChildClassData(classid,parentuid,childuid);
        if(childClassData!=null){
            return childClassData.gereach_id;
        }
        return 0;
    }

    /**
     * 添加朋友关系
     * @param context 上下文
     * @param uid 用户id
     */
    public static void addFriend(final Context context, final long uid) {
        // Mirrors deleteFriend: the cached flag becomes 1, change code 8 is sent, and the write is
        // queued whether or not the relation was cached.
        if(DBCache.relationArray!=null&&DBCache.relationArray.get(uid,null)!=null){
            DBCache.relationArray.get(uid).friend = 1;
            DBCacheChange.dataChange(8, 0, uid);

        }
        DBThread.SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                RelationData data = new RelationData();
                data.uid = uid;
                data.friend = 1;
                new RelationDBImpl(context,BaseData.getInstance(context).uid).update(data,new String[]{"friend"});
            }
        });
    }

    /**
     * 获取班级成员列表
     * @param class_id 班级id
     * @return 班级成员列表
     */
    public static List<t_member> getSchoolClassMembers(int class_id) {
        // Members are kept per school class id. Null values are skipped and the list is never
        // null.
        List<t_member> members=new ArrayList<>();
        if(DBCache.schoolClassMembers!=null){
            LongSparseArray<t_member> tmembers=DBCache.schoolClassMembers.get(class_id,null);
            if(tmembers!=null) {
                for (int i = 0; i < tmembers.size(); i++) {
                    t_member member=tmembers.valueAt(i);
                    if(member!=null) {
                        members.add(member);
                    }
                }
            }
        }
        return members;
    }

    /**
     * 获取学校
     * @param schoolid 学校id
     * @return 学校
     */
    public static t_school get_school(int schoolid) {
        // School records are keyed by school id, and a null array gives null.
        if(DBCache.schoolArray!=null)
            return DBCache.schoolArray.get(schoolid,null);
        return null;
    }

    /**
     * 获取班级
     * @param classid 班级id
     * @return 班级
     */
    public static t_class getSchoolClass(int classid){
        // schoolclassData is a separate cache from classArray, so an id can exist in one and not
        // the other.
        if(DBCache.schoolclassData!=null)
            return DBCache.schoolclassData.get(classid,null);
        return null;
    }

    /**
     * 获取学校教师数据
     * @param schoolid 学校id
     * @return  学校教师数据
     */
    public static List<PersonData> getSchoolTeachers(int schoolid) {
        // Teachers are grouped by school id. Only their PersonData goes into the list, and entries
        // whose PersonData is null are left out.
        List<PersonData> teachers=new ArrayList<>();
        if(DBCache.schoolTeachers!=null){
            LongSparseArray<t_member> tmembers=DBCache.schoolTeachers.get(schoolid,null);
            if(tmembers!=null) {
                for (int i = 0; i < tmembers.size(); i++) {
                    if(tmembers.valueAt(i).getPersonData()!=null) {
                        teachers.add(tmembers.valueAt(i).getPersonData());
                    }
                }
            }
        }
        return teachers;

    }

    /**
     * 获取学校名称
     * @param schoolid  学校id
     * @return 学校名称
     */
    public static String gett_school_name(int schoolid) {
        // Returns null for an unknown school, not the id text.
        if(DBCache.schoolArray!=null&&DBCache.schoolArray.get(schoolid,null)!=null){
            return DBCache.schoolArray.get(schoolid).school_name;
        }
        return null;
    }

    /**
     * 获取成员信息
     * @param class_id 班级id
     * @param uid    成员uid
     * @return 班级成员信息
     */
    public static t_member getSchoolClassMember(int class_id, long uid) {
        // Looks up by class id then by uid, and gives null when either level is missing.
        if(DBCache.schoolClassMembers!=null&&DBCache.schoolClassMembers.get(class_id,null)!=null){
            return DBCache.schoolClassMembers.get(class_id).get(uid,null);
        }
        return null;
    }

    /**
     * 获取教师信息
     * @param groupid 群组id
     * @param uid 教师uid
     * @return 教师信息
     */
    public static t_member getSchoolGroupTeacher(int groupid, long uid) {
        // Group teachers are looked up by group id and then by uid, with null at the first missing
        // level.
        if(DBCache.schoolGroupTeachers !=null&&DBCache.schoolGroupTeachers.get(groupid,null)!=null){
            return DBCache.schoolGroupTeachers.get(groupid).get(uid,null);
        }
        return null;
    }

    /**
     * 获取群组教师数据
     * @param groupid 群组id
     * @return  群组教师数据
     */
    public static List<PersonData> getSchoolGroupTeachers(int groupid) {
        // Built like getSchoolTeachers but from the group teacher cache, keyed by group id.
        List<PersonData> teachers=new ArrayList<>();
        if(DBCache.schoolGroupTeachers!=null){
            LongSparseArray<t_member> tmembers=DBCache.schoolGroupTeachers.get(groupid,null);
            if(tmembers!=null) {
                for (int i = 0; i < tmembers.size(); i++) {
                    if(tmembers.valueAt(i).getPersonData()!=null) {
                        teachers.add(tmembers.valueAt(i).getPersonData());
                    }
                }
            }
        }
        return teachers;
    }

    /**
     * 设置全员禁言
     * @param context 上下文
     * @param class_id 班级id
     * @param is_gag 是否禁言
     */
    public static void setClassGagState(final Context context, final int class_id, final int is_gag) {
        // Only a cached class is changed, and only then is the is_gag column write queued. No
        // change notification is sent here. The write uses a new BaseClass carrying only class_id
        // and is_gag.
        if(DBCache.classArray!=null){
            BaseClass bc = DBCache.classArray.get(class_id);
            if(bc!=null){
                bc.is_gag = is_gag;

                final BaseClass fclass = new BaseClass();
                fclass.class_id = class_id;
                fclass.is_gag = is_gag;
                DBThread.SEXEC.execute(new Runnable() {
                    @Override
                    public void run() {
                        new BaseClassDBImpl(context).update(fclass,new String[]{"is_gag"});
                    }
                });
            }
        }
    }

    /**
     * 删除群成员
     * @param context 上下文
     * @param classid 班级id
     * @param uid 成员uid
     */
    public static void DeleteGroupMemeber(final Context context, int classid, long uid) {
        // The member leaves the cache before the delete is queued. The delete uses a key-only
        // MemberData copied from the removed entry, and the change code (0→5, 1→6, 2→7 by type) is
        // sent after queuing.
        if(DBCache.groupMembers!=null){
            LongSparseArray<MemberData> members=DBCache.groupMembers.get(classid,null);
            if(members!=null){
                final MemberData memberEx = members.get(uid,null);
                if(memberEx!=null) {
                    members.remove(uid);
                    final long muid = BaseData.getInstance(context).uid;
                    DBThread.SEXEC.execute(new Runnable() {
                        @Override
                        public void run() {
                            MemberData member = new MemberData();
                            member.uid = memberEx.uid;
                            member.class_id = memberEx.class_id;
                            new MemberDBImpl(context, muid).delete(member);
                        }
                    });
                    switch (memberEx.type) {
                        case 0:
                            DBCacheChange.dataChange(5, classid, uid);
                            break;
                        case 1:
                            DBCacheChange.dataChange(6, classid, uid);
                            break;
                        case 2:
                            DBCacheChange.dataChange(7, classid, uid);
                            break;
                    }

                }
            }
        }
    }

    /**
     *获取手表用户名称
     * @param imei  手表imei
     * @return 用户名称
     */
    public static String getWatchUserName(String imei){
        // When no name is found the imei itself is returned unchanged, which may be null or empty.
        if(!TextUtils.isEmpty(imei)) {
            if (DBCache.watchChildren != null) {
                IMEIChild child = DBCache.watchChildren.get(imei);
                if(child!=null)
                    return child.getShowName();
            }
        }
        return imei;
    }

    /**
     * 获取班级成员列表
     * @param classid 班级id
     * @return 班级成员列表
     */
    public static List<MemberData> getGroupMemberExs(int classid) {
        // Does the same work as getGroupMembers: a new, possibly empty list in ascending uid
        // order.
        List<MemberData> memberData=new ArrayList<>();
        if(DBCache.groupMembers!=null){
            LongSparseArray<MemberData> members=DBCache.groupMembers.get(classid,null);
            if(members!=null){
                for(int i=0;i<members.size();i++){
                    memberData.add(members.valueAt(i));
                }
            }
        }
        return memberData;
    }
}
