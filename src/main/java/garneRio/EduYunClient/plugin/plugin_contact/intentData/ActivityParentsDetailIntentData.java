/*
 * Carries one class's id and name and its school id to the parents page.
 */
package garneRio.EduYunClient.plugin.plugin_contact.intentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

//学校通讯录-某班家长
public class ActivityParentsDetailIntentData extends EduYunIntentData {
    public int class_id;
    public String class_name;
    public int school_id;
}
