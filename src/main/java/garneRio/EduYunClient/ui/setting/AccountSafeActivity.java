/*
 * Shows the signed-in account's id, masked phone number and WeChat link state, and sends taps to
 * screens for changing the phone, the login password and the pay password, or to WeChat binding
 * and unbinding. The labels are refilled from the shared BaseData instance in onResume, not
 * onCreate, so returning from a child screen shows current values. All four rows share one
 * UnDoubleClickListenerEx that dispatches on view id. Unbinding calls the server and, on res 1,
 * clears BaseData.weixin and the label itself. Binding only sends an authorization request to the
 * WeChat app.
 */
package garneRio.EduYunClient.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.model.CheckUserExistsResult;
import garneRio.EduYunClient.model.UnbundingEntity;
import garneRio.EduYunClient.model.WeiXinInfoEntity;
import garneRio.EduYunClient.model.WeiXinUserInfoEntity;
import garneRio.EduYunClient.model.WeiXinUserInfoEntityDBImpl;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.password.PasswordActivity;
import garneRio.EduYunClient.ui.password.PayPasswordActivity;
import garneRio.EduYunClient.ui.user.ResetphoneActivity;
import garneRio.EduYunClient.util.ListUtil;

public class AccountSafeActivity extends BaseTitleActivity
{

