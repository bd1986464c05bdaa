/*
 * Edits the card name of one member in a class or group and sends it over TCP. onCreate fills the
 * editor from the groupName extra. When no uidTarget extra is given, the target is the current
 * user, so by default users edit their own card. A "1" reply writes the trimmed card into the
 * local cache through DBCacheImpl.setUserGroupCard before the screen closes.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * One member's card (nickname) in a class or group (extras classID, uidTarget, groupName,
 * pageIdentify). Saving sends 20/172 {class_id, uid, uid_target, nickname}; on 1 the local member
 * row takes the new card.
 */
public class ClassSettingGroupCardActivity extends BaseTitleActivity {
    private EditText mEdit;
    private int mClassId;
    private long mUidTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_setting_group_card);
        mClassId = getIntent().getIntExtra("classID", 0);
        // Defaults to the current uid, so uid and uid_target are equal unless the caller names
        // another member.
        mUidTarget = getIntent().getLongExtra("uidTarget", BaseData.getInstance(this).uid);
        String name = getIntent().getStringExtra("groupName");
        mEdit = (EditText) findViewById(R.id.class_setting_group_card_edit);
        mEdit.setText(name == null ? "" : name);
        // Puts the cursor after the prefilled text.
        mEdit.setSelection(mEdit.getText().length());
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        // Only pageIdentify 2 gives the group title; a missing extra defaults to 1, which gives
        // the class title.
        setTitleMiddle(getIntent().getIntExtra("pageIdentify", 1) == 2 ? "我的群名片" : "我的班级名片");
        setTitleRight("保存");
    }

    @Override
    public void onClickRight() {
        // Trimmed once and final, so the callback stores exactly the string that was sent; "  Tom
        // " becomes "Tom", and an empty card is sent as it is.
        final String card = mEdit.getText().toString().trim();
        try {
            JSONObject json = new JSONObject();
            json.put("class_id", mClassId);
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("uid_target", mUidTarget);
            json.put("nickname", card);
            showLoad();
            mHostInterface.startTcp(this, 20, 172, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                    } else if ("1".equals(result.getContent())) {
                        // The cache changes only after the server confirms, so a failed save
                        // leaves the local card untouched.
                        DBCacheImpl.setUserGroupCard(ClassSettingGroupCardActivity.this, mClassId, mUidTarget, card);
                        showMessage("保存成功");
                        finish();
                    } else {
                        showMessage("保存失败");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
