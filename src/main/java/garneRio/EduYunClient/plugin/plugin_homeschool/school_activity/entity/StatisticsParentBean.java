/*
 * Gson-filled model of one grade in the 21/218 reply, holding a grade name and its per-class rows,
 * read through getters by the expandable parent statistics list.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity;

import java.util.ArrayList;

/** One grade of the parents' read statistics (21/218): per class, cou parents have read it. */
public class StatisticsParentBean {
    private String grade_name;
    /**
     * Null when the reply omits list; getList returns it as it is.
     */
    private ArrayList<ClassCount> list;

    public String getGrade_name() {
        return grade_name;
    }

    public ArrayList<ClassCount> getList() {
        return list;
    }

    public static class ClassCount {
        private String class_name;
        private String remark;
        public int cou;

        public String getClass_name() {
            return class_name;
        }

        public String getRemark() {
            // A null remark comes back as an empty string, so views can set it directly.
            return remark == null ? "" : remark;
        }

        public int getCou() {
            return cou;
        }
    }
}
