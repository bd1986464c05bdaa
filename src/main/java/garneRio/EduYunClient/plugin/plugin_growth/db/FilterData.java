/*
 * Stores one range setting per range_id through the db annotations. The defaults describe the
 * widest range: every record is included, all identity bits are set and family is included.
 */
package garneRio.EduYunClient.plugin.plugin_growth.db;

import garneRio.EduYunClient.plugin.plugin_growth.data.GrowthRangeEnum;
import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * 成长足迹的范围：range_id 1为查看范围，2为发布的可见范围；range 1全部，2部分，3仅自己；
 * 部分时flag_identity为身份位（GrowthRangeEnum），flag_family为是否包含家庭
 */
@db_table(name = "GrowthFilterData")
public class FilterData {
    @db_primarykey
    @db_column(name = "range_id")
    public int range_id;

    @db_column(name = "range")
    public int range = 1;

    @db_column(name = "flag_identity")
    public int flag_identity = GrowthRangeEnum.IdentityAll();

    @db_column(name = "flag_family")
    public int flag_family = 1;

    public FilterData() {
    }

    public FilterData(int range_id) {
        this.range_id = range_id;
    }

    /**
     * copyData leaves range_id as it is, so copying one row's settings into another keeps the
     * target's key.
     */
    public FilterData(FilterData data) {
        range_id = data.range_id;
        copyData(data);
    }

    public void copyData(FilterData data) {
        range = data.range;
        flag_identity = data.flag_identity;
        flag_family = data.flag_family;
    }
}
