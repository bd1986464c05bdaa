/*
 * Holds the record that one detail pager position shows.
 */
package garneRio.EduYunClient.plugin.plugin_growth.someone;

import garneRio.EduYunClient.support.bean.growth.GrowthData;

/**
 * 某人成长足迹详情页中正在查看的一条足迹
 */
class GrowthSomeoneDetailObject {
    GrowthData growthData;
}
