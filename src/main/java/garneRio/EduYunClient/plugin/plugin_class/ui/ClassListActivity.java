/*
 * Shows the user's classes from DBCache.classUserArray in two lists: those whose creator is the
 * current uid, and all others. onCreate registers a cache-change listener, fills both lists from
 * whatever is already cached, then asks groupImpl to request the classes. When the class list
 * changes, the listener rebuilds both lists. goIconPanel opens the class settings screen and
 * goClickPanel opens the class detail screen, each for a given class id. The listener is removed
 * again in onDestroy.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_class.adapter.ClassListAdapter;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSettingIntentData;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 我的班级：我创建的与我加入的班级两个列表，点击进入班级成员，点头像进入班级资料
 */
public class ClassListActivity extends BaseTitleActivity {
    private ClassListAdapter createdAdapter, joinedAdapter;

    /**
     * Only DATA_CHANGE_CLASS_LIST triggers a rebuild; other change types and the classId and uid
     * arguments are ignored.
     */
    private final DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int type, int classId, long uid) {
            if (type == DBCacheChange.DATA_CHANGE_CLASS_LIST)
                parseData();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_list);
        createdAdapter = new ClassListAdapter(this);
        joinedAdapter = new ClassListAdapter(this);
        ((ListView) findViewById(R.id.class_list_created)).setAdapter(createdAdapter);
        ((ListView) findViewById(R.id.class_list_joined)).setAdapter(joinedAdapter);
        // Registered before the class request is sent, so a class-list change that the request
        // reports is not missed.
        DBCacheChange.addDBCacheChangeListener(listener);
        parseData();
        groupImpl.requestClasses(this, null);
    }

    @Override
    public void onDestroy() {
        // Removed here so the change notifier stops calling parseData on this activity's views
        // after it is destroyed.
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    private void parseData() {
        List<ClassData> created = new ArrayList<>(), joined = new ArrayList<>();
        long uid = BaseData.getInstance(this).uid;
        // The null check sits in the loop condition, so a null cache yields two empty lists and
        // the empty view.
        for (int i = 0; DBCache.classUserArray != null && i < DBCache.classUserArray.size(); i++) {
            ClassData data = DBCache.classUserArray.valueAt(i);
            BaseClass base = data == null ? null : data.getBaseClass();
            if (base == null)
                continue;
            (base.creator == uid ? created : joined).add(data);
        }
        // The created list is passed true and the joined list false.
        createdAdapter.setInfoList(created, true);
        joinedAdapter.setInfoList(joined, false);
        // Each section title hides when its list is empty, and the empty view shows only when both
        // lists are empty.
        findViewById(R.id.class_list_created_title).setVisibility(created.isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.class_list_joined_title).setVisibility(joined.isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.class_list_empty).setVisibility(created.isEmpty() && joined.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void goSetting(int classId) {
        ActivityClassSettingIntentData data = new ActivityClassSettingIntentData();
        data.classID = classId;
        // The identity is looked up from the cache at click time and travels to the settings
        // screen inside the IntentData object.
        data.identityType = DBCacheImpl.getClassIdentity(classId);
        startActivity(new Intent(this, ClassSettingActivity.class).putExtra("IntentData", data));
    }

    public void goIconPanel(int classId) {
        goSetting(classId);
    }

    public void goClickPanel(int classId) {
        // Unlike goSetting, this passes the bare int class id as the IntentData extra.
        startActivity(new Intent(this, ClassDetailActivity.class).putExtra("IntentData", classId));
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // No view on this screen is given mUnDoubleClickListener, so no listener is supplied.
        return null;
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.class_list));
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        finish();
    }
}