    TextView userId;//用户账号
    TextView userPhone;//用户电话
    /**
     * Shows the bound WeChat nickname or the not-bound text; written by setData and again after a
     * successful unbind.
     */
    private TextView mTv_weixin_state;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        initView();
    }

    /**
     * Called once from onCreate after setContentView so the ids resolve; filling in data is left
     * to setData.
     */
    private void initView()
    {
        userId = (TextView) findViewById(R.id.user_id);
        userPhone = (TextView) findViewById(R.id.setting_user_phone);
        mTv_weixin_state = (TextView) findViewById(R.id.tv_weixin_state);
        findViewById(R.id.rl_weixin).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.modify_tel).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.modify_pwd).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.modify_pwd_pay).setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * Refills every account label from BaseData; runs from onResume so each return to this screen
     * reflects changes made on other screens.
     */
    private void setData()
    {
        BaseData baseData = BaseData.getInstance(this);
        //全局获取用户账号
        userId.setText("守护号： "+baseData.uid);
        // The number is masked only when it is non-blank, not "0" and at least 7 characters long;
        // otherwise the prompt text is shown. Example: 13812345678 keeps characters 0-2 and 7
        // onward, giving 138****5678.
        if (!TextUtils.isEmpty(baseData.tel.trim()) && !baseData.tel.trim().equals("0") && baseData.tel.trim().length() >= 7)
        {
            String phone = baseData.tel.substring(0, 3) + "****" + baseData.tel.substring(7);
            userPhone.setText(phone);
        } else
        {
            userPhone.setText("关联手机号");
        }

        if (baseData.id_userType == 2)
        {
            //用户类型为2时隐藏支付密码
            findViewById(R.id.modify_pwd_pay).setVisibility(View.GONE);
            // The two divider views are hidden together with the pay-password row.
            findViewById(R.id.v_item1).setVisibility(View.GONE);
            findViewById(R.id.v_item2).setVisibility(View.GONE);
        }
        // A non-empty weixin field means an account is bound; the nickname comes from the local
        // WeiXinUserInfoEntity table, from the first row whose uid equals the current uid. If no
        // row matches, the label keeps whatever text it already held.
        if(!StringFormatUtil.isStringEmpty(baseData.weixin)){
            List<WeiXinUserInfoEntity> weiXinUserInfoEntities = WeiXinUserInfoEntityDBImpl.getInstance(this).rawQuery("select *from WeiXinUserInfoEntity ",null);
            if(!ListUtil.isEmpty(weiXinUserInfoEntities)){
                WeiXinUserInfoEntity weiXinUserInfoEntity = null;
                for (int i=0; i<weiXinUserInfoEntities.size();i++){
                    weiXinUserInfoEntity = weiXinUserInfoEntities.get(i);
                    if(weiXinUserInfoEntity.getUid() == baseData.uid){
                        mTv_weixin_state.setText(weiXinUserInfoEntity.getNickname());
                        break;
                    }
                }
            }
        }else{
            mTv_weixin_state.setText(getResources().getString(R.string.no_weixin));
        }
    }

    @Override
    public void initTitle()
    {
        setTitleMiddle("账号与安全");
        setDefaultBack();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        setData();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener()
    {
        return new UnDoubleClickListenerEx()
        {
            @Override
            public void onUnDoubleClick(View v)
            {
                Intent intent;
                switch (v.getId())
                {
                    case R.id.rl_weixin://微信绑定/解绑。
                        // Binding and unbinding both need the network, so either is refused with a
                        // message when it is down.
                        if (!Utility.isNetworkAvailable(AccountSafeActivity.this))
                        {
                            showMessage(getResources().getString(R.string.address_error));
                            return;
                        }
                        // Bound case: after the user confirms, it unbinds with the uid and the
                        // openid taken from the cached WeChat login object stored under
                        // weixin_login/weixin_info.
                        if(!StringFormatUtil.isStringEmpty(BaseData.getInstance(AccountSafeActivity.this).weixin)){
                            CommonDialog.Build(AccountSafeActivity.this)
                                    .setTitle(getResources().getString(R.string.exit_logon))
                                    .setMessage(getResources().getString(R.string.exit_weixin))
                                    .setConfirm(getResources().getString(R.string.comfirm), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            WeiXinInfoEntity weiXinInfoEntity = (WeiXinInfoEntity) FrameSharePreferenceUtil.getObjectSpParams(AccountSafeActivity.this,"weixin_login","weixin_info");
                                            // The load indicator is dismissed in the result
                                            // callback whatever the outcome.
                                            showLoad();
                                            UnbundingEntity.unBinding(AccountSafeActivity.this, 0, BaseData.getInstance(AccountSafeActivity.this).uid, weiXinInfoEntity.getOpenid(), new CheckUserExistsResult.OnNetWorkResultListener<UnbundingEntity>() {
                                                @Override
                                                public void onResult(UnbundingEntity result, String error) {
                                                    dismissLoad();
                                                    // The error text is shown for every result,
                                                    // including a successful one.
                                                    showMessage(error);
                                                    // Only res 1 counts as success; clearing the
                                                    // in-memory weixin field makes the next tap take the
                                                    // bind path.
                                                    if (result!=null && result.res==1){
                                                        BaseData.getInstance(AccountSafeActivity.this).weixin = "";
                                                        mTv_weixin_state.setText(getResources().getString(R.string.no_weixin));
                                                    }
                                                }
                                            });
                                        }
                                    })
                                    .showconfirm();
                        }else{
                            // Binding needs the WeChat app installed and supporting at least the
                            // SDK's API level; otherwise a message is shown and no request is
                            // sent.
                            if (!EduYunClientApp.wxapi.isWXAppInstalled()||!(EduYunClientApp.wxapi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.SDK_INT)){
                                showMessage(getString(R.string.weixin_no));
                                return;
                            }
                            // Requests user-info authorization from WeChat; no reply is handled in
                            // this class, so the label shows a new binding only when setData next
                            // runs on resume.
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo_test";
                            EduYunClientApp.wxapi.sendReq(req);
                        }
                        break;
                    case R.id.modify_tel:
                        //修改关联手机
                        intent = new Intent(AccountSafeActivity.this, ResetphoneActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.modify_pwd:
                        //修改账号密码
                        intent = new Intent(AccountSafeActivity.this, PasswordActivity.class);
                        intent.putExtra("uid", BaseData.getInstance(AccountSafeActivity.this).uid);
                        // isLogonUI is passed as false here; AccountSecurityActivity opens the
                        // same screen without this extra.
                        intent.putExtra("isLogonUI", false);
                        startActivity(intent);
                        break;
                    case R.id.modify_pwd_pay:
                        //修改支付密码
                        intent = new Intent(AccountSafeActivity.this, PayPasswordActivity.class);
                        // The pay-password screen receives only the uid.
                        intent.putExtra("uid", BaseData.getInstance(AccountSafeActivity.this).uid);
                        startActivity(intent);
                        break;
                }
            }
        };
    }
}
