/*
 * Shows a found class or group and sets its join button, then routes the join tap. The data comes
 * either from a ready IntentData extra or, when that is absent, from
 * NetworkRequest.scanChatroomQrcode with the classId extra. Its result is copied into a new
 * intent-data object before show runs. show fills the labels and sets the button from flag and
 * is_validated. The tap goes to the identity screen for a class, to the apply screen for a group
 * with validate_type 1, or straight to joinGroup. After a successful join, the search screen is
 * finished, and dismissing a dialog closes this one.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_class.ClassNetRequest;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterApplyIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterBindChildIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterSearchResultIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.NetworkRequest;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * A found class (pageIdentify 1) or group (2) the user may join. Takes "IntentData"
 * (ActivityClassUserEnterSearchResultIntentData), or just "classId" and "pageIdentify" and looks the class up.
 */
public class ClassUserEnterSearchResultActivity extends BaseTitleActivity {
    private ActivityClassUserEnterSearchResultIntentData intentData;
    private TextView join;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_user_enter_search_result);
        join = (TextView) findViewById(R.id.class_search_result_join);
        // The listener is attached before any data exists; the click handler ignores taps while
        // intentData is still null during the lookup.
        join.setOnClickListener(mUnDoubleClickListener);
        intentData = (ActivityClassUserEnterSearchResultIntentData) getIntent().getSerializableExtra("IntentData");
        // A ready extra is shown at once and no network lookup is made.
        if (intentData != null) {
            show();
            return;
        }
        final int classId = getIntent().getIntExtra("classId", 0);
        // Captured for the callback, because the scan result does not carry it.
        final int pageIdentify = getIntent().getIntExtra("pageIdentify", 1);
        showLoad();
        NetworkRequest.scanChatroomQrcode(this, classId, false, new NetworkRequest.onScanChatroomQrcodeListener() {
            @Override
            public void result(NetworkRequest.ScanChatroomQrcodeBean scan, String reason, boolean isFromShare) {
                dismissLoad();
                // A null result shows the server reason, or a class or group default message, and
                // closes the screen.
                if (scan == null) {
                    showMessage(TextUtils.isEmpty(reason) ? (pageIdentify == 1 ? "该班级不存在或已解散" : "该群组不存在或已解散") : reason);
                    finish();
                    return;
                }
                ActivityClassUserEnterSearchResultIntentData d = new ActivityClassUserEnterSearchResultIntentData();
                d.classID = scan.baseClass.class_id;
                d.className = scan.baseClass.getClassName();
                d.aboutClass = scan.baseClass.news;
                d.ownerTel = scan.baseClass.creator_tel;
                d.ownerName = scan.baseClass.creator_name;
                // The school name comes from the local cache by class id, not from the scan
                // result.
                d.schoolName = DBCacheImpl.getSchoolName(scan.baseClass.class_id);
                d.classAddr = scan.baseClass.class_addr;
                d.topic = scan.baseClass.topic;
                d.member_count = scan.baseClass.chatroom_user_count;
                d.flag = scan.flag;
                d.validate_type = scan.validate_type;
                d.is_ful = scan.is_full;
                d.is_validated = scan.is_validated;
                d.class_type = scan.baseClass.class_type;
                d.pageIdentify = pageIdentify;
                // On this path is_invite, invite_id and uid_from are not set, so they keep
                // whatever a new intent-data object starts with.
                intentData = d;
                show();
            }
        });
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("详细资料");
    }

    @Override
    public void onClickLeft() {
        finish();
    }

    private boolean isClass() {
        // Only 1 counts as a class; any other value is treated as a group.
        return intentData.pageIdentify == 1;
    }

    private void show() {
        setText(R.id.class_search_result_name, intentData.className);
        setText(R.id.class_search_result_id, (isClass() ? "班级号：" : "群组号：") + intentData.classID);
        // Passing null for a missing school or address hides its row through setText.
        setText(R.id.class_search_result_school, TextUtils.isEmpty(intentData.schoolName) ? null : "学校：" + intentData.schoolName);
        setText(R.id.class_search_result_owner, "创建者：" + (intentData.ownerName == null ? "" : intentData.ownerName));
        setText(R.id.class_search_result_addr, TextUtils.isEmpty(intentData.classAddr) ? null : "地址：" + intentData.classAddr);
        setText(R.id.class_search_result_count, "成员：" + intentData.member_count + "人");
        setText(R.id.class_search_result_about, intentData.aboutClass);
        // The checks run in order: flag 1 shows joined, then is_validated 1 shows pending, and
        // only otherwise is the button enabled, with an invite, class or group label.
        if (intentData.flag == 1) {
            join.setText("已加入");
            join.setEnabled(false);
        } else if (intentData.is_validated == 1) {
            join.setText("等待验证");
            join.setEnabled(false);
        } else {
            join.setText(intentData.is_invite ? "接受邀请" : (isClass() ? "加入班级" : "加入群组"));
            join.setEnabled(true);
        }
    }

    private void setText(int id, String text) {
        TextView v = (TextView) findViewById(id);
        v.setText(text);
        // Empty or null text hides the row instead of leaving a blank line.
        v.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                if (v.getId() != R.id.class_search_result_join || intentData == null) return;
                // The full check runs first for both classes and groups, so a full one never
                // reaches a join screen.
                if (intentData.is_ful == 1) {
                    showMessage(isClass() ? "该班级人数已满" : "该群组人数已满");
                } else if (isClass()) {
                    ActivityClassUserEnterBindChildIntentData data = new ActivityClassUserEnterBindChildIntentData();
                    data.classID = intentData.classID;
                    data.validate_type = intentData.validate_type;
                    data.invite_id = intentData.invite_id;
                    data.uid_from = intentData.uid_from;
                    Intent intent = new Intent(ClassUserEnterSearchResultActivity.this, ClassUserEnterIdentityActivity.class);
                    intent.putExtra("IntentData", data);
                    startActivity(intent);
                } else if (intentData.validate_type == 1) {
                    ActivityClassUserEnterApplyIntentData data = new ActivityClassUserEnterApplyIntentData();
                    data.classID = intentData.classID;
                    // A group application carries "0" as childIDs and forces pageIdentify 2 on the
                    // apply screen.
                    data.childIDs = "0";
                    data.class_type = intentData.class_type;
                    Intent intent = new Intent(ClassUserEnterSearchResultActivity.this, ClassUserEnterApplyActivity.class);
                    intent.putExtra("IntentData", data);
                    intent.putExtra("pageIdentify", 2);
                    startActivity(intent);
                } else {
                    // Groups whose validate_type is not 1 are joined directly without an
                    // application.
                    joinGroup();
                }
            }
        };
    }

    private void joinGroup() {
        showLoad();
        ClassNetRequest.requestJoinClass(this, intentData.classID, null, "0", new onRequestListener() {
            @Override
            public void onResult(boolean success, String message) {
                // Loading is dismissed on both outcomes; a failure shows the message and leaves
                // the screen open to retry.
                dismissLoad();
                if (!success) {
                    showMessage(message);
                    return;
                }
                // The search screen underneath is closed at once, but this screen closes only when
                // the dialog is dismissed, so the success message stays visible.
                ActivityListUtil.finishActivity(ClassUserEnterSearchResultActivity.this, ClassUserEnterSearchActivity.class);
                CommonDialog.Build(ClassUserEnterSearchResultActivity.this).setTitle("提示").setMessage("加入群组成功")
                        .setDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        }).showclose();
            }
        });
    }
}
