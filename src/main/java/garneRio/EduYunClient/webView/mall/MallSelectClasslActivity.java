/*
 * Lets the user choose among the classes they created and returns the chosen ones to the caller.
 * onCreate reads the incoming payload, builds the views, registers a cache-change listener and
 * fills classList from DBCache. Pulling to refresh requests the classes again, and the listener
 * stops the spinner and rebuilds the list when a type-2 change arrives. Rows and the select-all
 * panel toggle bChosed on the shared entities. Confirm packs the chosen entries into a new payload
 * under RESULT_OK, or shows a prompt when none are chosen.
 */
package garneRio.EduYunClient.webView.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.NoScrollListView;
import garneRio.EduYunClient.webView.IntentData.ActivityMallSelectClassIntentData;
import garneRio.EduYunClient.webView.mall.Adapter.MallSelectClassAdapter;
import garneRio.EduYunClient.webView.mall.Entity.MallClassEntity;

public class MallSelectClasslActivity extends BaseTitleActivity implements View.OnClickListener {

    // 全部班级
    public List<MallClassEntity> classList=new ArrayList<>();
    XRefreshView selectClassSwipeRefreshLayout;

    ScrollView listLayout;

    /**
     * Holds the caller's preselection; it must be read before parseData, which calls isSelected on
     * it.
     */
    private ActivityMallSelectClassIntentData intentData;

    private LinearLayout noclass;
    private TextView addClass;

