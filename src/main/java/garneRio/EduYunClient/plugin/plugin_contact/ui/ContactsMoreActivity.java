/*
 * Builds the "add" screen, which offers keyword search and shortcuts to create a class or group,
 * scan, invite family and join a school. The class shortcut is hidden when
 * EduYunClientApp.isShanxi() is true. doSearch sends the trimmed key and the user's uid over TCP
 * and shows a loader. On the reply it routes by the number of results: none shows a message, one
 * opens a detail screen chosen by the item's type and is_related, and several open a result list.
 * A reply whose key no longer matches the search box is ignored.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchResultActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.CaptureActivity;
import garneRio.EduYunClient.plugin.plugin_contact.data.SearchResultItem;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassEnterSchoolIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ContactsMoreActivity extends BaseTitleActivity {

    /**
     * Read twice: once when the request is sent and again when the reply arrives, to throw away
     * replies for text the user has since changed.
     */
    private EditText editText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_contact);
        initView();
    }

    private void initView() {
        editText = (EditText) findViewById(R.id.contact_search_more);
        findViewById(R.id.btn_search).setOnClickListener(mUnDoubleClickListener);
        View create_class_panel = findViewById(R.id.create_class_panel);
        create_class_panel.setOnClickListener(mUnDoubleClickListener);
        // The create-class panel is hidden when isShanxi() returns true; its click handler stays
        // attached.
        create_class_panel.setVisibility(EduYunClientApp.isShanxi() ? View.GONE : View.VISIBLE);
        findViewById(R.id.create_group_panel).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.scan_panel).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.invite_Family_panel).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.joinSchool_panel).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_search:
                        doSearch();
                        break;
                    case R.id.create_class_panel: {
                        // The group list screen sets this static flag to false before opening
                        // GroupCreateActivity, so its value differs by entry point.
                        Utility.PAGE_TYPE = true;
                        Intent intent = new Intent(ContactsMoreActivity.this, ClassCreateActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case R.id.create_group_panel: {
                        Utility.PAGE_TYPE = true;
                        Intent intent = new Intent(ContactsMoreActivity.this, GroupCreateActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case R.id.scan_panel: {
                        // On a device with no camera it shows a message and returns without
                        // opening the capture screen.
                        if (Utility.getCameraNum() == 0) {
                            showMessage("当前设备不支持该功能!");
                            return;
                        }
                        Intent intent = new Intent(ContactsMoreActivity.this, CaptureActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case R.id.invite_Family_panel: {
                        Intent intent = new Intent(ContactsMoreActivity.this, InviteActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case R.id.joinSchool_panel: {
                        // Passes a newly created, unfilled intent-data object, so the target
                        // screen starts with its default values.
                        ActivityClassEnterSchoolIntentData data = new ActivityClassEnterSchoolIntentData();
                        Intent intent = new Intent(ContactsMoreActivity.this, ClassEnterSchoolActivity.class);
                        intent.putExtra("IntentData", data);
                        startActivity(intent);

                        break;
                    }
                }
            }
        };

    }

    private void doSearch() {
        // The flag is reset even when the search stops below because the key is empty.
        Utility.PAGE_TYPE = false;
        // Trimming means a key made only of spaces counts as empty and sends no request.
        final String key = editText.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            showMessage("请输入要搜索的内容");
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("key", key);
            data.put("uid", BaseData.getInstance(ContactsMoreActivity.this).uid);
            showLoad();
            // The key is also passed along, and the reply handler compares it with
            // result.getExtend() to match the reply to the text that was searched.
            mHostInterface.startTcp(this, 22, 24, data.toString(), key, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    String editText_data = editText.getText().toString().trim();
                    // Drops the reply when loading has already ended, the box is now empty, or the
                    // text has changed. For example, after searching "123" and editing the box to
                    // "1234", the reply for "123" is ignored.
                    if (!isloading() || (TextUtils.isEmpty(editText_data)) || (!editText_data.equals(result.getExtend())))
                        return;
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONArray array = new JSONObject(result.getContent()).optJSONArray("list");
                            List<SearchResultItem> list = new ArrayList<SearchResultItem>();
                            if (array != null) {
                                int len = array.length();
                                if (len > 0) {
                                    long uid = BaseData.getInstance(ContactsMoreActivity.this).uid;
                                    for (int i = 0; i < len; i++) {
                                        list.add(new SearchResultItem(array.getJSONObject(i)));
                                    }
                                }
                            }
                            // An empty or missing "list" array counts as no match.
                            if (list.size() == 0) {
                                showMessage("该号码不存在,请确认后查询");
                            } else if (list.size() == 1) {
                                SearchResultItem item = list.get(0);
                                Class<?> turnClass;
                                // is_related equal to 0 opens the search-result screen; any other
                                // value opens the class settings notice screen.
                                if (item.is_related == 0) {
                                    turnClass = ClassUserEnterSearchResultActivity.class;
                                } else {
                                    turnClass = ClassSettingNoticeActivity.class;
                                }
                                // Type 0 passes page id 1 and type 1 passes page id 2, both with
                                // original_id as the class id. Type 2 opens the user centre, and
                                // any other type does nothing.
                                switch (item.type) {
                                    case 0:
                                        Intent intent1 = new Intent(ContactsMoreActivity.this, turnClass);
                                        intent1.putExtra("pageIdentify", 1);//identify 班级
                                        intent1.putExtra("classId", (int) item.original_id);
                                        startActivity(intent1);
                                        break;
                                    case 1:
                                        Intent intent = new Intent(ContactsMoreActivity.this, turnClass);
                                        intent.putExtra("classId", (int) item.original_id);
                                        intent.putExtra("pageIdentify", 2);//identify 群组
                                        startActivity(intent);
                                        break;
                                    case 2: //用户
                                        mHostInterface.goUserCenterActivity(ContactsMoreActivity.this, item.original_id);
                                        break;
                                }
                            } else {
                                // With more than one hit, the whole list goes to
                                // ContactSearchResultActivity under "IntentData"; the cast works
                                // because the list was created as an ArrayList.
                                Intent intent = new Intent(ContactsMoreActivity.this, ContactSearchResultActivity.class);
                                intent.putExtra("IntentData", (ArrayList<SearchResultItem>) list);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showMessage("搜索失败");
                        }
                    } else {
                        // On failure the reply content is shown directly as the message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("添加");
    }
}
