package garneRio.EduYunClient;

import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;

/**
 * Starts the chat server (prosody, stubs/prosody/start.sh) unless it runs, with the seed users'
 * accounts and the password of the app's XMPP setting.
 */
public class TestXmpp {

    public static void start() throws Exception {
        Process p = new ProcessBuilder("bash", "stubs/prosody/start.sh", ChatUtils.getXMPPPassword()).inheritIO().start();
        if (p.waitFor() != 0)
            throw new IllegalStateException("prosody did not start");
    }
}
