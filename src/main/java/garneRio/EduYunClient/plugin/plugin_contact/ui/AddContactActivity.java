/*
 * Builds the search form in code and runs one lookup per tap of the button. The reply is read in
 * the callback, which first closes the loading view and then either leaves for another screen or
 * shows a message.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_contact.data.SearchResultItem;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 添加好友: looks the number up with 22/24 {key, uid} and opens the friend request for a user hit
 * (the user centre when already a friend).
 */
public class AddContactActivity extends BaseTitleActivity {
    private EditText key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        key = new EditText(this);
        key.setHint("用户号/手机号");
        layout.addView(key);
        Button search = new Button(this);
        search.setText("查找");
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(key.getText().toString().trim());
            }
        });
        layout.addView(search);
        setContentView(layout);
    }

    private void search(String text) {
        // Empty or blank input stops here, since the button already trimmed it.
        if (TextUtils.isEmpty(text)) {
            showMessage("请输入要查找的号码");
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("key", text);
            data.put("uid", BaseData.getInstance(this).uid);
        } catch (JSONException e) {
            // A put failure returns before showLoad, so no loading view is left open.
            return;
        }
        showLoad();
        mHostInterface.startTcp(this, 22, 24, data.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // Dismissed first so the loading view closes on every outcome, success or not.
                dismissLoad();
                if (!result.isSuccessed()) {
                    showMessage(result.getContent());
                    return;
                }
                try {
                    JSONArray array = new JSONObject(result.getContent()).optJSONArray("list");
                    // A missing list leaves array null, which ends the loop at once and falls
                    // through to the not-found message.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        SearchResultItem item = new SearchResultItem(array.getJSONObject(i));
                        // Only type 2 hits count and the first one wins. Example: a list [{type
                        // 0}, {type 2, is_related 0, original_id 5}] skips the class and opens the
                        // friend request for 5.
                        if (item.type == 2) {
                            if (item.is_related == 1)
                                mHostInterface.goUserCenterActivity(AddContactActivity.this, item.original_id);
                            else
                                mHostInterface.goApplyFriendActivity(AddContactActivity.this, item.original_id);
                            return;
                        }
                    }
                    showMessage("该用户不存在,请确认后查询");
                } catch (JSONException e) {
                    // Reached when the reply is not a JSON object or an entry is not an object.
                    showMessage("查找失败");
                }
            }
        });
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("添加好友");
    }
}
