/*
 * Keeps one logged-in XMPP connection per user id and the in-memory message lists for chats and
 * rooms. getXMPPConnection returns a ready connection or starts a single background connect per
 * uid, queuing each caller's Handler and notifying all of them once connect and joinRooms finish.
 * connect registers the extension names, opens the connection with TLS enabled, installs the
 * ReceiveMessageUtil listener, then logs in, announces presence and joins the user's rooms.
 * ReceiveMessageUtil appends to the cached lists and reads isChatOpen to mark arrivals read.
 * clearOccasionMessage drops the lists and closes every connection on log-out.
 */
package garneRio.EduYunClient.support.db.dbdata.chat.utils;

import android.content.Context;
import android.os.Handler;

import com.ttd.chatdemo.MyExtensionElement;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.xdata.Form;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;

/**
 * The chat connection and the in-memory chat lists. The server comes from one setting, the system
 * property "eduyun.xmpp": xmpp://password@address:port/domain (default
 * xmpp://eduyun@127.0.0.1:15222/localhost); each user logs in as uid@domain with that password.
 */
public class ChatUtils {
    /**
     * Read again on every setting() call, so changing the property only affects connections made
     * afterwards.
     */
    public static final String XMPP_SETTING = "eduyun.xmpp";
    public static final int MSG_XMPP = 983044;//handler what; arg1 6 connected, 7 failed
    /**
     * Its monitor also guards contexts and connecting, so a uid's entries in all three maps change
     * together.
     */
    private static final Map<Long, XMPPConnection> connections = new HashMap<>();
    /**
     * Application context each connection was made for; a different context on the next request
     * forces a new connection.
     */
    private static final Map<Long, Context> contexts = new HashMap<>();
    /**
     * A uid key here means a connect is in flight; its list holds the Handlers to notify when it
     * ends, and it may be empty.
     */
    private static final Map<Long, List<Handler>> connecting = new HashMap<>();
    /**
     * Room ids already joined on each connection; the weak keys let an entry go once a dropped
     * connection is no longer referenced.
     */
    private static final Map<XMPPConnection, Set<Integer>> joined = new WeakHashMap<>();
    /**
     * Maps a peer id or a room id to the list shown for that chat; the same list object is handed
     * out and appended to elsewhere.
     */
    private static final Map<String, List<ChatMsgInfo>> messageLists = new HashMap<>();
    private static final Map<String, List<ChatMsgInfo>> groupLists = messageLists;//setMessageListForUser caches rooms too (ChatForwardUtil)
    /**
     * Set by the chat screen and read by isChatOpen.
     */
    private static boolean chatForeground;
    private static String targetId;

    /**
     * Parsed afresh on each call; a malformed property value makes URI.create throw
     * IllegalArgumentException.
     */
    private static URI setting() {
        return URI.create(System.getProperty(XMPP_SETTING, "xmpp://eduyun@127.0.0.1:15222/localhost"));
    }

    /**
     * The URI path with its slashes removed (a path of /chat gives chat); used as the service name
     * and inside room JIDs.
     */
    public static String getXMPPHost() {
        return setting().getPath().replace("/", "");
    }

    /**
     * The user-info part of the URI, or null when the setting has none.
     */
    public static String getXMPPPassword() {
        return setting().getUserInfo();
    }

