/*
 * Builds a phone field and a send button in code. A tap trims the typed number and, when it is not
 * empty, passes it with a fixed invitation text to TelUtils.startSendto.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.TelUtils;

//邀请家人: an invitation SMS to the number typed
public class InviteActivity extends BaseTitleActivity {
    private EditText phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        phone = new EditText(this);
        phone.setHint("家人的手机号");
        // The phone input type brings up a phone keypad.
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(phone);
        Button invite = new Button(this);
        invite.setText("发送邀请");
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = phone.getText().toString().trim();
                // Blank input, including spaces only after the trim, shows a prompt and sends
                // nothing.
                if (TextUtils.isEmpty(tel)) {
                    showMessage("请输入手机号");
                    return;
                }
                // The number is passed as typed, without any format check.
                TelUtils.startSendto(InviteActivity.this, tel, "邀请你加入我的家庭圈，下载应用后用本手机号登录即可。");
            }
        });
        layout.addView(invite);
        setContentView(layout);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("邀请家人");
    }
}
