/*
 * Shows the profile of the class named by the ActivityClassSettingIntentData extra. The name and
 * school come from the user's cached ClassData, and the creator and member count from the cached
 * BaseClass. parseData runs at creation and again whenever the cache reports a class-list change.
 * The static needUpdate flag, set by other screens through setNeedUpdate, makes onResume request
 * the classes again, and the answer comes back through that same listener. The school, closeness
 * and member panels open further screens, chosen from the school state and identityType.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_class.ui.classmember.ClassMemberCreateActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassEnterSchoolIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSettingIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSettingSchoolInfoActivityIntentData;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 班级资料：名称、班级号、创建者、人数、加入的学校（查看/解绑，或由创建者申请加入学校）、家长亲密度排行、创建者的班级成员管理
 */
public class ClassSettingActivity extends BaseTitleActivity {
    /**
     * Static so that another screen can set it while this one is in the background; it is shared
     * by all instances and cleared by the first resume that sees it.
     */
    private static boolean needUpdate = false;
    private ActivityClassSettingIntentData intentData;
    private TextView name, id, creator, count, school;

    /** 其他页面改了班级资料后置为true，本页回到前台时重新拉取班级列表 */
    public static void setNeedUpdate(boolean update) {
        needUpdate = update;
    }

    private final DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int type, int classId, long uid) {
            if (type == DBCacheChange.DATA_CHANGE_CLASS_LIST)
                parseData();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; the extra must be present, since intentData is dereferenced
        // below without a null check.
        intentData = (ActivityClassSettingIntentData) getIntent().getSerializableExtra("IntentData");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_setting);
        name = (TextView) findViewById(R.id.class_setting_name);
        id = (TextView) findViewById(R.id.class_setting_id);
        creator = (TextView) findViewById(R.id.class_setting_creator);
        count = (TextView) findViewById(R.id.class_setting_member_count);
        school = (TextView) findViewById(R.id.class_setting_school_name);
        findViewById(R.id.class_setting_school_panel).setOnClickListener(mUnDoubleClickListener);
        View closeness = findViewById(R.id.class_setting_closeness_panel);
        closeness.setOnClickListener(mUnDoubleClickListener);
        // The closeness panel hides only for identityType 3, and the member panel shows only for
        // identityType 0.
        closeness.setVisibility(intentData.identityType == 3 ? View.GONE : View.VISIBLE);
        View members = findViewById(R.id.class_setting_member_panel);
        members.setOnClickListener(mUnDoubleClickListener);
        members.setVisibility(intentData.identityType == 0 ? View.VISIBLE : View.GONE);
        DBCacheChange.addDBCacheChangeListener(listener);
        parseData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needUpdate) {
            // Cleared before the request, so later resumes do not request again unless another
            // screen sets the flag once more.
            needUpdate = false;
            groupImpl.requestClasses(this, null);
        }
    }

    @Override
    public void onDestroy() {
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    private void parseData() {
        // Either lookup can return null; the name then falls back to the numeric id and the
        // creator and count to empty text, so class 1005 missing from the cache shows "1005" and
        // "No.1005".
        ClassData data = DBCacheImpl.getClassUserData(intentData.classID);
        BaseClass base = DBCacheImpl.getBaseClass(intentData.classID);
        name.setText(data == null ? String.valueOf(intentData.classID) : data.getClassName());
        id.setText("No." + intentData.classID);
        creator.setText(base == null ? "" : base.creator_name);
        count.setText(base == null ? "" : base.chatroom_user_count + "人");
        // A school_id of 0, or no cached data at all, shows the no-school string instead of a
        // school name.
        if (data != null && data.school_id != 0)
            school.setText(data.school_name);
        else
            school.setText(R.string.class_setting_no_school);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_setting_school_panel:
                        // Looked up again at click time rather than reusing parseData's result, so
                        // the choice follows the current cache.
                        ClassData data = DBCacheImpl.getClassUserData(intentData.classID);
                        // Three cases: a class with a school opens the school info screen with the
                        // identity; without a school, identityType 0 opens the enter-school
                        // screen; anyone else only gets a message.
                        if (data != null && data.school_id != 0) {
                            ActivityClassSettingSchoolInfoActivityIntentData info = new ActivityClassSettingSchoolInfoActivityIntentData();
                            info.classID = intentData.classID;
                            info.schoolID = data.school_id;
                            info.identityType = intentData.identityType;
                            startActivity(new Intent(ClassSettingActivity.this, ClassSettingSchoolInfoActivity.class).putExtra("IntentData", info));
                        } else if (intentData.identityType == 0) {
                            ActivityClassEnterSchoolIntentData enter = new ActivityClassEnterSchoolIntentData();
                            enter.classID = intentData.classID;
                            startActivity(new Intent(ClassSettingActivity.this, ClassEnterSchoolActivity.class).putExtra("IntentData", enter));
                        } else {
                            showMessage("班级还未加入学校");
                        }
                        break;
                    case R.id.class_setting_closeness_panel:
                        Intent intent = new Intent(ClassSettingActivity.this, ClassDetailClosenessActivity.class);
                        intent.putExtra("classID", intentData.classID);
                        // The current user's uid goes along, and the closeness label string is
                        // sent under the "teacher" key.
                        intent.putExtra("uid", BaseData.getInstance(ClassSettingActivity.this).uid);
                        intent.putExtra("teacher", getString(R.string.class_setting_closeness));
                        startActivity(intent);
                        break;
                    case R.id.class_setting_member_panel:
                        startActivity(new Intent(ClassSettingActivity.this, ClassMemberCreateActivity.class)
                                .putExtra("classID", intentData.classID).putExtra("identityType", intentData.identityType));
                        break;
                }
            }
        };
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.class_setting));
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        finish();
    }
}
