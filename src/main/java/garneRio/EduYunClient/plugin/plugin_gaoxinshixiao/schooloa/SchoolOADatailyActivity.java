/*
 * Shows one OA application's details and lets the current user agree, disagree or cancel it. It
 * opens either from a list row ("IntentData") or from a push entity ("intent_data_push"); the push
 * also supplies the identity, otherwise the stored account identity is used. getDeta asks for the
 * detail, and onRequestObject fills the header, the form and audit lists, and sets TITLE_TYPE from
 * select_type, which picks the right title button. The checkboxes set operate_type, and
 * onClickRight checks the choice and then either opens the auditor picker or submits through
 * updetaSchoolOA. A successful submit broadcasts the list's refresh action and closes the screen.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.adapter.SchoolOAExamineAdapter;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.adapter.SchoolOARequestDetailyAdapter;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.AuditDetail;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAApplyDetailResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAApplyListResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OADetaIntentBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAPassEntity;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.onRequestObjectListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.RecyclerUtil;

public class SchoolOADatailyActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener, onRequestObjectListener<OAApplyDetailResult> {
    private RecyclerView school_oa_recycler, school_oa_examine_recycler;
    private TextView oa_statu, oa_number, oa_person, oa_time;
    private TextView examine_name;
    private CheckBox checkBox_agree, checkBox_disagree;
    private View examine_layout;
    /**
     * Both lists belong to this activity and are given to the adapters in initView; later updates
     * go through RecyclerUtil into these same lists.
     */
    private List<OAForm> form_list = new ArrayList<>();
    private List<AuditDetail> examine_list = new ArrayList<>();
    private SchoolOARequestDetailyAdapter schoolOARequestDetailyAdapter;
    private SchoolOAExamineAdapter schoolOAExamineAdapter;
    private ImageView img_examine;
    private OAApplyListResult.OAApplyList data;
    /**
     * Collects what is submitted: form_code from the detail, operate_type from the checkboxes,
     * remark from the text box.
     */
    private OADetaIntentBean oaDetaIntentBean = new OADetaIntentBean();
    private OAApplyDetailResult oa_bean;
    private EditText editText_remark;
    private IdentityBean mIdentity;
    private PushInfoEntity mPush;

    /**
     * Static, so it outlives this screen; onClickLeft stops, releases and clears it.
     */
    public static MediaPlayer mediaPlayer;

    @Override
    public void initTitle() {
        setTitleMiddle("事项详情");
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        super.onClickLeft();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Two entry paths: a push entity or a list item. With neither, the method returns before
        // setContentView and nothing is requested.
        mPush = (PushInfoEntity) getIntent().getSerializableExtra("intent_data_push");
        data = (OAApplyListResult.OAApplyList) getIntent().getSerializableExtra("IntentData");
        if (mPush == null && data == null) {
            showMessage("data null");
            return;
        }
        // Without a push the stored account identity is used; a push builds its own identity from
        // its data.
        if (mPush == null) {
            mIdentity = BaseData.getInstance(this).getIdentity();
        } else {
            mIdentity = new IdentityBean(mPush);
        }
        setContentView(R.layout.activity_schooloa_dataily);
        getDeta();
        initView();
    }

    private void initView() {
        examine_layout = findViewById(R.id.school_oa_examine_layout);
        examine_name = findViewById(R.id.txt_auidt_name);
        checkBox_agree = findViewById(R.id.school_oa_examine_agree);
        checkBox_disagree = findViewById(R.id.school_oa_examine_disagree);
        editText_remark = findViewById(R.id.school_oa_remark);
        school_oa_recycler = findViewById(R.id.school_oa_recycler);
        school_oa_examine_recycler = findViewById(R.id.school_oa_examine_recycler);
        img_examine = findViewById(R.id.school_oa_examine);
        oa_statu = findViewById(R.id.txt_statu);
        oa_number = findViewById(R.id.txt_number);
        oa_person = findViewById(R.id.txt_person);
        oa_time = findViewById(R.id.txt_time);
        checkBox_disagree.setOnCheckedChangeListener(this);
        checkBox_agree.setOnCheckedChangeListener(this);
        schoolOAExamineAdapter = new SchoolOAExamineAdapter(this, examine_list);
        schoolOARequestDetailyAdapter = new SchoolOARequestDetailyAdapter(this, form_list);
        school_oa_examine_recycler.setLayoutManager(new LinearLayoutManager(this));
        school_oa_examine_recycler.setNestedScrollingEnabled(false);
        school_oa_recycler.setLayoutManager(new LinearLayoutManager(this));
        school_oa_recycler.setNestedScrollingEnabled(false);
        school_oa_recycler.setAdapter(schoolOARequestDetailyAdapter);
        school_oa_examine_recycler.setAdapter(schoolOAExamineAdapter);
    }

    private void getDeta() {
        // Offline, only a message is shown and no detail is requested, so the title button stays
        // unset.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        // From a push the request is built from the push entity; from a list row it uses the row's
        // form_id, form_code and type_id.
        if (data == null) {
            OAApplyDetailResult.getApplyDetial(this, mPush, this);
        } else {
            OAApplyDetailResult.getApplyDetial(this, mIdentity, data.form_id, data.form_code, data.type_id, this);
        }
    }

    /**
     * Screen mode, first taken from the detail's select_type: 0 cancel, 1 next step or submit with
     * a review choice, 2 no action, 4 confirm submit. The checkboxes can switch it between 1 and
     * 4.
     */
    private int TITLE_TYPE;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.school_oa_examine_agree:
                // The two boxes act as a radio pair. Unchecking one clears operate_type
                // (1 agree, 2 disagree, 0 none).
                if (checkBox_agree.isChecked()) {
                    // Unchecking the other box fires its own listener, which sets operate_type to
                    // 0; operate_type is set to 1 only after that call so the value is not
                    // overwritten.
                    checkBox_disagree.setChecked(false);
                    // With no groups there is no auditor to pick, so agreeing goes straight to
                    // confirm-submit (4); otherwise the "下一步" button leads to the auditor screen
                    // (1).
                    if (oa_bean.groups.size() == 0) {
                        setTitleRight("提交");
                        TITLE_TYPE = 4;
                    } else {
                        setTitleRight("下一步");
                        TITLE_TYPE = 1;
                    }
                    oaDetaIntentBean.operate_type = 1;
                } else {
                    oaDetaIntentBean.operate_type = 0;
                }
                break;
            case R.id.school_oa_examine_disagree:
                if (checkBox_disagree.isChecked()) {
                    // Same order as the agree case: the other box is cleared first, then
                    // operate_type is set to 2. Disagreeing always submits directly.
                    checkBox_agree.setChecked(false);
                    oaDetaIntentBean.operate_type = 2;
                    setTitleRight("提交");
                    TITLE_TYPE = 4;
                } else {
                    oaDetaIntentBean.operate_type = 0;
                }
                break;
        }
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // While the review section is shown, modes 1 and 4 need agree or disagree to be chosen
        // before going on.
        if ((TITLE_TYPE == 1 || TITLE_TYPE == 4) && examine_layout.getVisibility() == View.VISIBLE && oaDetaIntentBean.operate_type == 0) {
            showMessage("请选择审核类型");
            return;
        }
        // Disagreeing needs a non-empty remark; agreeing may leave it blank.
        if (oaDetaIntentBean.operate_type == 2) {
            if (TextUtils.isEmpty(editText_remark.getText())) {
                showMessage("不同意备注必填");
                return;
            }
        }
        // The remark is copied every time, even when empty, so the bean always has the latest
        // text.
        oaDetaIntentBean.remark = String.valueOf(editText_remark.getText());
        switch (TITLE_TYPE) {
            case 1:
                // No groups means submitting right away; otherwise the detail, the bean and any
                // push entity are sent to the auditor screen, which takes over the submit.
                if (ListUtil.isEmpty(oa_bean.groups)) {
                    updetaSchoolOA();
                } else {
                    if (oa_bean != null) {
                        Intent intent = new Intent(SchoolOADatailyActivity.this, SchoolOARequestAuditorActivity.class);
                        intent.putExtra("IntentData", oa_bean).putExtra("bean", oaDetaIntentBean);
                        if (mPush != null) {
                            intent.putExtra("intent_data_push", mPush);
                        }
                        startActivity(intent);
                    }
                }
                break;

            // Cancel mode: only the "是" button's handler sets operate_type to 3 and submits; "否"
            // just closes the dialog.
            case 0:
                CommonDialog.Build(this).setMessage("是否要取消该流程").setCancel("是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        oaDetaIntentBean.operate_type = 3;
                        updetaSchoolOA();
                    }
                }).setConfirm("否", null).showconfirm();
                break;
            case 4:
                // Asks for confirmation and then submits with the operate_type the checkboxes
                // chose.
                CommonDialog.Build(this).setMessage("是否确认提交?").setConfirm("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updetaSchoolOA();
                    }
                }).showconfirm();
                break;
        }
    }

    /**
     * On success it shows the server's reason, broadcasts the action the list screen listens for
     * and finishes. On failure it shows the message and stays, so the user can retry.
     */
    private void updetaSchoolOA() {
        OAPassEntity.setSchoolOADateily(this, mIdentity, oaDetaIntentBean, new OnResultListener<OAPassEntity>() {
            @Override
            public void onResult(OAPassEntity data, String message) {
                if (data != null) {
                    showMessage(data.reason);
                    Intent intent = new Intent();
                    intent.setAction("update_SchoolOAApplyList_data");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showMessage(message);
                }
            }
        });
    }

    @Override
    public void onRequestObject(OAApplyDetailResult data, String message) {
        // A null result changes nothing on screen and shows no message.
        if (data != null) {
            img_examine.setVisibility(View.VISIBLE);
            oa_bean = data;
            oa_time.setText(String.format("发起时间:%s", data.apply_time));
            oa_number.setText(String.format("事项单号:%s", data.form_code));
            oa_person.setText(String.format("发起人:%s", data.apply_name));
            oa_statu.setText(String.format("事项类型:%s", data.form_name));
            examine_name.setText(data.audit_name);
            // Copied into the submit bean, since a push-opened screen has no list item to take it
            // from.
            oaDetaIntentBean.form_code = data.form_code;
            // Both lists are refreshed from this detail's form fields and audit records.
            RecyclerUtil.updateRecycler(schoolOARequestDetailyAdapter, form_list, data.form);
            RecyclerUtil.updateRecycler(schoolOAExamineAdapter, examine_list, data.audits);
            // Status codes 0 to 3 each pick an icon; any other value keeps the current image.
            switch (data.status) {
                case 0:
                    img_examine.setImageResource(R.drawable.examine_on);
                    break;
                case 1:
                    img_examine.setImageResource(R.drawable.examine_yes);
                    break;
                case 2:
                    img_examine.setImageResource(R.drawable.examine_no);
                    break;
                case 3:
                    img_examine.setImageResource(R.drawable.examine_off);
                    break;
            }
            // The server's select_type decides the mode: 1 shows the review section, 0 offers
            // cancel, 2 removes the title button.
            TITLE_TYPE = data.select_type;
            switch (TITLE_TYPE) {
                case 1:
                    if (data.groups.size() > 0) {
                        setTitleRight("下一步");
                    } else {
                        setTitleRight("提交");
                    }
                    examine_layout.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    examine_layout.setVisibility(View.GONE);
                    setTitleRight("取消");
                    break;
                case 2:
                    examine_layout.setVisibility(View.GONE);
                    removeRight();
                    break;
            }
        }
    }
}
