/*
 * Search page for joining a class or a group, chosen by the pageIdentity extra (1 means class,
 * anything else means group), which sets the hint, labels, messages and title. The user types an
 * id or opens the QR scanner, and an id from the share_class_id extra is searched at once.
 * requestGetClassInfo parses the id and runs a lookup. When the class may be applied to, the
 * answer opens the search result page; otherwise it opens the notice page. isFront, kept by
 * onResume and onPause, stops answers from being shown while the page is in the background.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_commonutils.CaptureActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterSearchResultIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.NetworkRequest;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 用户加入班级或群组的搜索页面
 */
public class ClassUserEnterSearchActivity extends BaseTitleActivity {

    /**
     * Extra that carries a class id when the page is opened from a share; it is read as a long.
     */
    private static final String SHARE_CLASS_ID = "share_class_id";
    private EditText target;
    /**
     * Non-zero only when the page is opened from a share. It triggers an immediate search in init
     * and makes the page close itself after the result page opens.
     */
    private int shareClassId=0;

    private int pageIdentity;   //等于1表示搜索班级，否则搜索群组
    /**
     * Starts false and is true only between onResume and onPause. Lookup callbacks check it before
     * showing anything.
     */
    private boolean isFront=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The long extra is narrowed to int, so only its low 32 bits are kept. A missing extra
        // gives 0, which means no share.
        shareClassId = (int) getIntent().getLongExtra(SHARE_CLASS_ID,0);
        pageIdentity = getIntent().getIntExtra("pageIdentity",0);
        setContentView(R.layout.activity_class_search);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        isFront=true;
    }

    @Override
    public void onPause() {
        isFront=false;
        super.onPause();
    }

    private void init() {
        TextView textView=(TextView) findViewById(R.id.class_search_scan);
        textView.getPaint()   //下划线
                .setFlags(Paint.UNDERLINE_TEXT_FLAG );
        textView.getPaint().setAntiAlias(true);   // 抗锯齿
        textView.setOnClickListener(mUnDoubleClickListener);
        Button searchBtn=(Button) findViewById(R.id.class_search_comfirm);
        searchBtn.setOnClickListener(mUnDoubleClickListener);
        target = (EditText) findViewById(R.id.class_search_target);
        if(pageIdentity==1){    //搜索班级
            target.setHint("请输入班级号");
            textView.setText("或扫描班级二维码");
            searchBtn.setText("查找班级");
        }else{  //搜索群组
            target.setHint("请输入群组号");
            textView.setText("或扫描群组二维码");
            searchBtn.setText("查找群组");
        }
        // Runs after the views are set up, because requestGetClassInfo reads the id back from
        // target. This search is flagged as coming from a share.
        if (shareClassId != 0) {
            target.setText(String.valueOf(shareClassId));
            requestGetClassInfo(true);
        }
    }

    private void requestGetClassInfo(final boolean isFromShare) {   //是否来自分享
        String inputClassID = target.getText().toString();
        // Empty input does nothing here without a message; the confirm button shows its own prompt
        // before calling this.
        if (TextUtils.isEmpty(inputClassID))
            return;
        try {
            // Non-digit or out-of-range input throws before showLoad. It is caught below, so no
            // loading is left showing and the input prompt is shown.
            final int class_id=Integer.parseInt(inputClassID);
            showLoad();
            // Inside the callback, isFromShare is the callback's own parameter, which shadows the
            // method argument.
            NetworkRequest.scanChatroomQrcode(ClassUserEnterSearchActivity.this,class_id,isFromShare,new NetworkRequest.onScanChatroomQrcodeListener() {
                @Override
                public void result(NetworkRequest.ScanChatroomQrcodeBean scan, String reason, boolean isFromShare) {

                    // Loading is dismissed even when the page is in the background, so the overlay
                    // is not left showing. Only the message or the navigation is skipped.
                    dismissLoad();
                    if (!isFront) //不在前台则不显示结果
                        return;
                    // A null scan means no class was found. A shared search shows a fixed
                    // not-found message for the page type; a typed search shows the server reason.
                    if (null == scan) {
                        if (isFromShare) {      //如果是分享而来，则显示“无此班级或该班级已解散”
                            if(pageIdentity==1)
                                showMessage("无此班级或该班级已解散!");
                            else
                                showMessage("无此群组或该群组已解散!");
                        } else {
                            showMessage(reason);
                        }
                    } else {
                        // For flag 0, every field the result page needs is copied from the scan.
                        // The school name is read from the local cache by class id, and is_invite
                        // and is_from_admin are set to false. Any other flag opens the notice page
                        // with the page type and the class id.
                        if (scan.flag == 0) { //可以申请
                            ActivityClassUserEnterSearchResultIntentData intentData = new ActivityClassUserEnterSearchResultIntentData();
                            intentData.classID = scan.baseClass.class_id;
                            intentData.className = scan.baseClass.getClassName();
                            intentData.classAddr = scan.baseClass.class_addr;
                            intentData.ownerTel = scan.baseClass.creator_tel;
                            intentData.ownerName = scan.baseClass.creator_name;
                            intentData.schoolName = DBCacheImpl.getSchoolName(scan.baseClass.class_id);
                            intentData.flag = scan.flag;
                            intentData.validate_type = scan.validate_type;
                            intentData.is_ful = scan.is_full;
                            intentData.is_invite = false;
                            intentData.is_from_admin = false;
                            intentData.member_count = scan.baseClass.chatroom_user_count;
                            intentData.is_validated = scan.is_validated;
                            intentData.topic = scan.baseClass.topic;
                            intentData.pageIdentify = pageIdentity;
                            intentData.class_type = scan.baseClass.class_type;
                            Intent intent = new Intent(ClassUserEnterSearchActivity.this, ClassUserEnterSearchResultActivity.class);
                            intent.putExtra("IntentData", intentData);
                            startActivity(intent);
                            // A shared search closes this page after opening the result page, so
                            // going back from there does not return here. A typed search keeps the
                            // page open.
                            if (shareClassId != 0) { //如果是分享过来的就关闭这个页面
                                finish();
                            }
                        } else {
                            Intent intent = new Intent(ClassUserEnterSearchActivity.this, ClassSettingNoticeActivity.class);
                            intent.putExtra("pageIdentify", pageIdentity);
                            intent.putExtra("classId", scan.baseClass.class_id);
                            startActivity(intent);
                        }
                    }
                }
            });
        } catch (NumberFormatException e) {
            // Reached when the text is not a whole number within int range, for example "12a" or
            // "99999999999". The user is asked to enter an id again.
            e.printStackTrace();
            if(pageIdentity==1)
                showMessage("请输入班级号");
            else
                showMessage("请输入群组号");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_search_comfirm:
                        // Empty input gets a prompt here and no search starts. The soft keyboard
                        // is hidden only after a search has been sent.
                        if (TextUtils.isEmpty(target.getText().toString())) {
                            if(pageIdentity==1)
                                showMessage("请输入班级号");
                            else
                                showMessage("请输入群组号");
                            return;
                        }
                        requestGetClassInfo(false);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null && imm.isActive(target)) {
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        break;
                    case R.id.class_search_scan:
                        // On a device with no camera, the scanner is not opened and a message is
                        // shown instead.
                        if (Utility.getCameraNum() == 0) {
                            showMessage("当前设备不支持该功能!");
                            return;
                        }
                        Intent intent = new Intent(ClassUserEnterSearchActivity.this, CaptureActivity.class);
                        if (pageIdentity == 1)
                            intent.putExtra("IntentData", 1);
                        else
                            intent.putExtra("IntentData", 5);
                        startActivity(intent);
                        break;
                }
            }
        };
    }

    @Override
    public void initTitle() {
        if(pageIdentity==1)
            setTitleMiddle(getString(R.string.search_class));
        else
            setTitleMiddle("查找群组");
        setDefaultBack();
    }

}
