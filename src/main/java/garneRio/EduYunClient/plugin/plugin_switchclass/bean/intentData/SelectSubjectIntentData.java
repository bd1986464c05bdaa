/*
 * Wraps a subject id and a title so a subject choice can travel as an Intent extra.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData;

import java.io.Serializable;

public class SelectSubjectIntentData implements Serializable {
    public int study_id;
    public String mTitle;

    public SelectSubjectIntentData(int study_id) {
        this.study_id = study_id;
    }
}
