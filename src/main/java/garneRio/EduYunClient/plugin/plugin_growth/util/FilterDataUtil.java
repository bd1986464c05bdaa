/*
 * Static helpers that edit a FilterData's visibility choice and turn it into server parameters.
 * selectRange, clickFamily and clickIdentity change the passed FilterData in place. getRangeStr
 * later reads its range, flag_family and range_id to build the range_ids string. The class and
 * school helpers read the shared lists in GrowthDBImpl's static fields to test or fill a caller's
 * id set. getGrowthDatasLastId picks the paging cursor from a loaded list.
 */
package garneRio.EduYunClient.plugin.plugin_growth.util;

import android.text.TextUtils;

import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.plugin.plugin_growth.data.GrowthRangeEnum;
import garneRio.EduYunClient.plugin.plugin_growth.db.FilterData;
import garneRio.EduYunClient.plugin.plugin_growth.db.GrowthDBImpl;
import garneRio.EduYunClient.support.bean.growth.GrowthData;

public class FilterDataUtil {
    /**
     * 选择发布范围
     *
     * @param range      选中的范围
     * @return true：范围发生变化；否则当前选择的范围与上一次选择的一样
     */
    public static boolean selectRange(FilterData filterData, int range) {
        if (filterData == null) {
            return false;
        }
        // Only 1, 2 and 3 are accepted; any other value leaves filterData untouched and reports no
        // change.
        switch (range) {
            case 1:
            case 2:
            case 3:
                if (filterData.range != range) {
                    filterData.range = range;
                    // Entering the partial range (2) restarts its sub-choices: identity flags go
                    // back to the all-identities value and the family flag to 1, so an earlier
                    // partial selection is not carried over.
                    if (filterData.range == 2) {//重置身份为全部
                        filterData.flag_identity = GrowthRangeEnum.IdentityAll();
                        filterData.flag_family = 1;
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * 选了部分可见的发布范围后，点了家长
     */
    public static void clickFamily(FilterData filterData) {
        if (filterData == null) {
            return;
        }
        // Flips between 0 and 1; any non-zero value counts as on, so e.g. 3 becomes 0.
        if (filterData.flag_family == 0) {
            filterData.flag_family = 1;
        } else {
            filterData.flag_family = 0;
        }
    }

    /**
     * 选了部分可见的发布范围后，点了某个身份，切换该身份位
     *
     * @param onclickIdentity 身份位：1、2、4
     */
    public static void clickIdentity(FilterData filterData, int onclickIdentity) {
        if (filterData == null) {
            return;
        }
        // Each case flips one bit of the flag_identity mask and keeps the others. With flags 5
        // (bits 1 and 4), a click on 4 gives 1 and a click on 2 gives 7. Values other than 1, 2
        // and 4 do nothing.
        switch (onclickIdentity) {
            case 1:
                if ((filterData.flag_identity & 1) == 0) {//被点击的身份，未选中，改为选中
                    filterData.flag_identity = filterData.flag_identity | 1;
                } else {//当前身份已经选中
                    filterData.flag_identity = filterData.flag_identity & ~1;
                }
                break;
            case 2:
                if ((filterData.flag_identity & 2) == 0) {//被点击的身份，未选中，改为选中
                    filterData.flag_identity = filterData.flag_identity | 2;
                } else {//当前身份已经选中
                    filterData.flag_identity = filterData.flag_identity & ~2;
                }
                break;
            case 4:
                if ((filterData.flag_identity & 4) == 0) {//被点击的身份，未选中，改为选中
                    filterData.flag_identity = filterData.flag_identity | 4;
                } else {//当前身份已经选中
                    filterData.flag_identity = filterData.flag_identity & ~4;
                }
                break;
        }
    }

    public static String getRangeStr(FilterData f) {
        // Passes no class or school ids, so for range 2 the result can only be "0" or empty.
        return getRangeStr(f, null, null);
    }

    /**
     * 获取传递给服务器的显示范围id
     */
    public static String getRangeStr(FilterData f, String classids, String schoolids) {
        StringBuilder rangeidsb = new StringBuilder();
        if (f != null) {
            // A null filter or a range outside 1 to 3 gives an empty string.
            switch (f.range) {
                case 1://全部可见
                    rangeidsb.append("0,1,2");
                    break;
                case 2://部分可见
                    // Each id is followed by a comma and the last comma is cut below. For example,
                    // flag_family 1, classids "5,8" and schoolids null give "0,1," and then "0,1".
                    // Only whether the id strings are empty matters, not their content.
                    if (f.flag_family != 0) {
                        rangeidsb.append(0);
                        rangeidsb.append(',');
                    }
                    if (!TextUtils.isEmpty(classids)) {
                        rangeidsb.append(1);
                        rangeidsb.append(',');
                    }
                    if (!TextUtils.isEmpty(schoolids)) {
                        rangeidsb.append(2);
                        rangeidsb.append(',');
                    }
                    if (rangeidsb.length() > 0) {
                        rangeidsb.deleteCharAt(rangeidsb.length() - 1);
                    }
                    break;
                case 3://仅自己可见
                    // For range 3 the id 3 is written only when range_id is 2; with any other
                    // range_id the string stays empty.
                    if (f.range_id == 2) {//发布是仅自己可见
                        rangeidsb.append(3);
                    }
                    break;
            }
        }
        return rangeidsb.toString();
    }

    /**
     * 得到发布界面范围选择的文本
     */
    public static String getPublishRangeText() {
        // Reads the FilterData under key 2 of GrowthDBImpl.filterArray. A missing array or entry
        // falls back to the full-visibility text, as does any range other than 2 or 3.
        FilterData p = null;
        if (GrowthDBImpl.filterArray != null) {
            p = GrowthDBImpl.filterArray.get(2, null);
        }
        if (p == null) {
            return "全部可见";
        }
        switch (p.range) {
            case 2:
                return "部分可见";
            case 3:
                return "仅自己可见";
            default:
                return "全部可见";
        }
    }

    public static boolean allClassesSelected(Set<Integer> classids_p) {
        if (GrowthDBImpl.classArray == null || classids_p == null) {
            return false;
        }
        // Decides by count alone: with 3 known classes any set of 3 ids counts as all, and an
        // empty class list never does.
        int s = GrowthDBImpl.classArray.size();
        return s != 0 && s == classids_p.size();
    }

    public static void selectedAllClass(Set<Integer> classids_p) {
        if (classids_p == null || GrowthDBImpl.classArray == null) {
            return;
        }
        // Adds every key of the shared class array to the caller's set; a key already present
        // stays once.
        for (int i = 0; i < GrowthDBImpl.classArray.size(); i++) {
            classids_p.add(GrowthDBImpl.classArray.keyAt(i));
        }
    }

    public static boolean allSchoolSelected(FilterData p, Set<Integer> schoolids_p) {
        if (schoolids_p == null || p == null) {
            return false;
        }
        // range_id picks the school list: 1 uses schoolRArray and 2 uses schoolPArray; other
        // values give false. As with classes, only sizes are compared, and an empty list never
        // counts as all.
        switch (p.range_id) {
            case 1://读取老师所在的学校
                if (GrowthDBImpl.schoolRArray == null) {
                    return false;
                }
                int s = GrowthDBImpl.schoolRArray.size();
                return s > 0 && s == schoolids_p.size();
            case 2://读取孩子所在的班级所在的学校
                if (GrowthDBImpl.schoolPArray == null) {
                    return false;
                }
                int s2 = GrowthDBImpl.schoolPArray.size();
                return s2 > 0 && s2 == schoolids_p.size();
        }
        return false;
    }

    public static void selectedAllSchool(FilterData p, Set<Integer> schoolids_p) {
        if (schoolids_p == null || p == null) {
            return;
        }
        switch (p.range_id) {
            case 1://读取老师所在的学校
                if (GrowthDBImpl.schoolRArray == null) {
                    return;
                }
                for (int i = 0; i < GrowthDBImpl.schoolRArray.size(); i++) {
                    schoolids_p.add(GrowthDBImpl.schoolRArray.keyAt(i));
                }
                break;
            case 2://读取孩子所在的班级所在的学校
                if (GrowthDBImpl.schoolPArray == null) {
                    return;
                }
                for (int i = 0; i < GrowthDBImpl.schoolPArray.size(); i++) {
                    schoolids_p.add(GrowthDBImpl.schoolPArray.keyAt(i));
                }
                break;
        }
    }

    public static int getGrowthDatasLastId(List<GrowthData> growthlist) {
        if (growthlist == null) {
            return 0;
        }
        // Walks backwards from the last item and returns the first positive id, so trailing items
        // with id 0 or below are skipped. For example, ids [12, 9, 0] give 9, and a list with no
        // positive id gives 0.
        int size = growthlist.size();
        if (size > 0) {
            int id;
            do {
                id = growthlist.get(--size).id;
                if (id > 0) {
                    return id;
                }
            } while (size > 0);
        }
        return 0;
    }
}
