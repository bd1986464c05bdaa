/*
 * Shows one item request and lets the user cancel or review it. onCreate reads the IntentBean
 * extra, finishing at once when it is missing, and load asks request 4/183 for the record by id
 * and select_type; the answer is kept as mBean and written into the labels. The single button
 * follows mBean.button_status: 0 hides it, 1 offers cancelling behind a confirm dialog, any other
 * value opens ApplyForExamineDialog. Both actions end in onRequestBooleanResult, which shows the
 * message, closes the review dialog and reloads on success so the status and button follow the
 * server.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.ApplyForItemBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.IntentBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.onRequestBooleanListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/** One item request (4/183) with its cancel or review button, as the list row offers them. */
public class ApplyDetailActivity extends BaseTitleActivity implements onRequestBooleanListener, ApplyForExamineDialog.onExamineApplyForSthListener {
    /**
     * Set once in onCreate; the activity returns before using it when the extra is missing.
     */
    private IntentBean mIntent;
    /**
     * Null until the first answer arrives; operate returns early while it is null, so a tap before
     * loading does nothing.
     */
    private ApplyForItemBean mBean;
    /**
     * Created on the first review and reused; showExamine resets its form each time.
     */
    private ApplyForExamineDialog mDialog;
    private TextView mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntent = (IntentBean) getIntent().getSerializableExtra(INTENT_DATA);
        if (mIntent == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_apply_detail);
        mButton = findViewById(R.id.apply_detail_button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operate();
            }
        });
        load();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("申领详情");
    }

    private void load() {
        JSONObject json = new JSONObject();
        try {
            // Identity fields go through UserDateBean.updateAlldate before id and select_type are
            // added; a failed put only logs, and the request still goes out.
            UserDateBean.updateAlldate(json, BaseData.getInstance(this).getIdentity());
            json.put("id", mIntent.id).put("select_type", mIntent.select_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoad();
        mHostInterface.startTcp(this, 4, 183, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                if (!result.isSuccessed()) {
                    showMessage(result.getContent());
                    return;
                }
                try {
                    JSONObject o = new JSONObject(result.getContent());
                    // show reads addr, apply_reason and remark from o directly and the other
                    // labels from mBean.
                    mBean = new ApplyForItemBean(o);
                    show(o);
                } catch (JSONException e) {
                    showMessage("数据错误");
                }
            }
        });
    }

    private void show(JSONObject o) {
        setText(R.id.apply_detail_number, "申领单号：" + mBean.apply_number);
        setText(R.id.apply_detail_status, mBean.status_mes);
        setText(R.id.apply_detail_goods, "申领物品：" + mBean.item_name);
        setText(R.id.apply_detail_addr, "物品地址：" + o.optString("addr"));
        setText(R.id.apply_detail_person, "申领人：" + mBean.apply_from);
        setText(R.id.apply_detail_tel, "联系电话：" + mBean.tel);
        setText(R.id.apply_detail_reason, "申领理由：" + o.optString("apply_reason"));
        setText(R.id.apply_detail_time, mBean.create_time);
        String remark = o.optString("remark");
        // An empty remark leaves the review-opinion label blank instead of showing its prefix.
        setText(R.id.apply_detail_remark, remark.isEmpty() ? "" : "审核意见：" + remark);
        mButton.setVisibility(mBean.button_status == 0 ? View.GONE : View.VISIBLE);
        // The text is set even while the button is hidden; any status other than 1 reads as
        // review.
        mButton.setText(mBean.button_status == 1 ? "取消申请" : "审核");
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    private void operate() {
        if (mBean == null)
            return;
        if (mBean.button_status == 1) {
            CommonDialog.Build(this).setMessage("是否要取消此次申请").setCancel("否", null)
                    .setConfirm("是", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoad();
                            // The activity is its own listener, so the answer arrives in
                            // onRequestBooleanResult.
                            ApplyFotSthRequest.requestApplyForCancel(ApplyDetailActivity.this,
                                    BaseData.getInstance(ApplyDetailActivity.this).getIdentity(), mBean.id, ApplyDetailActivity.this);
                        }
                    }).showconfirm();
        } else {
            if (mDialog == null)
                mDialog = new ApplyForExamineDialog(this, this);
            mDialog.showExamine(mBean);
        }
    }

    @Override
    public void onExamineApplyForSth(Context context, int id, int opt, String reason) {
        showLoad();
        ApplyFotSthRequest.requestApplyForOperate(this, BaseData.getInstance(this).getIdentity(), id, opt, reason, this);
    }

    @Override
    public void onRequestBooleanResult(boolean isSuccess, String message) {
        dismissLoad();
        showMessage(message);
        // Closes the review dialog after either outcome; mDialog is null until a review has been
        // opened.
        if (mDialog != null)
            mDialog.dismiss();
        if (isSuccess)
            load();
    }
}
