/*
 * Collects a written join request for a school and sends it to the server. The school id and class
 * ids come from the launching intent. A confirm tap runs requestEnterSchool, which sends command
 * 20/28. On success the listener routes the reply through operationFun to close the earlier
 * screens of the flow and show a dialog that closes this one. A text watcher keeps a
 * remaining-character counter in step with the request text.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

public class ClassEnterSchoolApplyActivity extends BaseTitleActivity {

    private EditText content;
    private TextView confirm;
    private TextView contentCount;
    /**
     * Sent unchanged as the class_ids field; ClassEnterSchoolSearchResultActivity puts a single
     * class id here as text.
     */
    private String classIds;
    /**
     * Stays 0 when the intent carries no schoolID extra.
     */
    private int schoolID = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_enter_school_apply);
        getIntentData();
        init();
    }

    protected void getIntentData() {
        try {
            schoolID = getIntent().getIntExtra("schoolID", 0);
            classIds = getIntent().getStringExtra("classIds");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        contentCount = (TextView) findViewById(R.id.class_enter_school_apply_content_count);
        content = (EditText) findViewById(R.id.class_enter_school_apply_content);
        content.addTextChangedListener(new MyTextWatcher());
        confirm = (TextView) findViewById(R.id.class_enter_school_apply_confirm);
        confirm.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_enter_school_apply_confirm:
                        // Validation happens inside requestEnterSchool, so a tap with empty text
                        // only shows a prompt.
                        requestEnterSchool();
                        break;
                }
            }
        };
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.class_enter_school_apply));
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        finish();
    }

    /**
     * The close action finishes this activity, which by then is the only screen of the flow left
     * open, since operationFunForClass closed the earlier ones.
     */
    private void createSuccessDialog() {
        CommonDialog.Build(this)
                .setTitle("提交成功")
                .setMessage("您的加入请求已提交至学校, 请耐心等待学校审核")
                .setClose(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .showclose();
    }

    /**
     * Only afterTextChanged does any work; the other two callbacks are empty because TextWatcher
     * requires them.
     */
    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Shows how many characters remain: maxCount from an integer resource minus the current
         * length. With a maximum of 200 and 15 characters typed it shows 185. At zero length a
         * fixed string resource is shown instead.
         */
        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            int maxCount = getResources().getInteger(
                    R.integer.class_enter_school_apply_content_max_count);
            if (length == 0) {
                contentCount
                        .setText(getString(R.string.class_enter_school_apply_coutent_allow_count));
            } else {
                contentCount.setText("还可以输入" + (maxCount - length) + "个字");
            }

        }

    }

    private void requestEnterSchool() {

        if (StringFormatUtil.isStringEmpty(content.getText().toString())) {
            showMessage("请填写你的加入申请");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("class_ids", classIds);
            // The reason is sent exactly as typed, without trimming.
            jsonObject.put("reason", content.getText().toString());
            // The uid is turned into a string by appending "", and the real name is always sent
            // empty.
            jsonObject.put("create_uid", BaseData.getInstance(this).uid + "");
            jsonObject.put("creator_real_name", "");
            jsonObject.put("school_id", schoolID);
            showLoad();
            // Main command 20, sub command 28; operationFun and operationFunForClass dispatch on
            // the same pair.
            HostImpl.getHostInterface(this).startTcp(ClassEnterSchoolApplyActivity.this, 20, 28, jsonObject.toString(), request_EnterSchool_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    final onTcpListener request_EnterSchool_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            dismissLoad();
            // A null or failed result returns silently once the loading indicator is gone; unlike
            // the search screen, no error message is shown.
            if (result == null)
                return;
            if (!result.isSuccessed()) {
                return;
            } else {
                operationFun(result);
            }
        }
    };

    /**
     * Only main command 20 is handled; any other reply is ignored.
     */
    private void operationFun(garneRio.EduYunClient.net.TcpResult result) {
        switch (result.getMaincommond()) {
            case 20:
                operationFunForClass(result);
                break;
        }
    }

    private void operationFunForClass(TcpResult result) {
        switch (result.getSubcommond()) {
            case 28:
                // Asks ActivityListUtil to close the search, search-result and class-selection
                // screens before the success dialog appears.
                ActivityListUtil.finishActivity(this, ClassEnterSchoolActivity.class);
                ActivityListUtil.finishActivity(this, ClassEnterSchoolSearchResultActivity.class);
                ActivityListUtil.finishActivity(this, ClassEnterSchoolSelectClassActivity.class);
                createSuccessDialog();
                break;
        }

    }

}
