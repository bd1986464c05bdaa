/*
 * Changes the current account's nickname. init caps the input at the user_nickname_length_max
 * integer resource and prefills the stored nickname. Save rejects empty input and finishes without
 * a request when the name is unchanged. Otherwise updatenickname refuses one-character names and
 * sends uid, value and edit_type 1 over TcpClient, also passing the name as an extra argument. On
 * reply code 0, tcpListener stores the result's extend value as the nickname in BaseData, saves it
 * and closes the screen.
 */
package garneRio.EduYunClient.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ModifyNickNameActivity extends BaseTitleActivity {
    private EditText modifyEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);
        init();
    }

    private void init() {
        modifyEdit = (EditText) findViewById(R.id.modify_edit);
        // A LengthFilter also truncates text given to setText, so a longer stored nickname appears
        // cut to the maximum.
        modifyEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.user_nickname_length_max))});
        if (!TextUtils.isEmpty(BaseData.getInstance(this).nick_name)) {
            modifyEdit.setText(BaseData.getInstance(this).nick_name);
            // The cursor index is capped at the same maximum as the filter so it stays inside the
            // truncated text; e.g. with a maximum of 10, a 12-character nickname puts the cursor
            // at 10.
            int experix= BaseData.getInstance(this).nick_name.length();
            if(experix > getResources().getInteger(R.integer.user_nickname_length_max)){
                experix = getResources().getInteger(R.integer.user_nickname_length_max);
            }
            modifyEdit.setSelection(experix);
        }
    }

    private void updatenickname(String nickName) {
        // Only exactly one character is refused here; zero characters never reach this point
        // because onClickRight rejects empty input first.
        if(nickName.length() == 1){
            showMessage("您设置的昵称过短！");
            return;
        }
        try {
            JSONObject dataJSONObject = new JSONObject();
            dataJSONObject.put("uid", BaseData.getInstance(this).uid);
            dataJSONObject.put("val", nickName);
            // edit_type 1 selects the nickname; ModifyRealNameActivity sends the same command pair
            // with edit_type 0 for the real name.
            dataJSONObject.put("edit_type", 1);
            showLoad();
            new TcpClient(this, 3, 37, dataJSONObject.toString(), nickName, tcpListener).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    onTcpListener tcpListener = new onTcpListener() {
        @Override
        public void onResult(Context pContext, TcpResult result) {
            if (result == null) return;
            if (result.getMaincommond() == 3 && result.getSubcommond() == 37) {
                dismissLoad();
                if (result.isSuccessed()) {
                    // For this command, reply code 0 means success, unlike the 1 used by the
                    // friend screens.
                    if(Integer.valueOf(result.getContent()) == 0){
                        showMessage("保存成功");
                        // The stored nickname is taken from the result's extend value rather than
                        // from the edit text, and SaveData persists it.
                        BaseData.getInstance(ModifyNickNameActivity.this).nick_name = result.getExtend().toString();
                        BaseData.getInstance(ModifyNickNameActivity.this).SaveData();
                        finish();
                    } else{
                        showMessage("保存失败");
                    }
                } else {
                    showMessage(result.getContent());
                }
            }
        }
    };

    @Override
    public void onClickLeft() {
        finish();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("昵称");
        setDefaultBack();
        setTitleRight("保存");
    }

    @Override
    public void onClickRight() {
        String content = modifyEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showMessage("昵称不能为空");
            return;
        }
        // An unchanged name is reported as saved and the screen closes without any network
        // request.
        if(content.equals(BaseData.getInstance(this).nick_name)){
            showMessage("保存成功");
            finish();
            return;
        }
        updatenickname(content);
    }
}
