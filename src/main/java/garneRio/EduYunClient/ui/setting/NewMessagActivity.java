/*
 * Lets the user turn new-message push on or off on the server, and turn sound and vibration alerts
 * on or off locally. Push state is read and written over TcpClient with main command 3: subcommand
 * 14 reads it and 12 writes it, and both replies arrive in the single onTecplisner. The push value
 * is cached in the static bPush, so later openings skip the read request. The sound and vibration
 * switches stay disabled until push is known to be on, and a successful push change sets both of
 * them to the new push value.
 */
package garneRio.EduYunClient.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 新消息提醒
 *
 */
public class NewMessagActivity extends BaseTitleActivity implements
        CompoundButton.OnCheckedChangeListener {
    Switch voiceSwitch, vibrationSwitch, pushSwitch;
    /**
     * These are static, so the values outlive this activity; bPush stays null until a read reply
     * is parsed or a write succeeds.
     */
    public static Boolean voicePush, vibPush, bPush;//声音,震动,推送接收

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message);
        initView();
    }

    private void initView() {
        voiceSwitch = (Switch) findViewById(R.id.setting_voice_switch_button);
        voicePush = EduYunClientApp.getInstance(this).getPushVoiceSetting();
        // setChecked runs before the listener is attached, so loading the saved value does not
        // save it again.
        voiceSwitch.setChecked(voicePush);

        voiceSwitch.setOnCheckedChangeListener(this);

        vibrationSwitch = (Switch) findViewById(R.id.setting_vibration_switch_button);
        vibPush = EduYunClientApp.getInstance(this).getPushVibrationSetting();
        vibrationSwitch.setChecked(vibPush);
        vibrationSwitch.setOnCheckedChangeListener(this);

        pushSwitch = findViewById(R.id.setting_new_msg_switch_button);
        // The push switch gets no starting value here; SetPushSwitch sets it from bPush.
        pushSwitch.setOnCheckedChangeListener(this);

        // Sound and vibration stay locked until push is known to be on.
        setEnable(false);
        if (bPush == null)
            getPushset();
        else
            SetPushSwitch();
    }

    /**
     * Sends only the uid; the listener reads the getting field of the reply.
     */
    private void getPushset() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("uid", BaseData.getInstance(this).uid);
            TcpClient tranTcp = new TcpClient(this, 3, 14, obj.toString(), onTecplisner);
            tranTcp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void SetPush(boolean gettingswitch) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("uid", BaseData.getInstance(this).uid);
            // getting is sent as 1 or 0; the requested boolean is also handed to the client and
            // read back in the listener through getExtend as bflag.
            obj.put("getting", gettingswitch ? 1 : 0);
            TcpClient tranTcp = new TcpClient(this, 3, 12, obj.toString(), gettingswitch, onTecplisner);
            tranTcp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void SetPushSwitch() {
        if (bPush != null) {
            // The listener is detached around setChecked so that showing the cached value does not
            // fire onCheckedChanged and send a write request.
            pushSwitch.setOnCheckedChangeListener(null);
            pushSwitch.setChecked(bPush);
            pushSwitch.setOnCheckedChangeListener(this);
            checkSwitch();
        }
    }

    private void revertPushSwitch(boolean requested) {
        pushSwitch.setOnCheckedChangeListener(null);
        // Example: with bPush null and requested true, the switch goes back to false.
        pushSwitch.setChecked(bPush != null ? bPush : !requested);
        pushSwitch.setOnCheckedChangeListener(this);
        if (bPush != null) checkSwitch();
    }

    private void checkSwitch() {
        // These calls run with listeners attached, so each one saves the cached value again
        // through onCheckedChanged.
        vibrationSwitch.setChecked(vibPush);
        voiceSwitch.setChecked(voicePush);
        setEnable(bPush);
    }

    private void setEnable(boolean enable) {
        vibrationSwitch.setEnabled(enable);
        voiceSwitch.setEnabled(enable);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("新消息设置");
        setDefaultBack();
    }

    @Override
    public void onCheckedChanged(CompoundButton cp, boolean ischecked) {
        switch (cp.getId()) {
            case R.id.setting_new_msg_switch_button:
                // 接收新消息通知
                SetPush(ischecked);
                break;
            case R.id.setting_voice_switch_button:
                // 声音提示通知
                EduYunClientApp.getInstance(this).savePushVoiceSetting(ischecked);
                break;
            case R.id.setting_vibration_switch_button:
                //震动通知
                EduYunClientApp.getInstance(this).savePushVibrationSetting(ischecked);
                break;
        }
    }


    onTcpListener onTecplisner = new onTcpListener() {

        @Override
        public void onResult(Context context, TcpResult result) {
            // Replies to other commands are ignored.
            if (result == null) return;
            if (result.getMaincommond() == 3) {
                if (result.getSubcommond() == 14) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject obj = new JSONObject(result.getContent());
                            // Any nonzero getting value counts as on.
                            bPush = obj.getInt("getting") != 0;
                            SetPushSwitch();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (result.getSubcommond() == 12) {
                    boolean bflag = (boolean) result.getExtend();
                    if (result.isSuccessed()) {
                        // A nonzero reply number means the server accepted the change; sound and
                        // vibration then take the new push value and are saved, and are enabled
                        // only when push is on.
                        if (Integer.parseInt(result.getContent()) != 0) {
                            showMessage("设置成功");
                            bPush = bflag;
                            vibrationSwitch.setChecked(bflag);
                            EduYunClientApp.getInstance(NewMessagActivity.this).savePushVibrationSetting(bflag);
                            voiceSwitch.setChecked(bflag);
                            EduYunClientApp.getInstance(NewMessagActivity.this).savePushVoiceSetting(bflag);
                            setEnable(bPush);
                        } else {
                            // On rejection or failure the switch reverts to the last known bPush,
                            // or to its previous position when none is known, with no new request sent.
                            revertPushSwitch(bflag);
                            showMessage("设置失败");
                        }
                    } else {
                        // When the request itself fails, the reply content is shown as the error
                        // text.
                        revertPushSwitch(bflag);
                        showMessage(result.getContent());
                    }
                }
            }
        }
    };
}
