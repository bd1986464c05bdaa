/*
 * Lists, adds and removes the phone numbers linked to one child, all through the send helper.
 * Every request carries the logged-in uid and the child's uid. On a successful reply, the reply's
 * "list" array replaces every displayed row. onCreate fetches the list once. The add button and
 * each row's long press reuse the same path, so after each successful reply the rows match what
 * the server returned, not any local edit.
 */
package garneRio.EduYunClient.plugin.plugin_device.child;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 关联电话 of a cared-for child (extra "uid_child"): the numbers linked to the child, read with
 * 7/241, added with 7/242 and removed (long press) with 7/243.
 */
public class AssociatedTelActivity extends BaseTitleActivity {
    /**
     * Falls back to 0 when the intent has no "uid_child" extra; the requests are still sent with
     * that 0.
     */
    private long uid_child;
    private LinearLayout telList;

    @Override
    public void initTitle() {
        setTitleMiddle("关联电话");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid_child = getIntent().getLongExtra("uid_child", 0);
        setContentView(R.layout.activity_associated_tel);
        telList = findViewById(R.id.tel_list);
        findViewById(R.id.tel_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = ((EditText) findViewById(R.id.tel_edit)).getText().toString().trim();
                if (TextUtils.isEmpty(tel)) {
                    showMessage("请输入电话号码");
                    return;
                }
                // The button sends only when the trimmed text is non-empty; a blank or all-space
                // entry stops at the message above.
                send(242, tel);
            }
        });
        send(241, null);
    }

    /**
     * Puts "tel" in the body only when tel is non-null, so the initial fetch (null) sends just the
     * two ids. A JSONException while building the body is printed, and then no request goes out.
     */
    private void send(int sub, String tel) {
        try {
            JSONObject object = new JSONObject().put("uid", BaseData.getInstance(this).uid).put("uid_child", uid_child);
            if (tel != null) object.put("tel", tel);
            mHostInterface.startTcp(this, 7, sub, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        return;
                    }
                    try {
                        // optJSONArray returns null when "list" is missing or not an array. In
                        // that case show just clears the rows instead of failing.
                        show(new JSONObject(result.getContent()).optJSONArray("list"));
                    } catch (Exception e) {
                        showMessage("数据解析异常");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the input box and rebuilds every row from the given array, so the screen never keeps
     * rows from an earlier reply.
     */
    private void show(JSONArray list) {
        ((EditText) findViewById(R.id.tel_edit)).setText("");
        telList.removeAllViews();
        // The null check sits in the loop condition, so a null list produces zero rows without a
        // separate branch.
        for (int i = 0; list != null && i < list.length(); i++) {
            final String tel = list.optString(i);
            TextView tv = new TextView(this);
            tv.setText(tel);
            tv.setPadding(20, 20, 20, 20);
            tv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Each row captures its own final tel, so a long press deletes that row's
                    // number. Returning true marks the long click as consumed.
                    send(243, tel);
                    return true;
                }
            });
            telList.addView(tv);
        }
    }
}
