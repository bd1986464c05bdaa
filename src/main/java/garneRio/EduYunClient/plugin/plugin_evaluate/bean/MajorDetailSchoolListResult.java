/*
 * Holds the ranked colleges for a major. MajorDetailsMiddleFragment fills this list in place.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The colleges that offer a major, ranked, each with its tags. */
public class MajorDetailSchoolListResult implements Serializable {
    /**
     * The adapter is given this same list object, so it is cleared and refilled, never replaced.
     */
    public List<MajorSchool> list = new ArrayList<>();

    public static class MajorSchool implements Serializable {
        public int id;
        public int rank;
        public String name;
        public List<Tag> ats = new ArrayList<>();
    }

    public static class Tag implements Serializable {
        public String name;
    }
}
