/*
 * Shows the message centre as a list of conversations built from the local chat database.
 * refresh() reads every ChatMsgInfo for the current uid and groups them by peer. For each
 * conversation it keeps the newest message and counts unread incoming ones, then sorts newest
 * first and rebuilds the lists behind the adapter. It runs on each resume and on every
 * ACTION_NEW_MSG broadcast received while resumed: the receiver is registered in onResume and
 * removed in onPause. Tapping a row opens ChatActivity with group or single intent data built from
 * the room or sender id.
 */
package garneRio.EduYunClient.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;

/**
 * The message centre tab: one row per conversation in the chat history (a person, or a class,
 * family circle or group room), newest first, with its unread count; a row opens the chat.
 */
public class HomeMsgFragment extends Fragment {
    public static final String ACTION_NEW_MSG = "garneRio.EduYunClient.Action.NewMsg";
    /**
     * conversations and rows stay index-aligned: rows[i] is the text shown for conversations[i].
     * This is how a clicked position maps back to the message whose chat is opened.
     */
    private final List<ChatMsgInfo> conversations = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView empty;
    /**
     * Any ACTION_NEW_MSG broadcast triggers a full reload from the database rather than adding the
     * single new message.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_message, container, false);
        ListView list = (ListView) view.findViewById(R.id.home_msg_list);
        empty = (TextView) view.findViewById(R.id.home_msg_empty);
        // The adapter holds the rows list itself, so refresh() changes rows in place and calls
        // notifyDataSetChanged instead of building a new adapter.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                open(conversations.get(position));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here must stay paired with the unregister in onPause, since unregistering a
        // receiver that is not registered throws IllegalArgumentException. The refresh on resume
        // also picks up messages that arrived while the fragment was paused.
        getContext().registerReceiver(receiver, new IntentFilter(ACTION_NEW_MSG));
        refresh();
    }

    @Override
    public void onPause() {
        getContext().unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * A message belongs to a room when groupName is non-empty; otherwise it is a one-to-one
     * message identified by senderName.
     */
    private static boolean isGroup(ChatMsgInfo info) {
        return info.groupName != null && info.groupName.length() > 0;
    }

    private static String peer(ChatMsgInfo info) {
        return isGroup(info) ? info.groupName : info.senderName;
    }

    void refresh() {
        Context context = getContext();
        // Returns without work when the fragment has no context or its view has not been created
        // yet.
        if (context == null || adapter == null)
            return;
        long uid = BaseData.getInstance(context).uid;
        List<ChatMsgInfo> all = new ChatDBImpl(context, uid).getAll();
        Map<String, ChatMsgInfo> latest = new LinkedHashMap<>();
        Map<String, Integer> unread = new LinkedHashMap<>();
        for (ChatMsgInfo info : all) {
            // The prefix keeps a room and a person with the same id apart: group "12" becomes
            // "g12" and sender "12" becomes "p12".
            String key = (isGroup(info) ? "g" : "p") + peer(info);
            ChatMsgInfo last = latest.get(key);
            // Because of >=, when two messages share a timestamp the one later in getAll's order
            // wins.
            if (last == null || info.sendTimeLong >= last.sendTimeLong)
                latest.put(key, info);
            // Only unread messages from others count; the user's own messages never do. A key with
            // no such messages never enters unread, so its row gets no "(0)" suffix.
            if (!info.bSelf && info.isRead == 0)
                unread.put(key, (unread.containsKey(key) ? unread.get(key) : 0) + 1);
        }
        conversations.clear();
        conversations.addAll(latest.values());
        // Sorts newest first; Long.compare is used instead of subtraction, which could overflow.
        java.util.Collections.sort(conversations, new java.util.Comparator<ChatMsgInfo>() {
            @Override
            public int compare(ChatMsgInfo a, ChatMsgInfo b) {
                return Long.compare(b.sendTimeLong, a.sendTimeLong);
            }
        });
        rows.clear();
        PersonDBImpl persons = new PersonDBImpl(context);
        for (ChatMsgInfo info : conversations) {
            String key = (isGroup(info) ? "g" : "p") + peer(info);
            Integer count = unread.get(key);
            // Each row reads like "title (3)" followed by a newline and the last message's
            // content.
            rows.add(title(persons, info) + (count != null ? " (" + count + ")" : "") + "\n" + info.content);
        }
        adapter.notifyDataSetChanged();
        empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * For a room, groupName is parsed as an int id and the name is looked up by its room type,
     * falling back to the raw groupName when the lookup gives null or empty. For a person, the
     * sender id is looked up in PersonDBImpl, falling back to the raw sender text. Non-numeric
     * text parses to 0.
     */
    static String title(PersonDBImpl persons, ChatMsgInfo info) {
        if (isGroup(info)) {
            int id = parseInt(info.groupName);
            String name = groupType(id) == 1 ? DBCacheImpl.getCircleName(id) : groupType(id) == 2 ? DBCacheImpl.getGroupName(id)
                    : DBCacheImpl.getClassName(id);
            return name == null || name.isEmpty() ? info.groupName : name;
        }
        PersonData person = persons.get(parseLong(peer(info)));
        return person != null ? person.getShowName() : peer(info);
    }

    private void open(ChatMsgInfo info) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        if (isGroup(info)) {
            int id = parseInt(info.groupName);
            ActivityChatIntentDataForGroup data = new ActivityChatIntentDataForGroup();
            data.classID = id;
            data.groupType = groupType(id);
            // The user's identity in this room comes from the cache, keyed by room id and current
            // uid.
            data.identityType = DBCacheImpl.getUser_identity(id, BaseData.getInstance(getContext()).uid);
            data.className = title(new PersonDBImpl(getContext()), info);
            data.isBackMsgCenter = true;
            intent.putExtra("IntentData", data);
        } else {
            ActivityChatIntentDataForSingle data = new ActivityChatIntentDataForSingle();
            data.uid_target = parseLong(peer(info));
            intent.putExtra("IntentData", data);
        }
        startActivity(intent);
    }

    /** ActivityChatIntentDataForGroup.groupType of a room: 0 class, 1 family circle, 2 group. */
    static int groupType(int id) {
        // Class data is checked first: class user or student data gives 0, otherwise group user
        // data gives 2. Any other id defaults to 1, including one with no cached data at all, such
        // as 0 from a failed parse.
        return DBCacheImpl.getClassUserData(id) != null || DBCacheImpl.getClassStudentData(id) != null ? 0
                : DBCacheImpl.getGroupUserData(id) != null ? 2 : 1;
    }

    /**
     * Returns 0 instead of throwing for null, empty or non-numeric text, so callers then look up
     * id 0.
     */
    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return 0;
        }
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (Exception e) {
            return 0;
        }
    }
}
