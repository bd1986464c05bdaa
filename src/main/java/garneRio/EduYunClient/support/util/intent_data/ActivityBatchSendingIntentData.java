/*
 * Extends the app's intent data with only a school id.
 */
package garneRio.EduYunClient.support.util.intent_data;

import garneRio.EduYunClient.support.util.EduYunIntentData;

//群发助手: 选人所在的学校
public class ActivityBatchSendingIntentData extends EduYunIntentData {
    public int school_id;
}
