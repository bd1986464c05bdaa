/*
 * Lets the user pick one auditor for each group in an application detail, then submits a new
 * application or sends an agreement with those auditors. The screen is built in code: each group
 * gets a title and a RadioGroup whose buttons carry their OAAudit as a tag. On submit, the checked
 * auditors' ids are joined with commas in group order. They go to SchoolOARequestUtils when there
 * is no bean, or onto the bean for OAPassEntity otherwise.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAApplyDetailResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAAudit;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAAuditTG;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OADetaIntentBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAPassEntity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.SchoolOARequestUtils;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Picks one auditor in each group of the next step, then sends the agreement the detail screen
 * prepared ("bean"), as the detail would with no groups; opened by the request screen ("form_id",
 * no "bean") it submits the new application with the chosen first auditors.
 */
public class SchoolOARequestAuditorActivity extends BaseTitleActivity {
    private OAApplyDetailResult mDetail;
    private OADetaIntentBean mBean;
    private IdentityBean mIdentity;
    private int mFormId;
    /**
     * One RadioGroup per group, in the same order as mDetail.groups, so the joined ids follow
     * group order.
     */
    private final List<RadioGroup> mChoices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDetail = (OAApplyDetailResult) getIntent().getSerializableExtra(INTENT_DATA);
        mBean = (OADetaIntentBean) getIntent().getSerializableExtra("bean");
        PushInfoEntity push = (PushInfoEntity) getIntent().getSerializableExtra(INTENT_DATA_PUSH);
        mFormId = getIntent().getIntExtra("form_id", 0);
        // && binds before ||, so the screen closes when the detail is missing, or when there is
        // neither a bean nor a form id.
        if (mDetail == null || mBean == null && mFormId == 0) {
            showMessage("data null");
            finish();
            return;
        }
        // When opened from a push, the identity is built from the push data instead of the
        // logged-in account.
        mIdentity = push == null ? BaseData.getInstance(this).getIdentity() : new IdentityBean(push);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 density-independent pixels to pixels, e.g. 32 px at density 2.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        for (OAAuditTG group : mDetail.groups) {
            TextView title = new TextView(this);
            title.setText(group.name);
            root.addView(title);
            RadioGroup choice = new RadioGroup(this);
            for (OAAudit audit : group.list) {
                RadioButton button = new RadioButton(this);
                button.setText(audit.name);
                // The tag lets submit recover the auditor straight from the checked button.
                button.setTag(audit);
                choice.addView(button);
            }
            mChoices.add(choice);
            root.addView(choice);
        }
        setContentView(root);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("选择审核人");
        setTitleRight("提交");
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        StringBuilder uids = new StringBuilder();
        for (RadioGroup choice : mChoices) {
            // With nothing checked the id is -1, findViewById finds no view, and the null result
            // stops the submission.
            RadioButton checked = choice.findViewById(choice.getCheckedRadioButtonId());
            if (checked == null) {
                showMessage("请选择审核人");
                return;
            }
            // A comma goes only between entries: groups that pick 12 and 34 give "12,34".
            uids.append(uids.length() > 0 ? "," : "").append(((OAAudit) checked.getTag()).id);
        }
        // No bean means the path from the request screen. The utility gets the detail, the form id
        // and the auditors, and performs the submission itself.
        if (mBean == null) {
            new SchoolOARequestUtils(this, mDetail, mFormId, uids.toString()).finishRequest();
            return;
        }
        // The chosen auditors ride on the bean the detail screen prepared, so the rest of its
        // agreement stays as built there.
        mBean.audit_uids = uids.toString();
        showLoad();
        OAPassEntity.setSchoolOADateily(this, mIdentity, mBean, new OnResultListener<OAPassEntity>() {
            @Override
            public void onResult(OAPassEntity data, String message) {
                dismissLoad();
                // On success the server's reason is shown; on failure, the listener's message.
                showMessage(data != null ? data.reason : message);
                if (data != null) {
                    // Asks the application lists to reload before this screen closes.
                    sendBroadcast(new Intent("update_SchoolOAApplyList_data"));
                    finish();
                }
            }
        });
    }
}