    /**
     * The logged-in connection of the current user, or null while there is none: then one is made
     * on a worker thread and handler gets MSG_XMPP with arg1 6 when it is ready (7 when it fails).
     */
    public static XMPPConnection getXMPPConnection(Context context, Handler handler) {
        // uid 0 means nobody is logged in: the method returns null and the handler never receives
        // a message.
        final long uid = BaseData.getInstance(context).uid;
        if (uid == 0)
            return null;
        // The application context is kept rather than the caller's, so no Activity is held and the
        // identity check below compares like with like.
        final Context app = context.getApplicationContext();
        synchronized (connections) {
            final XMPPConnection c = connections.get(uid);
            // Reused only while still connected, authenticated and made for this same application
            // context.
            if (c != null && c.isConnected() && c.isAuthenticated() && contexts.get(uid) == app)
                return c;
            if (c != null) {//断开或属于另一个应用实例: 重新连接
                // Removed before the disconnect starts, so no other caller can pick up the dying
                // connection.
                connections.remove(uid);
                // The disconnect runs on its own thread so neither the caller nor the held lock
                // waits on the socket.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            c.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            // A connect is already running: the handler joins its queue and gets that attempt's
            // result, so one uid never has two attempts at once.
            if (connecting.containsKey(uid)) {
                if (handler != null)
                    connecting.get(uid).add(handler);
                return null;
            }
            List<Handler> handlers = new ArrayList<>();
            if (handler != null)
                handlers.add(handler);
            connecting.put(uid, handlers);
        }
        // The connect runs outside the lock, letting other callers queue their handlers meanwhile.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // connect returns null on any failure, which becomes arg1 7 below.
                XMPPConnection c = connect(app, uid);
                List<Handler> handlers;
                synchronized (connections) {
                    if (c != null) {
                        connections.put(uid, c);
                        contexts.put(uid, app);
                    }
                    // The handler list is taken out under the lock, so a caller arriving
                    // afterwards either finds the new connection or starts a fresh attempt.
                    handlers = connecting.remove(uid);
                }
                if (c != null)
                    joinRooms(c, uid);//those that came in while it connected
                // Handlers are messaged outside the lock and only after the room joins above have
                // completed.
                for (Handler h : handlers)
                    h.obtainMessage(MSG_XMPP, c != null ? 6 : 7, 0).sendToTarget();
            }
        }).start();
        return null;
    }

    /**
     * Returns a logged-in connection with rooms joined, or null after cleaning up a half-opened
     * one.
     */
    private static XMPPConnection connect(Context context, long uid) {
        URI uri = setting();
        XMPPTCPConnection c = null;
        try {
            // The extension names are registered before the connection exists so incoming stanzas
            // carrying them can be parsed.
            MyExtensionElement.register("cg_cmd_msg_type", "cg_cmd_attachment_content", "cg_cmd_attachment_preview",
                    "attachment", "tempchat", "user", "identity", "ext");
            // Host and port come from the URI authority and the service name from its path.
            ConnectionConfiguration config = new ConnectionConfiguration(uri.getHost(), uri.getPort(), getXMPPHost());
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
            config.setRosterLoadedAtLogin(false);
            c = new XMPPTCPConnection(config);
            c.connect();
            // The message listener is added before login so messages the server sends as soon as
            // login completes are not missed.
            ReceiveMessageUtil.listen(context, c, uid);
            // Logs in as the numeric uid with the shared password and resource android.
            c.login(String.valueOf(uid), getXMPPPassword(), "android");
            c.sendPacket(new Presence(Presence.Type.available));
            joinRooms(c, uid);
            return c;
        } catch (Exception e) {
            e.printStackTrace();
            // c is non-null when the failure came after the connection object was built, so it is
            // disconnected before returning null.
            if (c != null)
                try {
                    c.disconnect();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            return null;
        }
    }

    /** Joins the rooms of classes, family circles and groups that came in after the user's connection was made. */
    public static void joinNewRooms(Context context) {
        // With no stored connection nothing happens; the next connect joins every room anyway.
        final long uid = BaseData.getInstance(context).uid;
        final XMPPConnection c;
        synchronized (connections) {
            c = connections.get(uid);
        }
        if (c != null)
            new Thread(new Runnable() {
                @Override
                public void run() {
                    joinRooms(c, uid);
                }
            }).start();
    }

    /** Joins the rooms of the user's classes, family circles and groups not joined on c yet (history is local). */
    private static void joinRooms(XMPPConnection c, long uid) {
        // Ids are gathered from the three DBCache arrays, skipping any that are null; all share
        // one joined set per connection, so an id in two arrays is joined once.
        List<Integer> ids = new ArrayList<>();
        for (android.util.SparseArray<?> a : new android.util.SparseArray<?>[]{DBCache.classUserArray,
                DBCache.circleUserArray, DBCache.groupUserArray})
            for (int i = 0; a != null && i < a.size(); i++)
                ids.add(a.keyAt(i));
        for (int id : ids) {
            // The id is reserved before joining, so concurrent calls on the same connection cannot
            // join one room twice.
            synchronized (joined) {
                if (!joined.containsKey(c))
                    joined.put(c, new HashSet<Integer>());
                if (!joined.get(c).add(id))
                    continue;
            }
            try {
                DiscussionHistory history = new DiscussionHistory();
                // Zero history stanzas: the room replays nothing on join, since history is kept
                // locally.
                history.setMaxStanzas(0);
                MultiUserChat muc = new MultiUserChat(c, id + "@conference." + getXMPPHost());
                // The nickname is the uid, which ReceiveMessageUtil compares with the sender's
                // resource to drop the room's echo; the join waits up to 5000 ms.
                muc.join(String.valueOf(uid), null, history, 5000);
                try {
                    muc.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));//the first one in unlocks the new room
                } catch (XMPPException.XMPPErrorException notOwner) {
                }
            } catch (Exception e) {
                // The reservation is released on failure, so a later joinRooms call tries this
                // room again.
                e.printStackTrace();
                synchronized (joined) {
                    joined.get(c).remove(id);
                }
            }
        }
    }

    /** The cached list of the one-to-one chat with peer, else its stored history, else null. */
    public static List<ChatMsgInfo> getMessageListForUser(Context context, String peer) {
        // Both the lookup and the database load run under the lock, so two callers cannot cache
        // two different lists for one peer.
        synchronized (messageLists) {
            if (!messageLists.containsKey(peer)) {
                long me = BaseData.getInstance(context).uid;
                List<ChatMsgInfo> list = new ChatDBImpl(context, me).getMessages(peer, String.valueOf(me));
                // An empty history is not cached, so the next call queries the database again.
                if (list.isEmpty())
                    return null;
                messageLists.put(peer, list);
            }
            return messageLists.get(peer);
        }
    }

    /**
     * Replaces the cached list; the caller's list becomes the one received messages are appended
     * to.
     */
    public static void setMessageListForUser(String peer, List<ChatMsgInfo> list) {
        synchronized (messageLists) {
            messageLists.put(peer, list);
        }
    }

    /**
     * The next getMessageListForUser for this peer reloads from the database.
     */
    public static void deleteMessageListForUser(String peer) {
        synchronized (messageLists) {
            messageLists.remove(peer);
        }
    }

    /** The cached list of room group, else its stored history, else null. */
    public static List<ChatMsgInfo> getMessageGroupListForUser(Context context, String group) {
        // Same as the one-to-one case but loaded with getGroupMessages, and cached in the same map
        // because groupLists aliases messageLists.
        synchronized (groupLists) {
            if (!groupLists.containsKey(group)) {
                List<ChatMsgInfo> list = new ChatDBImpl(context, BaseData.getInstance(context).uid).getGroupMessages(group);
                if (list.isEmpty())
                    return null;
                groupLists.put(group, list);
            }
            return groupLists.get(group);
        }
    }

    public static void deleteGroupMessageListForUser(String group) {
        synchronized (groupLists) {
            groupLists.remove(group);
        }
    }

    /** Forgets every cached list and closes the connections (log-out). */
    public static void clearOccasionMessage() {
        // Lists are cleared first; each disconnect then runs on the caller's thread while the
        // connections lock is held.
        clearLists();
        synchronized (connections) {
            for (XMPPConnection c : connections.values())
                try {
                    c.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            connections.clear();
        }
    }

    /**
     * Both blocks lock and clear the same map object, since groupLists and messageLists are one
     * map.
     */
    static void clearLists() {
        synchronized (messageLists) {
            messageLists.clear();
        }
        synchronized (groupLists) {
            groupLists.clear();
        }
    }

    /** The cached list a received message of this peer or room goes to, or null. */
    static List<ChatMsgInfo> cachedList(String id, boolean group) {
        // Because both names refer to one map, the group flag does not change which list is found.
        Map<String, List<ChatMsgInfo>> map = group ? groupLists : messageLists;
        synchronized (map) {
            return map.get(id);
        }
    }

    /**
     * Called by the chat screen as it comes and goes; together with targetId it drives isChatOpen.
     */
    public static void setChatForeground(boolean foreground) {
        chatForeground = foreground;
    }

    public static void setTargetId(String id) {
        targetId = id;
    }

    /** Whether the chat with id is open on screen (its messages arrive read). */
    public static boolean isChatOpen(String id) {
        // With chatForeground true and targetId "42", id "42" gives true; a null id or a
        // background chat gives false.
        return chatForeground && id != null && id.equals(targetId);
    }
}
