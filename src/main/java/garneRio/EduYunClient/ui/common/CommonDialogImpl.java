package garneRio.EduYunClient.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import garneRio.EduYunClient.support.dialog.CommonDialog;

/**
 * CommonDialog with the login screens' extra: the weak-password notice, whose confirm button
 * opens the forgotten-password screen.
 */
public class CommonDialogImpl extends CommonDialog {
    static final String PASSWORD_ACTIVITY = "garneRio.EduYunClient.ui.password.PasswordActivity";

    protected CommonDialogImpl(Context context) {
        super(context);
    }

    public static CommonDialogImpl Build(Context context) {
        return new CommonDialogImpl(context);
    }

    @Override
    public CommonDialogImpl setTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public CommonDialogImpl setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    /**
     * "取消" closes it; "忘记密码" opens the password screen as the login screen's forget button does.
     */
    public Dialog showLoginDialog() {
        return show("取消", null, "忘记密码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName(mContext, PASSWORD_ACTIVITY);
                intent.putExtra("isLogonUI", true);
                mContext.startActivity(intent);
            }
        });
    }
}
