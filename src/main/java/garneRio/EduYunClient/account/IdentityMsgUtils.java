package garneRio.EduYunClient.account;

import org.json.JSONObject;

/**
 * The unread messages of the identity in use, as the message banner of a module counts them.
 */
public class IdentityMsgUtils {

    /**
     * Unread counts of the attendance kinds: daily, dormitory (room) and manual.
     */
    public static class MsgCountResult {
        public int daily;
        public int room;
        public int manual;

        public MsgCountResult(JSONObject json) {
            daily = json.optInt("daily");
            room = json.optInt("room");
            manual = json.optInt("manual");
        }
    }
}
