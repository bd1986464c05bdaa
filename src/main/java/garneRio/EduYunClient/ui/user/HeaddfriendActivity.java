/*
 * Sends a friend request to the user whose id arrives in the "heuid" intent extra, with an
 * optional verification message. A click on the send view reads the trimmed message text.
 * addfriend then builds a JSON payload from the current account's id and display name plus the
 * target id and message, shows the loading indicator and starts a TcpClient. tcpListener handles
 * only the reply with the same main and sub command pair, hides the indicator and turns the
 * numeric reply into a message or a success dialog that closes the screen.
 */
package garneRio.EduYunClient.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

//添加好友
public class HeaddfriendActivity extends BaseTitleActivity {
    /**
     * Holds the optional verification message; it is read only when the send view is clicked.
     */
    private EditText addfriendEdit;
    /**
     * Id of the user to befriend; it is 0 when the launching intent has no "heuid" extra, and is
     * sent as-is in that case.
     */
    private long uid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headd_friend);
        uid =  getIntent().getLongExtra("heuid",0);
        init();
    }

    private void init() {
        addfriendEdit  = (EditText)findViewById(R.id.add_friend_content);
        // Clicks on the send view go to the base class's mUnDoubleClickListener;
        // getUnDoubleClickListener below reacts to this same view id.
        findViewById(R.id.he_add_friend_text).setOnClickListener(mUnDoubleClickListener);
    }

    private void addfriend(String mess) {
        try {
            JSONObject dataJson = new JSONObject();
            BaseData baseData = BaseData.getInstance(this);
            dataJson.put("uid_from",baseData.uid);
            // The nickname is preferred as the sender name, and a null or empty nickname falls
            // back to the real name.
            if(TextUtils.isEmpty(baseData.nick_name)){
                dataJson.put("from_name",baseData.realName);
            }else{
                dataJson.put("from_name",baseData.nick_name);
            }

            dataJson.put("uid_to", uid);
            // A null message is sent as an empty string so the "message" key is always present,
            // because JSONObject.put with a null value removes the key instead.
            if(mess == null){
                mess = "";
            }
            dataJson.put("message", mess);
            // The indicator is dismissed only in tcpListener when the matching reply arrives.
            showLoad();
            new TcpClient(this, 20, 13,dataJson.toString(), tcpListener).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    onTcpListener tcpListener = new onTcpListener() {
        @Override
        public void onResult(Context pContext, TcpResult result) {
            // A null result, or a reply for another command pair, is ignored without dismissing
            // the indicator.
            if (result == null) return;

            if (result.getMaincommond() == 20 && result.getSubcommond() == 13) {//添加好友
                dismissLoad();
                if (result.isSuccessed()) {
                    // The content is parsed as a reply code: 0 request failed, 1 success dialog, 2
                    // already friends, 3 already joined the class, 4 cannot act on yourself, 5 no
                    // such user; any other value shows nothing.
                    int value = Integer.valueOf(result.getContent());
                    if (value == 0) {
                        showMessage("申请失败");
                    } else if (value == 1) {
                        addSuccessDialog();
                    } else if (value == 2) {
                        showMessage("已经存在好友关系");
                    } else if(value == 3){
                        showMessage("已经加入班级");
                    } else if(value == 4){
                        showMessage("不能对自己做操作");
                    } else if(value ==5){
                        showMessage("无此用户");
                    }
                } else {
                    // On an unsuccessful result the content itself is shown as the error text.
                    showMessage(result.getContent());
                }
            }
        }
    };

    /**
     * The dialog says the verification was sent and is waiting for the other side to confirm; the
     * activity finishes only when its close button is pressed.
     */
    private void addSuccessDialog() {
        CommonDialog.Build(this).setTitle("申请好友")
                .setMessage("验证已发送，请等待对方确认")
                .setClose("知道了",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).showclose();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("添加好友");
        setDefaultBack();
    }
    @Override
    public void onClickLeft() {
        finish();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Only the send view is handled; an empty trimmed text still goes out as an empty
                // message.
                if(v.getId() ==  R.id.he_add_friend_text){
                    String mess = addfriendEdit.getText().toString().trim();
                    addfriend(mess);
                }
            }
        };
    }
}
