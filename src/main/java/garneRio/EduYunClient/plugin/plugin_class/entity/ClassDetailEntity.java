/*
 * Builds one member row from cached data. The member record gives uid, identity and group card;
 * the friend cache gives the remark; the person record gives real name, nickname and thumbnail;
 * the class cache gives the names of the member's children. A source that returns nothing leaves
 * its fields null.
 */
package garneRio.EduYunClient.plugin.plugin_class.entity;

import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;

/**
 * 班级成员列表的一行：type 0为成员，1为分组标题；名字依次取群名片、好友备注、真名、昵称
 */
public class ClassDetailEntity {
    public int type;
    public int user_identity;
    public long uid;
    public String groupName;
    public String markName;
    public String realName;
    public String nickName;
    public String childrenName;
    public String avatarThumbnai;

    public ClassDetailEntity() {
    }

    public ClassDetailEntity(MemberData member) {
        uid = member.uid;
        user_identity = member.user_identity;
        groupName = member.group_card;
        RelationData friend = DBCacheImpl.getfriend(member.uid);
        if (friend != null)
            markName = friend.remark;
        PersonData person = member.getPersonData();
        if (person != null) {
            realName = person.real_name;
            nickName = person.nick_name;
            avatarThumbnai = person.img_thumbnail;
        }
        childrenName = DBCacheImpl.getClassParentChildrenNames(member.class_id, member.uid);
    }

    /** 名字或孩子名字中含有搜索内容 */
    public boolean contains(String content) {
        // A case-sensitive substring match over all five names that skips null names, so an empty
        // search matches any row with at least one non-null name.
        for (String s : new String[]{groupName, markName, realName, nickName, childrenName})
            if (s != null && s.contains(content))
                return true;
        return false;
    }
}
