/*
 * Changes the current account's real name, following the same flow as the nickname screen but with
 * edit_type 0 and the user_realname_length_max limit. init prefills the stored real name within
 * that limit. Save finishes at once when the text equals the stored value; otherwise
 * updaterealname refuses one-character names and sends the request over TcpClient. On reply code
 * 0, tcpListener stores the result's extend value as realName, saves it and closes.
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

public class ModifyRealNameActivity extends BaseTitleActivity {
    private EditText modifyEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);
        init();
    }

    private void init() {
        modifyEdit = (EditText) findViewById(R.id.modify_edit);
        // The filter also truncates the prefilled text, so the cursor index below is capped at the
        // same maximum to stay within it.
        modifyEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.user_realname_length_max))});
        if (!TextUtils.isEmpty(BaseData.getInstance(this).realName)) {
            modifyEdit.setText(BaseData.getInstance(this).realName);
            int experix= BaseData.getInstance(this).realName.length();
            if(experix > getResources().getInteger(R.integer.user_realname_length_max)){
                experix = getResources().getInteger(R.integer.user_realname_length_max);
            }
            modifyEdit.setSelection(experix);
        }
    }

    private void updaterealname(final String realName) {
        // Only exactly one character is refused; an empty trimmed text passes this check.
        if(realName.length() == 1){
            showMessage("您设置的真实姓名过短！");
            return;
        }
        try {
            JSONObject dataJSONObject = new JSONObject();
            dataJSONObject.put("uid", BaseData.getInstance(this).uid);
            dataJSONObject.put("val", realName);
            // edit_type 0 marks the real name on the command pair that ModifyNickNameActivity uses
            // with edit_type 1.
            dataJSONObject.put("edit_type", 0);
            showLoad();
            new TcpClient(this, 3, 37, dataJSONObject.toString(), realName, tcpListener).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    onTcpListener tcpListener = new onTcpListener() {
        @Override
        public void onResult(Context pContext, TcpResult result) {
                // Only the reply for the same command pair is handled; there, reply code 0 means
                // success and any other code shows the failure message.
                if (result.getMaincommond() == 3 && result.getSubcommond() == 37) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        if (Integer.valueOf(result.getContent()) == 0) {
                            showMessage("保存成功");
                            // The stored real name comes from the result's extend value, and
                            // SaveData persists it before the screen closes.
                            BaseData.getInstance(ModifyRealNameActivity.this).realName = result.getExtend().toString();
                            BaseData.getInstance(ModifyRealNameActivity.this).SaveData();
                            finish();
                        } else {
                            showMessage("保存失败");
                        }
                    } else {
                        // On an unsuccessful result the content itself is shown as the error text.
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
        setTitleMiddle("真实姓名");
        setDefaultBack();
        setTitleRight("保存");
    }

    @Override
    public void onClickRight() {
        String content = modifyEdit.getText().toString().trim();
        // Empty input is not rejected here. It finishes at once when the stored real name is also
        // empty; otherwise it reaches updaterealname.
        if(content.equals(BaseData.getInstance(this).realName)){
            showMessage("保存成功");
            finish();
            return;
        }
        updaterealname(content);
    }
}
