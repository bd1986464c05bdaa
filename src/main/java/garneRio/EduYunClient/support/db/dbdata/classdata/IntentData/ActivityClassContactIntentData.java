/*
 * Plain holder; fields keep Java defaults (null id list, both flags false) unless the caller sets
 * them.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import java.util.ArrayList;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 选择联系人(通讯录选择模式)：已选的uid，以及成长/商城的选择方式
 */
public class ActivityClassContactIntentData extends EduYunIntentData {
    public ArrayList<Long> selectedId;
    public boolean forGrowth;
    public boolean forMall;
}
