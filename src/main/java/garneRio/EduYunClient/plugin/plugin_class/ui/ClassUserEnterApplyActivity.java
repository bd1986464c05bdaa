/*
 * Collects a verification message and submits a request to join a class or a group. On creation it
 * reads the intent data and the pageIdentify flag, which selects class or group wording. It then
 * checks asynchronously through scanChatroomQrcode whether the target still exists and stores the
 * returned bean and reason. The confirm button reads that stored result. A null bean shows the
 * reason or a not-found message. Otherwise class_type 2 uses a TCP request with command 22/30, and
 * other types use ClassNetRequest.requestJoinClass. Both success paths end in sendSuccess.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.ClassNetRequest;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterApplyIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.NetworkRequest;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

public class ClassUserEnterApplyActivity extends BaseTitleActivity {
    private TextView contentCount;
    private EditText content;
    private TextView confirm;
    private ActivityClassUserEnterApplyIntentData intentData;
    private int pageIdentify;//1班级2群组
    /**
     * bean starts non-null, so confirming before the existence check answers goes straight to the
     * join request; only a null bean from the check blocks it.
     */
    NetworkRequest.ScanChatroomQrcodeBean bean = new NetworkRequest.ScanChatroomQrcodeBean();
    /**
     * Holds the reason returned by the check; when it is empty, the click handler shows the
     * generic not-found message instead.
     */
    String reason = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_user_enter_apply);
        getIntentData();
        // isDissolve must follow getIntentData because it reads intentData.classID.
        isDissolve();
        init();
    }

    //群组是否解散
    private void isDissolve() {
        NetworkRequest.scanChatroomQrcode(this, intentData.classID, true, new NetworkRequest.onScanChatroomQrcodeListener() {
            @Override
            public void result(final NetworkRequest.ScanChatroomQrcodeBean bean, final String reason, boolean success) {
                // The results are stored on the UI thread, where the click handler that reads bean
                // and reason also runs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ClassUserEnterApplyActivity.this.bean = bean;
                        ClassUserEnterApplyActivity.this.reason = reason;
                    }
                });
            }
        });
    }

    public void getIntentData() {
        intentData = (ActivityClassUserEnterApplyIntentData) getIntent()
                .getSerializableExtra("IntentData");
        pageIdentify = getIntent().getIntExtra("pageIdentify", 0);
    }

    private void init() {
        contentCount = findViewById(R.id.class_user_enter_apply_content_count);
        confirm = findViewById(R.id.class_user_enter_apply_confirm);
        confirm.setOnClickListener(mUnDoubleClickListener);
        content = findViewById(R.id.class_user_enter_apply_content);
        // pageIdentify 1 selects class wording; any other value, including the default 0, selects
        // group wording.
        if (pageIdentify == 1) {
            content.setHint(getString(R.string.class_user_enter_apply_content_hint));
        } else {
            content.setHint("请输入您的验证信息");
        }
        content.addTextChangedListener(new MyTextWatcher());
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_user_enter_apply_confirm:
                        if (bean == null) {
                            if (TextUtils.isEmpty(reason)) {
                                if (pageIdentify == 1) {
                                    showMessage("该班级不存在或已解散");
                                } else showMessage("该群组不存在或已解散");
                            } else {
                                showMessage(reason);
                            }
                        } else {
                            // class_type 2 takes the direct TCP path; every other type goes
                            // through ClassNetRequest with the selected child IDs.
                            if (intentData.class_type == 2) {
                                requestGroupClass();
                            } else {
                                requestJoinClass();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    private void requestJoinClass() {
        showLoad();
        ClassNetRequest.requestJoinClass(this, intentData.classID, content.getText().toString(),
                intentData.childIDs, new onRequestListener() {
                    @Override
                    public void onResult(boolean success, String res) {
                        dismissLoad();
                        if (success) {
                            sendSuccess();
                        } else {
                            showMessage(res);
                        }
                    }
                });
    }

    private void requestGroupClass() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            // realName is preferred, and nick_name is used only when realName is null, not when it
            // is empty.
            object.put("name", BaseData.getInstance(this).realName != null ?
                    BaseData.getInstance(this).realName : BaseData.getInstance(this).nick_name);
            // With org.json, putting a null value removes the key, so a null text would leave
            // message out of the request.
            object.put("message", content.getText() != null ?
                    content.getText().toString() : null);
            object.put("class_id", intentData.classID);
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 22, 30,
                    object.toString(), request_join_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final onTcpListener request_join_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            dismissLoad();
            // A failed result shows its raw content; a successful one is parsed by showResult.
            if (!result.isSuccessed()) {
                showMessage(result.getContent());
                return;
            }
            showResult(result.getContent());
        }
    };

    private void sendSuccess() {
        // Closes the earlier screens of the join flow; this screen stays open and finishes itself
        // when the dialog is dismissed.
        ActivityListUtil.finishActivity(this, ClassUserEnterBindChildActivity.class);
        ActivityListUtil.finishActivity(this, ClassUserEnterSearchResultActivity.class);
        ActivityListUtil.finishActivity(this, ClassUserEnterIdentityActivity.class);
        ActivityListUtil.finishActivity(this, ClassUserEnterSearchActivity.class);
        String msg = "";
        if (pageIdentify == 1) {
            msg = "您的加入请求已发送给班级管理员，请耐心等待对方同意";
        } else msg = "您的加入请求已发送给群组管理员，请耐心等待对方同意";
        CommonDialog.Build(this)
                .setTitle("提交成功")
                .setMessage(msg)
                .setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .showclose();
    }

    private void showResult(String content) {
        // The TCP reply is an integer: 1 runs sendSuccess, 0 shows a failure message, and other
        // values do nothing.
        switch (Integer.parseInt(content)) {
            case 0:
                showMessage("申请失败");
                break;
            case 1:
                sendSuccess();
                break;
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.class_user_enter_apply));
        setDefaultBack();
    }

    class MyTextWatcher extends MTextWatcher {
        /**
         * The limit is read from resources once, when the watcher is created in init.
         */
        final int MAX_COUNT = getResources().getInteger(R.integer.class_user_enter_apply_content_max_count);

        @Override
        public void afterTextChanged(Editable s) {
            // Only the label is updated here. With a limit of 100 and 30 characters typed, it
            // shows "还可以输入70个字". Empty text shows the resource string instead.
            int length = s.length();
            if (length == 0)
                contentCount.setText(getString(R.string.class_user_enter_apply_coutent_allow_count));
            else contentCount.setText("还可以输入" + (MAX_COUNT - length) + "个字");
        }
    }
}
