/*
 * Shows two privacy switches, initialised from the flags stored in BaseData: one for publishing
 * the phone number and one for receiving messages from strangers. Toggling a switch sends a TCP
 * request with main command 22 and sub command 12 or 15. The request carries the uid and the new
 * 0/1 value in JSON and passes the same value again as an extra argument. One shared listener
 * handles both replies: on success with content 1 it stores getExtend() in BaseData and saves.
 * Otherwise it puts the switch back to the stored flag without triggering another request.
 */
package garneRio.EduYunClient.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class NotDisturbActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener{

    private Switch settingReceiverButton;
    private Switch settingTelPhoneButton;
    onTcpListener onTecplisner=new onTcpListener() {

        @Override
        public void onResult(Context context, TcpResult result) {
            if(result==null){return;}
            // Replies are matched by command pair: 22/12 for the phone switch and 22/15 for the
            // stranger switch; any other pair is ignored.
            if(result.getMaincommond()== 22){
                if(result.getSubcommond()==12){
                    BaseData baseData = BaseData.getInstance(NotDisturbActivity.this);
                    if(result.isSuccessed()){
                        // Content is parsed as a number and only 1 counts as applied; the value
                        // saved comes from getExtend, not from the switch state.
                        if(Integer.valueOf(result.getContent())==1){
                            baseData.is_tel_published =(int) result.getExtend();
                            baseData.SaveData();
                            showMessage("设置成功");
                        }else{
                            // The listener is detached around setChecked because setChecked would
                            // otherwise call onCheckedChanged and send a new request for the
                            // reverted value.
                            settingTelPhoneButton.setOnCheckedChangeListener(null);
                            settingTelPhoneButton.setChecked(baseData.is_tel_published !=0);
                            settingTelPhoneButton.setOnCheckedChangeListener(NotDisturbActivity.this);
                            showMessage("设置失败");
                        }
                    }else{
                        settingTelPhoneButton.setOnCheckedChangeListener(null);
                        settingTelPhoneButton.setChecked(baseData.is_tel_published!=0);
                        settingTelPhoneButton.setOnCheckedChangeListener(NotDisturbActivity.this);
                        // When the request itself fails, the reply's content text is shown as the
                        // message and the switch reverts to the stored flag.
                        showMessage(result.getContent());
                    }
                }else if(result.getSubcommond()==15){
                    BaseData baseData = BaseData.getInstance(NotDisturbActivity.this);
                    if(result.isSuccessed()){
                        if(Integer.valueOf(result.getContent())==1){
                            // getExtend() is cast to int and stored as the stranger flag, then
                            // persisted with SaveData.
                            baseData.is_receive_stranger = (int)(result.getExtend());
                            baseData.SaveData();
                            showMessage("设置成功");
                        }else{
                            settingReceiverButton.setOnCheckedChangeListener(null);
                            settingReceiverButton.setChecked(baseData.is_receive_stranger!=0);
                            settingReceiverButton.setOnCheckedChangeListener(NotDisturbActivity.this);
                            showMessage("设置失败");
                        }
                    }else{
                        settingReceiverButton.setOnCheckedChangeListener(null);
                        settingReceiverButton.setChecked(baseData.is_receive_stranger!=0);
                        settingReceiverButton.setOnCheckedChangeListener(NotDisturbActivity.this);
                        showMessage(result.getContent());
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_disturb_setting);
        initView();
    }

    private void initView() {
        settingTelPhoneButton = (Switch)findViewById(R.id.setting_open_tel_phone_contact_button);
        settingReceiverButton = (Switch)findViewById(R.id.setting_receiver_message_button);
        BaseData baseData = BaseData.getInstance(this);
        // A switch is checked when its stored flag is non-zero; the states are set before the
        // listeners are attached, so this initial setChecked sends no request.
        settingTelPhoneButton.setChecked(baseData.is_tel_published!=0);
        settingReceiverButton.setChecked(baseData.is_receive_stranger!=0);
        settingTelPhoneButton.setOnCheckedChangeListener(this);
        settingReceiverButton.setOnCheckedChangeListener(this);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("隐私/免打扰设置");
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle sends its request at once; BaseData changes only when the reply confirms, so
        // a lost reply leaves the switch showing the unsaved value.
        switch (buttonView.getId()){
            case R.id.setting_open_tel_phone_contact_button:
                requestTelPublish(isChecked);
                break;
            case R.id.setting_receiver_message_button:
                requestStrangerMessage(isChecked);
                break;
            default:
        }
    }

    private void requestTelPublish(boolean isChecked) {
        try{
            JSONObject json=new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("is_published", isChecked?1:0);
            // The new 0/1 value goes into the JSON body and also as the extra TcpClient argument;
            // the reply handler saves getExtend() as the phone flag.
            new TcpClient(this, 22, 12,json.toString(),isChecked?1:0, onTecplisner).start();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void requestStrangerMessage(boolean isChecked) {
        try{
            JSONObject json=new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("is_receive", isChecked?1:0);
            // Same pattern as the phone request, with sub command 15 and the is_receive key.
            new TcpClient(this, 22, 15,json.toString(),isChecked?1:0, onTecplisner).start();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
