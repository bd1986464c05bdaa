package backend;

import org.json.JSONObject;

/** One decoded transport packet, as the app's TcpClient.combinPacket builds it. */
public class Request {
    public final int command;
    public final int command2;
    public final long uid;
    public final int schoolId;
    public final String token;
    public final JSONObject context;
    public final JSONObject packet;
    public final Store store;

    Request(JSONObject packet, Store store) {
        this.packet = packet;
        this.store = store;
        command = packet.optInt("command");
        command2 = packet.optInt("command2");
        uid = packet.optLong("uid");
        schoolId = packet.optInt("school_id");
        token = packet.isNull("token") ? null : packet.optString("token");
        JSONObject c = packet.optJSONObject("context");
        context = c == null ? new JSONObject() : c;
    }

    /** The user row of the sender (by the packet's uid), or null. */
    public JSONObject user() {
        return store.find("users", "uid", uid);
    }
}
