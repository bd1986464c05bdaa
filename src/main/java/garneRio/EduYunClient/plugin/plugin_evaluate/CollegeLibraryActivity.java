/*
 * Lists colleges filtered by area, type, level and attribute, with paged loading. onCreate copies
 * identity fields into schoolLibRequest and wires views in initView. It then calls getData, which
 * fetches a SchoolLibFilterEntity, writes its default ids into the request and calls getList for
 * the first page. getList always sends the shared request. Pull-refresh and filter picks set
 * last_order_id to 0 and replace the rows, while load-more sets it from the last row's order_id
 * and appends. Each filter label opens a FloatPopWindow of the entity's names, and the picked name
 * is matched back to its id in the request.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.CollegeListAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolLibFilterEntity;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolListResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.SchoolLibRequest;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.SDEnum;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

public class CollegeLibraryActivity extends BaseTitleActivity {
    private TextView area_rb,type_rb,level_rb,attribute_rb;
    private XRefreshView refreshView;
    private RecyclerView college_list;
    private TextView college_nodata;
    private CollegeListAdapter mAdapter;
    /**
     * Same list instance handed to CollegeListAdapter, so getList changes it in place and then
     * notifies the adapter.
     */
    private List<SchoolListResult.SchoolLib> list = new ArrayList<>();
    /**
     * One request mutated by filters and paging; each getList sends whatever ids and last_order_id
     * it holds at that moment.
     */
    private SchoolLibRequest schoolLibRequest = new SchoolLibRequest();
    /**
     * Null until getData succeeds; until then showPop offers empty choice lists.
     */
    private SchoolLibFilterEntity entity;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("院校库");
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_college_library);
        BaseData baseData = BaseData.getInstance(this);
        schoolLibRequest.class_id =baseData.getIdentity().class_id;
        schoolLibRequest.school_id =baseData.getIdentity().school_id;
        schoolLibRequest.user_type =baseData.getIdentity().user_type;
        schoolLibRequest.uid =baseData.uid;
        initView();
        // getData requests the first page once the default filter ids are in the request.
        getData();
    }

    /**
     * downPull false replaces the list, as on first load, a filter change or pull-refresh. downPull
     * true appends, as on load-more. Both indicators are stopped first so they do not
     * stay spinning when the offline check returns early.
     */
    private void getList(final boolean downPull){
        refreshView.stopLoadMore();
        refreshView.stopRefresh();
        if (!Utility.isNetworkAvailable(this)){
            showMessage("网络异常");
            return;
        }
        SchoolListResult.getCollegeListData(this, schoolLibRequest, new OnResultListener<SchoolListResult>() {
            @Override
            public void onResult(SchoolListResult data, String info) {
                if (data!=null){
                    // An empty page on a replace shows the no-data text; an empty page on an
                    // append keeps the rows already shown.
                    if (ListUtil.isEmpty(data.list)&&!downPull){
                        refreshView.setVisibility(View.GONE);
                        college_nodata.setVisibility(View.VISIBLE);
                    }else {
                        refreshView.setVisibility(View.VISIBLE);
                        college_nodata.setVisibility(View.GONE);
                        if (!downPull){
                            // The old rows are cleared only for a replace, and only once the new
                            // page has arrived, so a failed request keeps them.
                            if (!ListUtil.isEmpty(list)){list.clear();}
                        }
                        list.addAll(data.list);
                    }
                }else {
                    showMessage(info);
                }
                // Called on every outcome, including failure, so the adapter always re-reads list.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initView(){
        college_nodata = (TextView) findViewById(R.id.college_nodata);
        college_list = (RecyclerView) findViewById(R.id.edu_school_recy);
        area_rb = (TextView) findViewById(R.id.area_rb);
        type_rb = (TextView) findViewById(R.id.type_rb);
        level_rb = (TextView) findViewById(R.id.education_rb);
        attribute_rb = (TextView) findViewById(R.id.nature_rb);
        refreshView = (XRefreshView) findViewById(R.id.edu_rf);
        area_rb.setOnClickListener(mUnDoubleClickListener);
        type_rb.setOnClickListener(mUnDoubleClickListener);
        level_rb.setOnClickListener(mUnDoubleClickListener);
        attribute_rb.setOnClickListener(mUnDoubleClickListener);
        // Both pull-to-refresh and pull-to-load-more are switched on, feeding onRefresh and
        // onLoadMore below.
        refreshView.setPullLoadEnable(true);
        refreshView.setPullRefreshEnable(true);
        // Header and footer views come from the host interface, not from this screen's layout.
        refreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        refreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        refreshView.setNestedScrollView(college_list);
        college_list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds list itself, not a copy, so notifyDataSetChanged is enough after
        // changes.
        mAdapter = new CollegeListAdapter(this,list);
        college_list.setAdapter(mAdapter);
        refreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // Restarts paging from the first page and replaces the rows.
                schoolLibRequest.last_order_id = 0;
                getList(false);
            }

            @Override
            public void onLoadMore() {
                // next page starts after the last loaded item
                if (!list.isEmpty()) {
                    schoolLibRequest.last_order_id = list.get(list.size()-1).order_id;
                }
                // With an empty list, last_order_id keeps its value, which is 0 after a refresh or
                // filter change, so load-more then fetches the first page and appends it.
                getList(true);
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }
        });
    }

    private void getData(){
        // Offline here skips both the filter request and the first list request; a later
        // pull-refresh still reaches getList.
        if (!Utility.isNetworkAvailable(this)){
            showMessage("网络异常");
            return;
        }
        SchoolLibFilterEntity.getSchoolList(this, schoolLibRequest, new OnResultListener<SchoolLibFilterEntity>() {
            @Override
            public void onResult(SchoolLibFilterEntity result, String info) {
                if (result!=null){
                    // The server's default filter ids become the starting filters for the first
                    // list request.
                    schoolLibRequest.type_id = result.type_id;
                    schoolLibRequest.area_id = result.area_id;
                    schoolLibRequest.attribute_id = result.attribute_id;
                    schoolLibRequest.level_id = result.level_id;
                    // Kept so showPop can build name lists and map a picked name back to its id.
                    entity = result;
                }else {
                    showMessage(info);
                }
                // Runs even when the filter request fails, using whatever ids the request already
                // holds.
                getList(false);
            }
        });
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Maps each filter label's view id to a showPop index; clicks on any other id do nothing.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.area_rb:
                        showPop(0);
                        break;
                    case R.id.type_rb:
                        showPop(1);
                        break;
                    case R.id.education_rb:
                        showPop(2);
                        break;
                    case R.id.nature_rb:
                        showPop(3);
                        break;
                }
            }
        };
    }

    /**
     * Index 0 is area, 1 type, 2 level and 3 attribute; all four name lists are built on every
     * call, though only one is shown.
     */
    private void showPop(int index){
        List<String> areastr = new ArrayList<>();
        List<String> typestr = new ArrayList<>();
        List<String> levelstr = new ArrayList<>();
        List<String> attributestr = new ArrayList<>();
        if (entity!=null){
            for (SDEnum sdEnum:entity.area){
                areastr.add(sdEnum.name);
            }
            for (SDEnum sdEnum:entity.type){
                typestr.add(sdEnum.name);
            }
            for (SDEnum sdEnum:entity.level){
                levelstr.add(sdEnum.name);
            }
            for (SDEnum sdEnum:entity.attribute){
                attributestr.add(sdEnum.name);
            }
        }
        switch (index){
            case 0:
                // The label's current text is passed as the selected entry, and the popup drops
                // down under the title bar.
                final FloatPopWindow floatPopWindow = new FloatPopWindow(this,areastr,(String) area_rb.getText(),"选择地区");
                floatPopWindow.setCallBackStr(new CallBackStr() {
                    @Override
                    public void callBack(String obj) {
                        // Finds the picked name's id by exact match; with duplicate names the
                        // first match wins. If no name matches, the filter and list stay as they
                        // were, but the label still shows the picked text.
                        for (SDEnum sdEnum:entity.area){
                            if (sdEnum.name.equals(obj)){
                                schoolLibRequest.area_id =(int) sdEnum.id;
                                // Paging restarts so the new filter begins at the first page and
                                // replaces the rows.
                                schoolLibRequest.last_order_id = 0;
                                getList(false);
                                break;
                            }
                        }
                        // The label shows the chosen name and gets the highlight color and down
                        // arrow, marking the filter as set.
                        area_rb.setText(obj);
                        area_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                        area_rb.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.choice_down),null);
                        floatPopWindow.dismiss();
                    }
                });
                floatPopWindow.showAsDropDown(getTitleBar());
                break;
            case 1:
                final FloatPopWindow floatPopWindow1 = new FloatPopWindow(this,typestr,(String) type_rb.getText(),"选择类型");
                floatPopWindow1.setCallBackStr(new CallBackStr() {
                    @Override
                    public void callBack(String obj) {
                        // Same name-to-id lookup as the area case, writing type_id and restarting
                        // paging.
                        for (SDEnum sdEnum:entity.type){
                            if (sdEnum.name.equals(obj)){
                                schoolLibRequest.type_id =(int) sdEnum.id;
                                schoolLibRequest.last_order_id = 0;
                                getList(false);
                                break;
                            }
                        }
                        type_rb.setText(obj);
                        type_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                        type_rb.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.choice_down),null);
                        floatPopWindow1.dismiss();
                    }
                });
                floatPopWindow1.showAsDropDown(getTitleBar());
                break;
            case 2:
                final FloatPopWindow floatPopWindow2 = new FloatPopWindow(this,levelstr,(String) level_rb.getText(),"选择学历层次");
                floatPopWindow2.setCallBackStr(new CallBackStr() {
                    @Override
                    public void callBack(String obj) {
                        // Same lookup over entity.level, writing level_id.
                        for (SDEnum sdEnum:entity.level){
                            if (sdEnum.name.equals(obj)){
                                schoolLibRequest.level_id =(int) sdEnum.id;
                                schoolLibRequest.last_order_id = 0;
                                getList(false);
                                break;
                            }
                        }
                        level_rb.setText(obj);
                        level_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                        level_rb.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.choice_down),null);
                        floatPopWindow2.dismiss();
                    }
                });
                floatPopWindow2.showAsDropDown(getTitleBar());
                break;
            case 3:
                final FloatPopWindow floatPopWindow3 = new FloatPopWindow(this,attributestr,(String) attribute_rb.getText(),"选择校院性质");
                floatPopWindow3.setCallBackStr(new CallBackStr() {
                    @Override
                    public void callBack(String obj) {
                        // Same lookup over entity.attribute, writing attribute_id.
                        for (SDEnum sdEnum:entity.attribute){
                            if (sdEnum.name.equals(obj)){
                                schoolLibRequest.attribute_id =(int) sdEnum.id;
                                schoolLibRequest.last_order_id = 0;
                                getList(false);
                                break;
                            }
                        }
                        attribute_rb.setText(obj);
                        attribute_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                        attribute_rb.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.choice_down),null);
                        floatPopWindow3.dismiss();
                    }
                });
                floatPopWindow3.showAsDropDown(getTitleBar());
                break;
        }
    }
}
