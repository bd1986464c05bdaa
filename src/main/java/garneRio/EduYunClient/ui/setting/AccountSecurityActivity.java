/*
 * A smaller account-security screen with two rows: one opens the phone-change screen, the other
 * opens the password screen for the current uid. Both rows share one UnDoubleClickListenerEx that
 * dispatches on view id, and the left title action just finishes the activity.
 */
package garneRio.EduYunClient.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.password.PasswordActivity;
import garneRio.EduYunClient.ui.user.ResetphoneActivity;

public class AccountSecurityActivity extends BaseTitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
        init();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("帐号安全");
        setDefaultBack();
    }

    private void init(){
        findViewById(R.id.modify_tel).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.modify_pwd).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void onClickLeft() {
        // Closes this screen directly when the left title action is used.
        finish();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.modify_tel:
                        //修改关联手机
                        startActivity(new Intent(AccountSecurityActivity.this,ResetphoneActivity.class));
                        break;
                    case R.id.modify_pwd:
                        //修改账号密码
                        Intent intent = new Intent(AccountSecurityActivity.this, PasswordActivity.class);
                        intent.putExtra("uid", BaseData.getInstance(AccountSecurityActivity.this).uid);
                        startActivity(intent);
                        break;
                }
            }
        };
    }
}
