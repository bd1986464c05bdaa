/*
 * Shows and edits a watch device's reminder pattern and volume. On create it reads the device from
 * the intent, binds two radio groups and requests the current settings over TCP with codes 7 and
 * 81. The reply fills the volume and pattern fields, and setData checks the matching buttons.
 * Saving maps the checked buttons back to numbers. It finishes at once if they match the loaded
 * values, otherwise it sends them with codes 7 and 80.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_n;

import android.content.Context;
import android.os.Bundle;
import android.widget.RadioGroup;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 提醒方式
 */
public class RemindTypeActivity extends BaseTitleActivity {
    DeviceData deviceData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_type);
        // Both requests need the device's imei, so the screen closes when no device was passed.
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData==null) {
            showMessage("设备数据空");
            finish();
            return;
        }
        // init must run before getParam, because the reply callback calls setData, which uses the
        // two radio groups.
        init();
        getParam();
    }
    RadioGroup typeGroup,volumeGroup;
    private void init() {
        typeGroup = (RadioGroup) findViewById(R.id.type_group);
        volumeGroup = (RadioGroup) findViewById(R.id.volume_group);
    }
    /**
     * Both stay null until a fetch reply parses; setData and onClickRight treat null as not yet
     * loaded.
     */
    Integer volume=null,pattern=null;
    private void setData() {
        // Nothing is checked until both values are known.
        if (pattern==null||volume==null) {
            return;
        }
        // Only 1 and 2 have their own buttons; 3 or any other value checks voice plus vibrate.
        switch (pattern){
            case 1:
                typeGroup.check(R.id.type_voice);
                break;
            case 2:
                typeGroup.check(R.id.type_vibrate);
                break;
            default:
                typeGroup.check(R.id.type_voice_vibrate);
                break;
        }
        // Values 3 to 5 have their own buttons and 6 is max; anything else, such as 1, checks
        // volume_2, so saving afterwards would send 2.
        switch (volume){
            case 3:
                volumeGroup.check(R.id.volume_3);
                break;
            case 4:
                volumeGroup.check(R.id.volume_4);
                break;
            case 5:
                volumeGroup.check(R.id.volume_5);
                break;
            case 6:
                volumeGroup.check(R.id.volume_max);
                break;
            default:
                volumeGroup.check(R.id.volume_2);
                break;
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("提醒方式");
        setDefaultBack();
        setTitleRight("保存");
    }

    @Override
    public void onClickRight() {
        int pattern = getType();
        int volume = getVolume();
        // The Integer fields unbox for the comparison, so values are compared. Unchanged settings
        // report success without a request, and unloaded (null) fields always lead to a send.
        if (this.volume!=null&&this.volume==volume&&this.pattern!=null&&this.pattern==pattern) {
            showMessage("保存成功");
            finish();
            return;
        }
        set(pattern,volume);
    }

    private void getParam() {
        try {
            JSONObject object = new JSONObject();
            object.put("imei", deviceData.imei);
            showLoad();
            mHostInterface.startTcp(this, 7, 81, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            // A reply without volume is treated as 6, the max button.
                            volume = object.optInt("volume",6);
                            // A null pattern and a non-numeric string both fall back to 3. For
                            // example "2" gives 2, while "abc" gives 3.
                            if (object.isNull("pattern")){
                                pattern = 3;
                            }else {
                                String patternStr = object.getString("pattern");
                                try {
                                    pattern = Integer.parseInt(patternStr);
                                }catch (Exception e){
                                    pattern = 3;
                                }
                            }
                            setData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void set(final int pattern, final int volume) {
        try {
            JSONObject object = new JSONObject();
            object.put("imei", deviceData.imei);
            // The save request also carries the phone number held in the account's BaseData.
            object.put("tel", BaseData.getInstance(this).tel);
            object.put("volume", volume);
            // Pattern goes out as a string, matching the fetch side, which parses it from a
            // string.
            object.put("pattern", String.valueOf(pattern));
            showLoad();
            mHostInterface.startTcp(this, 7, 80, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            // Only retcode 1 is success. A missing retcode reads as 0 and shows
                            // retmsg, or the default failure text when retmsg is null.
                            if (object.optInt("retcode")==1){
                                showMessage("保存成功");
                                finish();
                            }else {
                                String msg = object.isNull("retmsg")?"保存失败":object.getString("retmsg");
                                showMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getType() {
        // With nothing checked the id is -1, which falls to the default of 3.
        int id = typeGroup.getCheckedRadioButtonId();
        switch (id) {
            case R.id.type_voice_vibrate:
            default:
                return 3;
            case R.id.type_voice:
                return 1;
            case R.id.type_vibrate:
                return 2;
        }
    }
    private int getVolume() {
        // An unchecked group falls to the default and returns 6.
        int id = volumeGroup.getCheckedRadioButtonId();
        switch (id) {
            case R.id.volume_2:
                return 2;
            case R.id.volume_3:
                return 3;
            case R.id.volume_4:
                return 4;
            case R.id.volume_5:
                return 5;
            case R.id.volume_max:
            default:
                return 6;
        }
    }
}
