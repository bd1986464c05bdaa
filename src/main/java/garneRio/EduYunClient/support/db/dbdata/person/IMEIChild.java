/*
 * Pairs a watch imei with the child uid and watch name, and picks a display name.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.text.TextUtils;

import garneRio.EduYunClient.support.db.dbdata.DBCache;

/**
 * 一块手表（imei）与佩戴它的孩子
 */
public class IMEIChild {
    public String imei;
    public long uid;//孩子uid
    public String name;//手表名称

    public PersonData getPersonData() {
        if (DBCache.personDataArray == null)
            return null;
        return DBCache.personDataArray.get(uid, null);
    }

    /**
     * 孩子的名字优先，其次手表名称，最后是imei
     */
    public String getShowName() {
        PersonData personData = getPersonData();
        // For example, a cached profile with both names empty and an empty name falls back to the
        // imei.
        if (personData != null && !(TextUtils.isEmpty(personData.real_name) && TextUtils.isEmpty(personData.nick_name)))
            return personData.getRealName();
        return TextUtils.isEmpty(name) ? imei : name;
    }
}
