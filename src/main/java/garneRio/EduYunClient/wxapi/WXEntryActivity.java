/*
 * Handles the WeChat SDK callback after a login or share request and turns a successful login into
 * an app session. For a login, onResp exchanges the returned code for an access token,
 * getWeiXinUserInfo fetches and stores the profile, and oneBtnLogin then branches on whether the
 * app is already logged in. A logged-out user goes through checkUser, which either starts a
 * session or opens account binding. A logged-in user gets the WeChat binding request. Net_login
 * reports the session result back through logon, which picks the next screen. Each path ends by
 * finishing this activity or starting another screen, except two: logon result 4 and a server
 * error shown as a message.
 */
package garneRio.EduYunClient.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import garneRio.EduYunClient.AppKeyConfig;
import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.model.CheckUserExistsResult;
import garneRio.EduYunClient.model.OneBtnLoginEntity;
import garneRio.EduYunClient.model.WeiXinInfoEntity;
import garneRio.EduYunClient.model.WeiXinUserInfoEntity;
import garneRio.EduYunClient.model.WeiXinUserInfoEntityDBImpl;
import garneRio.EduYunClient.net.IPUtil;
import garneRio.EduYunClient.net.NetUtils;
import garneRio.EduYunClient.net.Net_login;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.ui.base.LoadingImpl;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.login.BindingAccountActivity;
import garneRio.EduYunClient.ui.register.PerfectInfoActivity;
import garneRio.EduYunClient.ui.setting.AccountSafeActivity;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler, Net_login.onLoginListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Compared with baseResp.getType() to tell a login response from a share response.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1; //登录
    private static final int RETURN_MSG_TYPE_SHARE = 2; //分享


    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // A successful response is split by type. Every other error code, including ones not
        // listed, falls through to the shared failure branch below.
        switch (baseResp.errCode){
            case BaseResp.ErrCode.ERR_OK:
                switch (baseResp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        //登录回调
                        SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                        String code = resp.code;//即为所需的code
                        // Trades the one-time auth code for an access token and openid. The app
                        // id, secret and code all go into the query string of a plain GET.
                        String contentUrl=IPUtil.getServer()+"/sns/oauth2/access_token?appid="+
                                AppKeyConfig.WECHAT_ID+"&secret="+AppKeyConfig.WECHAT_SECRET+"&code="+
                                code+"&grant_type=authorization_code";
                        NetUtils.okGet(contentUrl, null, new Callback<WeiXinInfoEntity>() {

                            @Override
                            public WeiXinInfoEntity parseNetworkResponse(Response response, int id) throws Exception {
                                WeiXinInfoEntity info = null;
                                // A non-2xx reply yields null rather than an exception, so
                                // onResponse below must handle a null info.
                                if (response.isSuccessful()) {
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    info = new WeiXinInfoEntity(jsonObject);
                                }
                                return info;
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                finish();
                            }

                            @Override
                            public void onResponse(WeiXinInfoEntity info, int id) {
                                if (info != null) {
                                    // Saves the token response together with the current time in
                                    // milliseconds under the key "weixin_access_token". The key
                                    // holds that timestamp, not the token itself.
                                    FrameSharePreferenceUtil.saveObjectToSp(WXEntryActivity.this,"weixin_login", "weixin_info", info);
                                    FrameSharePreferenceUtil.saveStringToSp(WXEntryActivity.this,"weixin_login","weixin_access_token",
                                            System.currentTimeMillis()+"");
                                    getWeiXinUserInfo(info);
                                } else
                                    finish();

                            }
                        });
                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        //分享回调
                        finish();
                        break;

                }
                break;
            default:
            // Picks the message for the error: a denied authorization wins, then a share-type
            // response, and anything else counts as a failed login.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //取消
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //授权失败
                if (BaseResp.ErrCode.ERR_AUTH_DENIED == baseResp.errCode)
                    EduYunClientApp.getInstance(this).showMessage("微信认证失败");
                else if (RETURN_MSG_TYPE_SHARE == baseResp.getType()) {
                    EduYunClientApp.getInstance(this).showMessage("分享失败");
                }else
                    EduYunClientApp.getInstance(this).showMessage("登录失败");
                finish();
                break;
        }

    }

    //微信认证登录
    private void oneBtnLogin(final WeiXinInfoEntity info){

        // Not logged in means this is a login attempt, so the openid is checked for an existing
        // account. Logged in means the openid should be bound to the current uid.
        if (!EduYunClientApp.getInstance(this).getLoginStatus()) {
            checkUser(info);
        } else {//修改微信绑定的判断 （服务器判断）
            int user_type = 0;
            // The logged-in flag is passed as true here, which asks the server for binding rather
            // than login.
            OneBtnLoginEntity.oneWeiXinBtnLogin(WXEntryActivity.this, user_type, info.getOpenid(), 0
                    , BaseData.getInstance(this).uid, "", EduYunClientApp.getInstance(this).getLoginStatus(), "", new CheckUserExistsResult.OnNetWorkResultListener<OneBtnLoginEntity>() {
                @Override
                public void onResult(OneBtnLoginEntity data, String msg) {
                    loading.dismiss();
                    EduYunClientApp.getInstance(WXEntryActivity.this).showMessage(msg);
                    if (null == data) {
                        finish();
                        return;
                    }
                    // The login status is read again when the reply arrives. If it is still true,
                    // this is a binding: res 1 records the binding locally and the user returns to
                    // account settings.
                    if (EduYunClientApp.getInstance(WXEntryActivity.this).getLoginStatus()) {

                        if(data !=null && data.res == 1){//服务器返回值绑定状态
                            BaseData.getInstance(WXEntryActivity.this).weixin = AppKeyConfig.WECHAT_ID;
                        }

                        Intent intent = new Intent(WXEntryActivity.this, AccountSafeActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // Otherwise the reply is treated as a login. The token and uid are stored
                        // before requestUserData, which reports back through logon.
                        TcpClient.saveToken(WXEntryActivity.this, data.token);
                        BaseData.getInstance(WXEntryActivity.this).setUid(data.uid);
                        BaseData.getInstance(WXEntryActivity.this).setAccount(data.uid+"");
                        new Net_login(WXEntryActivity.this).requestUserData(data.uid);
                    }
                }
            });
        }
    }


    //弹出对话框
    private LoadingImpl loading;
    //获取用户个人信息
    private void getWeiXinUserInfo(final WeiXinInfoEntity baseInfo){
        // Created lazily and shared with oneBtnLogin and checkUser, which dismiss it. Those calls
        // are null-safe only because this method always runs first on the login path.
        if (null == loading)
            loading = new LoadingImpl(this, 0);
        // Uses the token and openid from the previous step, so it can only run after the
        // access-token request has succeeded.
        NetUtils.okGet(IPUtil.getServer()+"/sns/userinfo?access_token="+baseInfo.getAccess_token()+
                        "&openid="+baseInfo.getOpenid(), null, new Callback<WeiXinUserInfoEntity>() {

            @Override
            public WeiXinUserInfoEntity parseNetworkResponse(Response response, int id) throws Exception {
                WeiXinUserInfoEntity info = null;
                if (response.isSuccessful()) {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    info = new WeiXinUserInfoEntity(jsonObject);
                }
                return info;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                loading.dismiss();
                EduYunClientApp.getInstance(WXEntryActivity.this).showMessage("登录失败");
                finish();
            }

            @Override
            public void onResponse(WeiXinUserInfoEntity response, int id) {
                if (response != null) {
                    // Tags the profile with the current uid, which is 0 or stale when nobody is
                    // logged in. The delete before the insert keeps at most one stored row per
                    // record.
                    response.setUid( BaseData.getInstance(WXEntryActivity.this).uid);//设置用户uid
                    WeiXinUserInfoEntityDBImpl.getInstance(WXEntryActivity.this).delete(response);//删除旧记录
                    WeiXinUserInfoEntityDBImpl.getInstance(WXEntryActivity.this).insert(response);
                        oneBtnLogin(baseInfo);
                }else {
                    loading.dismiss();
                    finish();
                }
            }
        });
    }
    /**
     * Asks the server whether the WeChat openid already has an account.
     */
    private void checkUser(final WeiXinInfoEntity info){
        int user_type = 0;
        CheckUserExistsResult.CheckUserIsExist(WXEntryActivity.this, user_type, info.getOpenid(), new CheckUserExistsResult.OnNetWorkResultListener<CheckUserExistsResult>() {
            @Override
            public void onResult(CheckUserExistsResult data, String msg) {
                if (loading != null)
                    loading.dismiss();
                if (null != data) {
                    // A positive uid is an existing account, so the session starts the same way as
                    // in oneBtnLogin. A uid of 0 means no account yet, and the user must bind one.
                    if (data.uid > 0) {
                        TcpClient.saveToken(WXEntryActivity.this, data.token);
                        BaseData.getInstance(WXEntryActivity.this).setUid(data.uid);
                        BaseData.getInstance(WXEntryActivity.this).setAccount(data.uid+"");
                        new Net_login(WXEntryActivity.this).requestUserData(data.uid);
                    } else if (data.uid == 0){
                        Intent intent = new Intent(WXEntryActivity.this, BindingAccountActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }else {
                    EduYunClientApp.getInstance(WXEntryActivity.this).showMessage(msg);
                    finish();
                }

            }
        });
    }

    @Override
    public void logon(int res, String msg) {
        // 0 opens the home screen. 5 opens profile completion with login=true. 2 and 1 show a
        // message and close this activity. 4 shows a message or dialog and leaves the activity
        // open. Any other value does nothing.
        switch (res) {
            case 0:
                startActivity(new Intent(WXEntryActivity.this, HomeFragmentActivity.class));
                finish();
                break;
            case 4:
                // A reply containing the too-simple-password phrase gets a dialog that points the
                // user to password reset, instead of a plain message.
                if (msg.contains("密码过于简单"))
                    CommonDialogImpl.Build(this).setMessage("您的密码过于简单，请通过忘记密码修改密码后登录~").showLoginDialog();
                else
                    EduYunClientApp.getInstance(WXEntryActivity.this).showMessage(msg);
                break;
            case 5:
                Intent intent = new Intent(WXEntryActivity.this, PerfectInfoActivity.class);
                intent.putExtra("login", true);
                startActivity(intent);
                finish();
                break;
            case 2:
                EduYunClientApp.getInstance(this).showMessage(msg);
                finish();
                break;
            case 1:
                EduYunClientApp.getInstance(this).showMessage("数据异常");
                finish();
                break;
        }
    }
}
