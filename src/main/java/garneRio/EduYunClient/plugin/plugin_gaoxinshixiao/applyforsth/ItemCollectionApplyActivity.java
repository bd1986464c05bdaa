/*
 * Collects a new item claim through five text fields and submits it from the title bar's
 * right-hand "申请" button. Each field has a watcher that sets its own filled flag, and the button
 * text takes the title bar colour only when all five flags are set, grey otherwise. Both title
 * buttons first copy the trimmed field text into the shared requestData. The back button then
 * closes at once when the form is blank or asks before discarding. The submit button validates the
 * fields, sends the claim and, on success, closes and calls
 * ApplyForSthFragment.updateApplyForItemStatus.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.ItemApplyAddRequest;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.ItemApplyAddResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.fragment.ApplyForSthFragment;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ItemCollectionApplyActivity extends BaseTitleActivity {

    private EditText eidt_item_apply;//申领物品
    private EditText eidt_address;//物品地址
    private EditText eidt_name;//申领人
    private EditText eidt_phonenumber;//联系电话
    private EditText edit_reason; //申领理由
    private TextView right;//申领
    /**
     * The five flags start false and change only inside the text watchers; they drive the button
     * colour, while the submit check reads the fields afresh.
     */
    private boolean itemNameFilled;//申领物品是否填写完整的标记
    private boolean addressFilled;//物品地址是否填写完整的标记
    private boolean applicantNameFilled;//申领人是否填写完整的标记
    private boolean phoneFilled;//联系电话是否填写完整的标记
    private boolean reasonFilled;//申领理由是否填写完整的标记

    /**
     * Reused across taps; every back or submit tap overwrites all five fields from the inputs
     * before they are read.
     */
    private ItemApplyAddRequest requestData = new ItemApplyAddRequest();//申领物品
    private ItemApplyAddResult resultData;//申领物品

    @Override
    public void initTitle() {
        setTitleMiddle("物品申领");
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        requestData.tel = eidt_phonenumber.getText().toString().trim();
        requestData.apply_reason = edit_reason.getText().toString().trim();
        requestData.item_name = eidt_item_apply.getText().toString().trim();
        requestData.addr = eidt_address.getText().toString().trim();
        requestData.apply_from = eidt_name.getText().toString().trim();

        // The form counts as blank when four fields are empty and the phone has at most two
        // characters, the same threshold the phone watcher uses. So "12" alone still closes
        // without a prompt, while "123" asks first.
        if (TextUtils.isEmpty(requestData.item_name) && TextUtils.isEmpty(requestData.addr) && TextUtils.isEmpty(requestData.apply_from) && requestData.tel.length() <= 2 && TextUtils.isEmpty(requestData.apply_reason)) {
            finish();
        } else {
            // Choosing 否 only dismisses the dialog; 是 closes the screen and drops what was typed.
            CommonDialog.Build(ItemCollectionApplyActivity.this).setMessage("是否放弃申请？").setCancel("否", null)
                    .setConfirm("是", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).showconfirm();
        }
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        requestData.tel = eidt_phonenumber.getText().toString().trim();
        requestData.apply_reason = edit_reason.getText().toString().trim();
        requestData.item_name = eidt_item_apply.getText().toString().trim();
        requestData.addr = eidt_address.getText().toString().trim();
        requestData.apply_from = eidt_name.getText().toString().trim();
        // All five fields must be non-empty after trimming before the phone length is checked;
        // e.g. a phone of "12" with every other field filled gets the invalid-phone message, not
        // the incomplete-form one.
        if (!TextUtils.isEmpty(requestData.item_name) && !TextUtils.isEmpty(requestData.addr) && !TextUtils.isEmpty(requestData.apply_from) && !TextUtils.isEmpty(requestData.tel) && !TextUtils.isEmpty(requestData.apply_reason)) {
            if (requestData.tel.length() > 2) {
                getItemApplyAddResultData();//数据申领
            } else {
                showMessage("联系电话不合法");
            }
        } else {
            showMessage("请输入完整信息");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_collection_apply);

        initView();
    }

    private void initView() {
        // The submit button is built in code and starts grey, matching the all-flags-false state.
        right = new TextView(this);
        right.setText("申请");
        right.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.common_dp_8), 0);
        right.setTextColor(getResources().getColor(R.color.gray7));
        right.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.medium_textsize));
        right.setGravity(Gravity.CENTER);
        // Lets the text take on the pressed and other drawable states of its parent in the title
        // bar.
        right.setDuplicateParentStateEnabled(true);
        right.setMaxLines(1);
        setTitleRight(right);

        eidt_item_apply = findViewById(R.id.eidt_item_apply);//申领物品
        eidt_address = findViewById(R.id.eidt_address);//物品地址
        eidt_name = findViewById(R.id.eidt_name);//申领人
        eidt_phonenumber = findViewById(R.id.eidt_phonenumber);//联系电话
        edit_reason = findViewById(R.id.edit_reason);//申领理由

        //屏蔽表情等特殊字符
        MTextUtil.wipe_Emoji(eidt_item_apply);
        Utility.wipe_BlankAndReturn(eidt_item_apply);
        MTextUtil.wipe_Emoji(eidt_address);
        Utility.wipe_BlankAndReturn(eidt_address);
        MTextUtil.wipe_Emoji(eidt_name);
        Utility.wipe_BlankAndReturn(eidt_name);
        MTextUtil.wipe_Emoji(eidt_phonenumber);
        Utility.wipe_BlankAndReturn(eidt_phonenumber);
        MTextUtil.wipe_Emoji(edit_reason);
        Utility.wipe_BlankAndReturn(edit_reason);

        //设置申请按钮颜色监听
        eidt_item_apply.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(eidt_item_apply.getText().toString().trim())) {
                    itemNameFilled = true;
                    if (itemNameFilled && addressFilled && applicantNameFilled && phoneFilled && reasonFilled) {
                        right.setTextColor(getResources().getColorStateList(R.color.titlebar_text_color));
                        setTitleRight(right);
                    }
                } else {
                    itemNameFilled = false;
                    right.setTextColor(getResources().getColorStateList(R.color.gray7));
                    setTitleRight(right);
                }
            }
        });
        eidt_address.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(eidt_address.getText().toString().trim())) {
                    addressFilled = true;
                    if (itemNameFilled && addressFilled && applicantNameFilled && phoneFilled && reasonFilled) {
                        right.setTextColor(getResources().getColorStateList(R.color.titlebar_text_color));
                        setTitleRight(right);
                    }
                } else {
                    addressFilled = false;
                    right.setTextColor(getResources().getColorStateList(R.color.gray7));
                    setTitleRight(right);
                }
            }
        });
        eidt_name.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(eidt_name.getText().toString().trim())) {
                    applicantNameFilled = true;
                    if (itemNameFilled && addressFilled && applicantNameFilled && phoneFilled && reasonFilled) {
                        right.setTextColor(getResources().getColorStateList(R.color.titlebar_text_color));
                        setTitleRight(right);
                    }
                } else {
                    applicantNameFilled = false;
                    right.setTextColor(getResources().getColorStateList(R.color.gray7));
                    setTitleRight(right);
                }
            }
        });
        eidt_phonenumber.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The phone counts as filled only above two characters after trimming, the same
                // threshold onClickLeft and onClickRight use.
                if (eidt_phonenumber.getText().toString().trim().length() > 2) {
                    phoneFilled = true;
                    if (itemNameFilled && addressFilled && applicantNameFilled && phoneFilled && reasonFilled) {
                        right.setTextColor(getResources().getColorStateList(R.color.titlebar_text_color));
                        setTitleRight(right);
                    }
                } else {
                    phoneFilled = false;
                    right.setTextColor(getResources().getColorStateList(R.color.gray7));
                    setTitleRight(right);

                }
            }
        });
        edit_reason.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(edit_reason.getText().toString().trim())) {
                    reasonFilled = true;
                    if (itemNameFilled && addressFilled && applicantNameFilled && phoneFilled && reasonFilled) {
                        right.setTextColor(getResources().getColorStateList(R.color.titlebar_text_color));
                        setTitleRight(right);
                    }
                } else {
                    reasonFilled = false;
                    right.setTextColor(getResources().getColorStateList(R.color.gray7));
                    setTitleRight(right);
                }
            }
        });
    }

    /**
     * 网络请求申领物品
     */
    private void getItemApplyAddResultData() {
        // Nothing is sent without a network; the form stays as typed so the user can tap again.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
        } else {
            // The loading indicator is dismissed first in the callback, whatever the outcome.
            showLoad();
            ItemApplyAddResult.getItemApplyAddResult(ItemCollectionApplyActivity.this, requestData, new OnResultListener<ItemApplyAddResult>() {
                @Override
                public void onResult(ItemApplyAddResult result, String message) {
                    dismissLoad();
                    if (result != null) {
                        // A non-null result is treated as success: its reason text is shown, the
                        // screen closes, and updateApplyForItemStatus is called with 0 and 3.
                        resultData = result;
                        showMessage(resultData.reason);
                        finish();
                        ApplyForSthFragment.updateApplyForItemStatus(ItemCollectionApplyActivity.this, 0, 3);
                    } else {
                        // On a null result the listener's message is shown and the form stays open
                        // for another try.
                        showMessage(message);
                    }
                }
            });
        }
    }
}
