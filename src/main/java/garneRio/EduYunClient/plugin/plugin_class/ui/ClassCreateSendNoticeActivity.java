/*
 * Shows the invite details for one class or group taken from the IntentData extra. It offers two
 * actions through the base activity's double-tap guard: copy the bare id to the clipboard, or
 * build a share entry with a QR link, a title and a message and open the share sheet. groupType 1
 * selects class wording and class lookups; any other value is treated as a group.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassCreateSendNoticeIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.QR_StrUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ClipboardUtil;

/**
 * 邀请成员加入班级或群组：复制班级号/群号，或把带二维码链接的邀请分享出去
 */
public class ClassCreateSendNoticeActivity extends BaseTitleActivity {
    private ActivityClassCreateSendNoticeIntentData intentData;
    private boolean isClass;
    private String name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extra is required; if it is missing, the next line fails with a
        // NullPointerException.
        intentData = (ActivityClassCreateSendNoticeIntentData) getIntent().getSerializableExtra("IntentData");
        isClass = intentData.groupType == 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_create_send_notice);
        // Looked up once from the local cache, and reused later for the share title and the group
        // message.
        name = isClass ? DBCacheImpl.getClassName(intentData.ClassID) : DBCacheImpl.getGroupName(intentData.ClassID);
        ((TextView) findViewById(R.id.class_send_notice_name)).setText(name);
        ((TextView) findViewById(R.id.class_send_notice_number)).setText((isClass ? "班级号：" : "群号：") + intentData.ClassID);
        // Both buttons share one listener, which tells them apart by view id.
        findViewById(R.id.class_send_notice_copy).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.class_send_notice_share).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_send_notice_copy:
                        // Only the number is copied, without the 班级号 or 群号 label.
                        ClipboardUtil.clip(ClassCreateSendNoticeActivity.this, String.valueOf(intentData.ClassID));
                        showMessage(isClass ? "班级号已复制" : "群号已复制");
                        break;
                    case R.id.class_send_notice_share:
                        ShareUtil.ShareEntity share = new ShareUtil.ShareEntity();
                        share.url = isClass ? QR_StrUtil.getClassQrStr(ClassCreateSendNoticeActivity.this, intentData.ClassID)
                                : QR_StrUtil.getGroupQrStr(ClassCreateSendNoticeActivity.this, intentData.ClassID);
                        // The name with the id in brackets, e.g. 一班 with id 12345 gives 一班【12345】.
                        share.title = name + "【" + intentData.ClassID + "】";
                        // The class message ends with the id, while the group message quotes the
                        // group's name instead.
                        share.content = isClass ? "我们都在班里，等您来加入哦~班级号：" + intentData.ClassID
                                : "这是\"" + name + "\"的群组号哟，快来加入吧，就差你了！";
                        ShareUtil util = mHostInterface.getShareUtil(ClassCreateSendNoticeActivity.this);
                        util.setShare(share);
                        util.openShare();
                        break;
                }
            }
        };
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.class_send_notice));
        setDefaultBack();
    }

    /**
     * Back simply finishes; no result is returned to the caller.
     */
    @Override
    public void onClickLeft() {
        finish();
    }
}
