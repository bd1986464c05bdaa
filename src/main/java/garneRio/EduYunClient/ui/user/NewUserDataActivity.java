/*
 * Displays the signed-in user's id, nick name, real name and phone from BaseData, and opens the
 * editor for the tapped row. The values are reloaded in onResume, so changes saved in an editor
 * screen show when the user returns.
 */
package garneRio.EduYunClient.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/** The user's own profile: account id, nick name, real name and phone; each editable row opens its editor. */
public class NewUserDataActivity extends BaseTitleActivity {
    private TextView id, nick, realName, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_data);
        id = findViewById(R.id.user_data_id);
        nick = findViewById(R.id.user_data_nick);
        realName = findViewById(R.id.user_data_real_name);
        phone = findViewById(R.id.user_data_phone);
        // The three editable rows share one click listener, which routes by view id.
        for (int row : new int[]{R.id.user_data_nick_layout, R.id.user_data_real_name_layout, R.id.user_data_phone_layout})
            findViewById(row).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseData data = BaseData.getInstance(this);
        // valueOf is needed because setText with a bare int would be read as a string resource id.
        id.setText(String.valueOf(data.uid));
        nick.setText(data.nick_name);
        realName.setText(data.realName);
        phone.setText(data.tel);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("个人资料");
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                int id = v.getId();
                // Any id other than the nick and real-name rows opens ResetphoneActivity; only
                // three rows use this listener, so that branch is the phone row.
                Class<?> next = id == R.id.user_data_nick_layout ? ModifyNickNameActivity.class
                        : id == R.id.user_data_real_name_layout ? ModifyRealNameActivity.class : ResetphoneActivity.class;
                startActivity(new Intent(NewUserDataActivity.this, next));
            }
        };
    }
}
