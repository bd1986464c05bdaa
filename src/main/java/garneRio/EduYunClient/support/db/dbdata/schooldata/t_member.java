/*
 * Holds a member row that ties a uid to a school and to a class or teacher group, and looks up its
 * name through the shared person cache.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;

/**
 * 学校通讯录：学校、教师分组或班级中的一个成员，个人资料在PersonData中
 */
public class t_member {
    public long uid;
    public int school_id;
    public int class_group_id;//所在班级或教师分组

    /**
     * Returns null when the cache is not loaded or has no entry for uid. In that case getShowName
     * shows the uid digits instead, e.g. "10086".
     */
    public PersonData getPersonData() {
        if (DBCache.personDataArray == null)
            return null;
        return DBCache.personDataArray.get(uid, null);
    }

    public String getShowName() {
        PersonData personData = getPersonData();
        return personData == null ? String.valueOf(uid) : personData.getRealName();
    }
}
