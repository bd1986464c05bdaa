package garneRio.EduYunClient.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * The user whose QR card UserqrcodeActivity shows.
 */
public class ActivityUserqrcodeIntentData extends EduYunIntentData {
    public long u_id;
    public String nick_name;
    public String remark;
    public String img;
}