    public static void go(Activity activity, EduYunIntentData intentData) {
        Intent intent = new Intent(activity, MallSelectClasslActivity.class);
        intent.putExtra("IntentData", intentData);
        // Request code 65288 identifies this screen's result to the calling activity.
        activity.startActivityForResult(intent, 65288);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_mall_select_class);
        init();
        // Paired with the removal in onDestroy, so the activity is not held by DBCacheChange after
        // it is gone.
        DBCacheChange.addDBCacheChangeListener(listener);
        parseData();
    }

    @Override
    public void onDestroy() {
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    private void parseData() {
        // If the cache array is null, classList and the view visibility are left unchanged.
        if (DBCache.classUserArray != null) {
            classList.clear();
            long uid = BaseData.getInstance(this).uid;
            ClassData classData;
            MallClassEntity entity;
            for (int i = 0; i < DBCache.classUserArray.size(); i++) {
                classData = DBCache.classUserArray.valueAt(i);
                // Keeps only classes whose creator is the logged-in uid; null cache entries are
                // skipped.
                if (classData != null && uid==classData.getBaseClass().creator) {
                    entity=new MallClassEntity();
                    entity.classID=classData.class_id;
                    entity.className=classData.getClassName();
                    // Restores the caller's earlier choices so reopening the screen shows them
                    // checked.
                    entity.bChosed=intentData.isSelected(entity.classID);
                    classList.add(entity);
                }
            }
            refresh();
        }
    }

    protected void getIntentData() {
        Intent intent = getIntent();
        intentData = (ActivityMallSelectClassIntentData) intent.getSerializableExtra("IntentData");
    }

    /**
     * Mirrors the select-all checkbox. A panel tap toggles it, and checkAllSelected recomputes it
     * from the rows.
     */
    private boolean bAllChecked=false;
    private NoScrollListView listView;
    private MallSelectClassAdapter adapter;
    private LinearLayout classListhint;
    private RelativeLayout allSelected;
    private CheckBox allSelectSign;

    private void init() {
        listView = (NoScrollListView) findViewById(R.id.mall_select_class_listview);
        adapter = new MallSelectClassAdapter(this);
        // The adapter shares this same list object, so parseData's clear and add calls show up
        // after notifyDataSetChanged.
        adapter.setInfoList(classList);
        listView.setAdapter(adapter);
        classListhint=(LinearLayout)findViewById(R.id.mall_select_class_hint);
        allSelected=(RelativeLayout)findViewById(R.id.mall_select_class_all_panel);
        allSelected.setOnClickListener(this);
        noclass=(LinearLayout)findViewById(R.id.mall_no_class);
        addClass=(TextView)findViewById(R.id.mall_add_class);
        addClass.setOnClickListener(this);
        listLayout=(ScrollView)findViewById(R.id.mall_listlayout);
        allSelectSign=(CheckBox)findViewById(R.id.mall_select_class_all_button);
        selectClassSwipeRefreshLayout=(XRefreshView)findViewById(R.id.mall_select_class_view);
        selectClassSwipeRefreshLayout.setNestedScrollView(R.id.mall_listlayout);
        selectClassSwipeRefreshLayout.setPullRefreshEnable(true);
        selectClassSwipeRefreshLayout.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        selectClassSwipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener(){
            @Override
            public void onRefresh() {
                // Both callbacks are empty. The spinner is stopped by the cache listener when a
                // type-2 change arrives, not here.
                groupImpl.requestClasses(MallSelectClasslActivity.this, new onRequestListener() {
                    @Override
                    public void onResult(boolean success, String message) {
                    }
                });
                groupImpl.requestClasses(MallSelectClasslActivity.this, new onRequestListener() {
                    @Override
                    public void onResult(boolean success, String message) {
                    }
                });
            }
        });
        confirm=(TextView)findViewById(R.id.mall_select_class_comfirm);
        confirm.setOnClickListener(this);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return null;
    }

    private TextView confirm;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mall_select_class_all_panel:
                // With no classes, the panel tap is ignored and the flag is not flipped.
                if(classList==null||classList.size()==0)
                    break;
                bAllChecked=!bAllChecked;
                setAllCheck();
                break;
            case R.id.mall_add_class:
                // Closes the screen without setResult, so the caller gets the default canceled
                // result.
                finish();
                break;
            case R.id.mall_select_class_comfirm:
                List<MallClassEntity> tempList=new ArrayList<>();
                for(int i=0;i<classList.size();i++)
                {
                    if(classList.get(i).bChosed)
                        tempList.add(classList.get(i));
                }
                if(tempList.isEmpty())
                {
                    showMessage("请选择欲购买服务的班级");
                    break;
                }
                else
                {
                    Intent intent = new Intent();
                    // A fresh payload, so hasSelected holds only the entries checked now and not
                    // the incoming preselection.
                    ActivityMallSelectClassIntentData intentData=new ActivityMallSelectClassIntentData();
                    intentData.hasSelected=tempList;
                    intent.putExtra("IntentData", intentData);
                    setResult(RESULT_OK, intent);//正确
                    finish();
                }

            break;
        }
    }

    /**
     * Pushes the flag to the checkbox and to every row, then redraws the list.
     */
    public void setAllCheck() {
        allSelectSign.setChecked(bAllChecked);
        for(int i=0;classList!=null&&i<classList.size();i++)
            classList.get(i).bChosed=bAllChecked;
        adapter.notifyDataSetChanged();
    }
    /**
     * Example: with 3 classes and 2 chosen, the loop hits an unchosen row and sets false. With all
     * 3 chosen it stays true, and an empty list gives false.
     */
    public void checkAllSelected() {
        if(classList==null||classList.size()==0)
        {
            bAllChecked=false;
        }
        else
        {
            bAllChecked=true;
            for(int i=0;i<classList.size();i++)
            {
                if(!classList.get(i).bChosed)
                {
                    bAllChecked=false;
                    break;
                }
            }
        }
        allSelectSign.setChecked(bAllChecked);
    }
    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.mall_select_class));
        setDefaultBack();
    }

    /**
     * Switches between the list with its hint and the no-class panel. It recomputes the select-all
     * state only when classes exist.
     */
    private void refresh() {
        adapter.notifyDataSetChanged();
        if (classList == null || classList.size()==0) {
            listLayout.setVisibility(View.GONE);
            classListhint.setVisibility(View.GONE);
            noclass.setVisibility(View.VISIBLE);
        } else {
            listLayout.setVisibility(View.VISIBLE);
            classListhint.setVisibility(View.VISIBLE);
            noclass.setVisibility(View.GONE);
            checkAllSelected();
        }
    }

    DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int type, int status, long timestamp) {
            // Only change type 2 ends the pull-to-refresh and rebuilds the list; other types are
            // ignored.
            if (type == 2) {
                selectClassSwipeRefreshLayout.stopRefresh();
                parseData();
            }
        }
    };
}
