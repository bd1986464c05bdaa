/*
 * Loads the whole history of one chat once, then filters it on every edit of the search box. Only
 * plain text messages that are not system messages and contain the typed words match. hits holds
 * the history index for each row of the list, kept in step with the adapter, so a tapped row
 * returns the index of that message in the full history.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivitySearchChatRecordIntentData;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 查找聊天记录: the text messages of one chat that contain the typed words. A picked one goes back
 * (request code 48) as its position in the chat's history under "show_record_extra".
 */
public class SearchChatRecordActivity extends BaseTitleActivity {
    /**
     * Result extra key; its value is an int index into the chat's message history.
     */
    public static final String SHOW_RECORD_EXTRA = "show_record_extra";
    /**
     * Starts empty, so a screen opened without data just finds nothing.
     */
    private List<ChatMsgInfo> history = new ArrayList<>();
    /**
     * Parallel to the adapter rows: row n shows history.get(hits.get(n)).
     */
    private final List<Integer> hits = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView empty;

    public static void go(Activity activity, ActivitySearchChatRecordIntentData data) {
        Intent intent = new Intent(activity, SearchChatRecordActivity.class);
        intent.putExtra("IntentData", data);
        // Started for a result with request code 48, so the caller receives the picked index in
        // onActivityResult.
        activity.startActivityForResult(intent, 48);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chat_record);
        ActivitySearchChatRecordIntentData data = (ActivitySearchChatRecordIntentData) getIntent().getSerializableExtra("IntentData");
        long me = BaseData.getInstance(this).uid;
        // Single chats load the messages between the target and the own uid; every other chat type
        // loads the group's messages by target id.
        if (data != null && data.uid_target != null) {
            ChatDBImpl db = new ChatDBImpl(this, me);
            history = data.chat_type == ChatTypeUtils.ChatType.SINGLE ? db.getMessages(data.uid_target, String.valueOf(me))
                    : db.getGroupMessages(data.uid_target);
        }
        empty = (TextView) findViewById(R.id.search_record_empty);
        ListView list = (ListView) findViewById(R.id.search_record_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row in the list; hits turns it into the history index.
                setResult(RESULT_OK, new Intent().putExtra(SHOW_RECORD_EXTRA, hits.get(position)));
                finish();
            }
        });
        ((EditText) findViewById(R.id.search_record_edit)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The search runs after every change, on the trimmed text.
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
    }

    /**
     * Rebuilds hits and rows from scratch. For example, the key ok over a history of [text ok,
     * image, text okay] gives hits [0, 2].
     */
    private void search(String key) {
        hits.clear();
        adapter.clear();
        // An empty key skips the loop and leaves the list empty.
        for (int i = 0; !key.isEmpty() && i < history.size(); i++) {
            ChatMsgInfo info = history.get(i);
            // messageType 0 is the type SendMessageUtil gives text. contains matches exact,
            // case-sensitive substrings.
            if (info.messageType == 0 && info.isSystem == 0 && info.content != null && info.content.contains(key)) {
                hits.add(i);
                adapter.add(info.content);
            }
        }
        // The empty hint shows only for a non-empty key with no hits, not for a blank box.
        empty.setVisibility(!key.isEmpty() && hits.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(getString(R.string.chat_setting_search));
    }
}
