/*
 * Reads the recipients, text and failure count from the intent. It shows a summary line, the text
 * and the recipient chips, and the 显示更多 control pages through the chips via CloudTextView.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.view.CloudTextView;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 群发详情: the sent text, how many it reached, and the recipients as chips (20 a page, "显示更多"
 * for the next page).
 */
public class BatchSendingStateDetailActivity extends BaseTitleActivity {
    private CloudTextView mContactsView;
    private View mMoreView;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_sending_state_detail);
        // A missing list is treated as empty, so the summary reads 已发送给0人 instead of failing.
        List<PersonData> contacts = (List<PersonData>) getIntent().getSerializableExtra("contacts");
        if (contacts == null)
            contacts = new ArrayList<>();
        // With failed at 0 the line is just the total. With 25 recipients and 2 failures it reads
        // 23人发送成功，2人发送失败.
        int failed = getIntent().getIntExtra("failed", 0);
        ((TextView) findViewById(R.id.batch_detail_state)).setText(failed == 0 ? "已发送给" + contacts.size() + "人"
                : (contacts.size() - failed) + "人发送成功，" + failed + "人发送失败");
        ((TextView) findViewById(R.id.batch_detail_content)).setText(getIntent().getStringExtra("content"));
        mMoreView = findViewById(R.id.batch_detail_more);
        // Starts visible only when there are more than 20 recipients, that is, more than one page.
        mMoreView.setVisibility(contacts.size() > 20 ? View.VISIBLE : View.GONE);
        // mContactsView is assigned below this listener; that works because the listener only runs
        // on a click, after onCreate has finished.
        mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContactsView.showMore();
            }
        });
        mContactsView = (CloudTextView) findViewById(R.id.batch_detail_contacts);
        mContactsView.setContacts(contacts, this, 0);
    }

    /** Shows or hides "显示更多" (flag: which recipient box; this screen has one, 0). */
    public void setShowMoreVIsible(int flag, boolean visible) {
        mMoreView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("群发助手");
    }
}
