/*
 * Shows a class or group card: the name, the address and the certified state, all from intent
 * extras. Tapping the name row opens the rename screen. A static reference to the live instance
 * lets setUpdateName push a new name back. onCreate sets that reference after the views exist, and
 * onDestroy clears it only while it still points at this activity. showName combines the checked
 * name and the plain name.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * The card editor of ClassSettingNoticeActivity: the name (a certified class keeps its checked
 * name, the owner sets the remark through ClassSettingNoticeEditNameActivity) and the address.
 */
public class ClassSettingNoticeEditActivity extends BaseTitleActivity {
    /**
     * Holds only the most recently created instance; null when no such screen is alive.
     */
    private static ClassSettingNoticeEditActivity instance;
    private int classID, pageIdentify;
    private String className, classCheckName;
    private TextView nameText;

    /** The rename screen reports the new name here. */
    public static void setUpdateName(String name) {
        // With no live screen the new name is dropped.
        if (instance == null) return;
        instance.className = name;
        instance.showName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_setting_notice_edit);
        Intent in = getIntent();
        classID = in.getIntExtra("classID", 0);
        className = in.getStringExtra("className");
        classCheckName = in.getStringExtra("classCheckName");
        pageIdentify = in.getIntExtra("pageIdentify", 1);
        String addr = in.getStringExtra("classAddr");
        boolean validated = in.getBooleanExtra("is_validated", false);
        nameText = (TextView) findViewById(R.id.class_notice_edit_name);
        ((TextView) findViewById(R.id.class_notice_edit_addr)).setText(TextUtils.isEmpty(addr) ? "未设置" : addr);
        ((TextView) findViewById(R.id.class_notice_edit_validated)).setText(validated ? "已认证" : "未认证");
        findViewById(R.id.class_notice_edit_name_layout).setOnClickListener(mUnDoubleClickListener);
        showName();
        // Set last so that setUpdateName cannot reach nameText before it has been looked up.
        instance = this;
    }

    @Override
    public void onDestroy() {
        // A newer instance may already have replaced the reference; clearing only our own keeps
        // that one reachable.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    private void showName() {
        // With both names set the text reads checked(plain), for example "Class A(Room 3)";
        // otherwise the checked name wins if present, else className is shown.
        if (!TextUtils.isEmpty(classCheckName) && !TextUtils.isEmpty(className))
            nameText.setText(classCheckName + "(" + className + ")");
        else nameText.setText(TextUtils.isEmpty(classCheckName) ? className : classCheckName);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(pageIdentify == 2 ? "群组资料" : "班级资料");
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
                if (v.getId() == R.id.class_notice_edit_name_layout) {
                    Intent intent = new Intent(ClassSettingNoticeEditActivity.this, ClassSettingNoticeEditNameActivity.class);
                    intent.putExtra("classID", classID);
                    // A null name goes to the rename screen as an empty string.
                    intent.putExtra("className", className == null ? "" : className);
                    startActivity(intent);
                }
            }
        };
    }
}
