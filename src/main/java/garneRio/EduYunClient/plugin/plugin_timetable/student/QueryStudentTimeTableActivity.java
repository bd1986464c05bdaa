/*
 * Shows a paged list of students' timetables, filtered by grade, class and student. onCreate
 * builds the views and list, then asks the server for filter options through getQueryCondition;
 * its response overwrites the enum_* fields and the three filter labels, and it loads the list
 * through getData only when all three filter names come back. Each pick in a filter pop-up starts
 * another filter request. Pull-to-refresh and load-more share last_order_id as a paging cursor: 0
 * means the first page. Tapping a row opens StudentTimeTableActivity for that student.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.student;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_timetable.SearchCourseActivity;
import garneRio.EduYunClient.plugin.plugin_timetable.StudentTimeTableActivity;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.QueryTimetableFilterResult;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.QueryTimetableResult;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.QueryTimetableResult.QueryItem;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.intentData.StudentTimeTableIntentData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

/**
 * 学生课表查询界面
 */
public class QueryStudentTimeTableActivity extends BaseTitleActivity{

    /**
     * Sent as the type value in both requests. No code in this class assigns it, because
     * showPopWindow's parameter of the same name shadows the field.
     */
    private int type = 0;
    /**
     * enum_one, enum_two and enum_three are replaced by the values in each filter response, so the
     * server's values take over from a local pick. enum_four is only read and sent.
     */
    private int enum_one = 0; //根据enum_id查询结果 条件id
    private int enum_two = 0;//根据enum_id查询结果 条件id
    private int enum_three = 0;//根据enum_id查询结果 条件id
    private int enum_four = 0;//根据enum_id查询结果 条件id
    /**
     * Sent as txt in list requests only; nothing here changes it from the empty string.
     */
    private String txt = "";//根据关键字搜索
    private int last_order_id = 0; //order_id初始传入0，上拉时取列表最后一项的order_id
    /**
     * Static and not final, so every instance reads the same value on each list request. It also
     * sets the last-page test in getData.
     */
    public static int PAGE_SIZE = 20; //每页条数默认20
    /**
     * Backs the adapter. A first page replaces it and load-more appends to it; its last element's
     * order_id becomes the next cursor.
     */
    private List<QueryItem> entityList = new ArrayList<>();

    private BaseData baseData;
    private IdentityBean identity;
    private TimetableAdapter mAdapter;
    private XRefreshView xfv_timetable;
    /**
     * Starts as an empty object rather than null, so opening a pop-up before the first filter
     * response builds empty option lists.
     */
    private QueryTimetableFilterResult resultEntity = new QueryTimetableFilterResult();
    private TextView grade_rb,class_rb,studentname_rb;
    /**
     * Holds the current pop-up so the selection callback can dismiss the same window it came from.
     */
    private FloatPopWindow floatPopWindow;
    /**
     * Set only when a student is picked in the pop-up. upDataQuery uses it to choose between the
     * "全部" label and the server's student name.
     */
    String student_name = "";

    /**
     * Title bar with a back button and a search icon on the right; onClickRight handles the icon.
     */
    @Override
    public void initTitle() {
        setTitleMiddle("学生课表");
        setDefaultBack();
        setTitleRightImage(R.drawable.search_icon);
    }

    /**
     * Opens SearchCourseActivity with no extras; no result comes back to this screen.
     */
    @Override
    public void onClickRight() {
        super.onClickRight();
        //搜索
        Intent intent = new Intent(QueryStudentTimeTableActivity.this,SearchCourseActivity.class);
        startActivity(intent);
    }

    /**
     * Order matters: initView finds xfv_timetable, which initRefreshView then configures. The
     * adapter must exist before getQueryCondition's callback can call getData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_timetable_list);
        initView();
        initRefreshView();
        getQueryCondition();
    }

    /**
     * Caches the account data whose uid, school_id, user_type and class_id go into every request.
     */
    private void initView() {
        baseData = BaseData.getInstance(this);
        identity = baseData.getIdentity();

        grade_rb =  findViewById(R.id.grade_rb);
        class_rb =  findViewById(R.id.class_rb);
        studentname_rb =  findViewById(R.id.studentname_rb);

        // All three filter labels share one listener, which tells them apart by view id in
        // getUnDoubleClickListener.
        grade_rb.setOnClickListener(mUnDoubleClickListener);
        class_rb.setOnClickListener(mUnDoubleClickListener);
        studentname_rb.setOnClickListener(mUnDoubleClickListener);

        xfv_timetable = (XRefreshView) findViewById(R.id.xfv_timetable);

    }

    /**
     * Builds the click handler for the three filter labels. Picking a higher level clears the
     * levels below it, so a new grade is not queried with a stale class or student.
     */
    public UnDoubleClickListenerEx getUnDoubleClickListener(){
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.grade_rb:
                        // Clearing happens before the pop-up opens, so the next filter request
                        // sends 0 for class and student even if the user dismisses without
                        // choosing.
                        enum_two = 0;
                        enum_three = 0;
                        showPopWindow(1);
                        break;

                    case R.id.class_rb:
                        // A class change only invalidates the student choice; the grade is kept.
                        enum_three = 0;
                        showPopWindow(2);
                        break;

                    case R.id.studentname_rb:
                        showPopWindow(3);
                        break;
                }
            }
        };
    }

    /**
     * Both pull-to-refresh and load-more call getData, and last_order_id decides whether the
     * result replaces or extends the list.
     */
    private void initRefreshView() {
        xfv_timetable.setPullRefreshEnable(true);
        xfv_timetable.setPullLoadEnable(true);
        xfv_timetable.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        xfv_timetable.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        xfv_timetable.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the cursor to 0 makes getData treat the response as a first page and
                // replace entityList.
                last_order_id = 0;
                getData();
            }

            @Override
            public void onLoadMore() {
                // Uses the last loaded item's order_id as the cursor. With an empty list the
                // cursor keeps its previous value, which is 0 after a refresh or a filter change.
                if(entityList.size() > 0){
                    last_order_id = entityList.get(entityList.size() - 1).order_id;
                }
                getData();
            }
        });
        //RecyclerView
        RecyclerView rv_content_page = (RecyclerView) findViewById(R.id.rv_content);
        rv_content_page.setHasFixedSize(true);
        // Gives XRefreshView the RecyclerView so it can tell when the list is scrolled to its top
        // or bottom.
        xfv_timetable.setNestedScrollView(rv_content_page);
        rv_content_page.setLayoutManager(new LinearLayoutManager(this));
        rv_content_page.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new TimetableAdapter();
        rv_content_page.setAdapter(mAdapter);
    }

    /**
     * Builds name lists from the last filter response and shows the pop-up for one level: 1 for
     * grade, 2 for class, 3 for student.
     */
    private void showPopWindow(int type) {
        // A filter change must restart paging, so a later load-more does not continue from a
        // cursor in the old result set.
        last_order_id = 0;
        List<String> list1 = new ArrayList<>();
        List<String> list2 = new ArrayList<>();
        List<String> list3 = new ArrayList<>();
        // Each level's list is filled only when the response holds options for it, so the pop-up
        // may open with no choices.
        if(resultEntity != null){
            if(!ListUtil.isEmpty(resultEntity.list_one)) {
                for (SDEnum sde : resultEntity.list_one) {
                    list1.add(sde.name);
                }
            }
            if(!ListUtil.isEmpty(resultEntity.list_two)) {
                for (SDEnum sde : resultEntity.list_two) {
                    list2.add(sde.name);
                }
            }
            if(!ListUtil.isEmpty(resultEntity.list_three)) {
                for (SDEnum sde : resultEntity.list_three) {
                    list3.add(sde.name);
                }
            }
        }

        if(type == 1){
            floatPopWindow = new FloatPopWindow(this,list1, (String) grade_rb.getText(),"选择年级");
            floatPopWindow.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String str) {
                    // Maps the picked name back to its id by comparing names, then refetches
                    // filters with the new grade. The pop-up shows names only, so this lookup
                    // relies on the option names.
                    for (SDEnum sde : resultEntity.list_one) {
                        if(sde.name.equals(str)){
                            enum_one = (int) sde.id;
                            grade_rb.setText(str);
                            getQueryCondition();
                        }
                    }
                    // Dismisses whether or not a name matched, so an unmatched pick changes
                    // nothing.
                    floatPopWindow.dismiss();
                }
            });
        }else if(type == 2){
            floatPopWindow = new FloatPopWindow(this,list2, (String) class_rb.getText(),"选择班级");
            floatPopWindow.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String str) {
                    for (SDEnum sde : resultEntity.list_two) {
                        if(sde.name.equals(str)){
                            enum_two = (int) sde.id;
                            class_rb.setText(str);
                            getQueryCondition();
                        }
                    }
                    floatPopWindow.dismiss();
                }
            });
        }else if(type == 3){
            floatPopWindow = new FloatPopWindow(this,list3, (String) studentname_rb.getText(),"选择学生");
            floatPopWindow.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String str) {
                    for (SDEnum sde : resultEntity.list_three) {
                        if(sde.name.equals(str)){
                            enum_three = (int) sde.id;
                            // Recording the name is what makes upDataQuery show the server's
                            // student name instead of "全部".
                            student_name = sde.name;
                            studentname_rb.setText(str);
                            getQueryCondition();
                        }
                    }
                    floatPopWindow.dismiss();
                }
            });
        }
        // Anchored below the title bar; all three filter types use the same anchor.
        floatPopWindow.showDownPopupWindow(getTitleBar());
    }

    /**
     * 查询条件
     */
    private void getQueryCondition() {
        // Sends the current filter ids and receives the options and selected values for each
        // level. When all three names come back, the response chains into getData.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        try {
            JSONObject entity = new JSONObject();
            entity.put("uid",baseData.uid);
            entity.put("school_id",identity.school_id);
            entity.put("user_type",identity.user_type);
            entity.put("class_id",identity.class_id);
            entity.put("type",type);
            entity.put("enum_one",enum_one);
            entity.put("enum_two",enum_two);
            entity.put("enum_three",enum_three);
            entity.put("enum_four",enum_four);

            QueryTimetableFilterResult.getQueryTimetableFilter(this, entity, new OnNetRequestListener<QueryTimetableFilterResult>() {
                @Override
                public void onRequest(QueryTimetableFilterResult result, String errmsg) {
                    if (result != null) {
                        // Adopts the server's selection: for example, a pick of grade id 3 with
                        // class 0 may come back with a concrete class id, which the list request
                        // then uses.
                        resultEntity = result;
                        enum_one = resultEntity.enum_one;
                        enum_two = resultEntity.enum_two;
                        enum_three = resultEntity.enum_three;
                        upDataQuery();
                        // The list loads only when grade, class and student all have names.
                        // Otherwise the filter bar and list are hidden and the empty view is
                        // shown.
                        if(!TextUtils.isEmpty(resultEntity.enum_one_name) && !TextUtils.isEmpty(resultEntity.enum_two_name)
                                && !TextUtils.isEmpty(resultEntity.enum_three_name)){
                            getData();
                        }else{
                            findViewById(R.id.pop_ll).setVisibility(View.GONE);
                            findViewById(R.id.xfv_timetable).setVisibility(View.GONE);
                            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                        }
                    } else {
                        // On a failed request only the filter bar is hidden, and the list view is
                        // left unchanged.
                        findViewById(R.id.pop_ll).setVisibility(View.GONE);
                        showMessage(errmsg);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the response's names to the labels: a named level turns orange with the down arrow,
     * and an empty name shows "全部" in dark grey.
     */
    private void upDataQuery() {
        if(!TextUtils.isEmpty(resultEntity.enum_one_name)){
            grade_rb.setText(resultEntity.enum_one_name);
            grade_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
            grade_rb.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.choice_down,0);
        }else{
            // Only the grade label uses the relative (start/end) drawable call; the other two use
            // left/right.
            grade_rb.setText("全部");
            grade_rb.setTextColor(getResources().getColor(R.color.color_black_333333));
            grade_rb.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.assessment_chose,0);
        }

        if(!TextUtils.isEmpty(resultEntity.enum_two_name)){
            class_rb.setText(resultEntity.enum_two_name);
            class_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
            class_rb.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.choice_down,0);
        }else{
            class_rb.setText("全部");
            class_rb.setTextColor(getResources().getColor(R.color.color_black_333333));
            class_rb.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.assessment_chose,0);
        }

        // The student label is updated only when the response names a student, so otherwise it
        // keeps its previous text.
        if(!TextUtils.isEmpty(resultEntity.enum_three_name)){
            if(TextUtils.isEmpty(student_name)){
                studentname_rb.setText("全部");
                studentname_rb.setTextColor(getResources().getColor(R.color.color_black_333333));
                studentname_rb.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.assessment_chose,0);
            }else{
                studentname_rb.setText(resultEntity.enum_three_name);
                studentname_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                studentname_rb.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.choice_down,0);
            }
        }
    }

    /**
     * 查询列表
     */
    private void getData() {
        // Fetches one page of timetable rows using the current filters and cursor. Whether rows
        // replace or extend entityList depends on last_order_id being 0 at the time the response
        // arrives.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        try {
            JSONObject entity = new JSONObject();
            entity.put("uid",baseData.uid);
            entity.put("school_id",identity.school_id);
            entity.put("user_type",identity.user_type);
            entity.put("class_id",identity.class_id);
            entity.put("type",type);
            entity.put("enum_one",enum_one);
            entity.put("enum_two",enum_two);
            entity.put("enum_three",enum_three);
            entity.put("enum_four",enum_four);
            entity.put("txt",txt);
            // 0 asks for the first page; otherwise it is the order_id of the last row already
            // shown.
            entity.put("last_order_id",last_order_id);
            entity.put("page_size",PAGE_SIZE);

            QueryTimetableResult.getTimeTableData(this, entity, new QueryTimetableResult.onTimeTableDataListener() {
                @Override
                public void onTimeTableData(QueryTimetableResult result, long errCode, String errmsg) {
                    // A null result or an errCode of 0 both lead to the empty view, with the list
                    // hidden and both refresh indicators stopped.
                    if (result == null || errCode == 0){
                        findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                        findViewById(R.id.xfv_timetable).setVisibility(View.GONE);
                        xfv_timetable.stopRefresh();
                        xfv_timetable.stopLoadMore();
                    }else {
                        // The refresh header is stopped only for a first page; load-more responses
                        // stop both indicators further down.
                        if(last_order_id == 0){
                            xfv_timetable.stopRefresh();
                        }
                        if (result != null) {
                            int curSize = result.list.size();
                            // True when the page came back short. For example, 12 rows against
                            // PAGE_SIZE 20 marks the end, while exactly 20 leaves load-more
                            // enabled.
                            xfv_timetable.loadCompleted(curSize < PAGE_SIZE);
                            if(last_order_id == 0){
                                // First page: RecyclerUtil receives the adapter, the backing list,
                                // the new rows and the no_info view to update the shown list.
                                RecyclerUtil.updateRecycler(mAdapter, entityList, result.list, findViewById(R.id.no_info));
                            }else {
                                if (curSize > 0) {
                                    // Records the old size before appending so only the new range
                                    // is announced. For example, 20 shown plus 15 received calls
                                    // notifyItemRangeInserted(20, 15).
                                    int startIndex = entityList.size();
                                    entityList.addAll(result.list);
                                    mAdapter.notifyItemRangeInserted(startIndex, curSize);
                                }
                                xfv_timetable.stopRefresh();
                                xfv_timetable.stopLoadMore();
                            }
                        } else {
                            showMessage(errmsg);
                            xfv_timetable.stopRefresh();
                            xfv_timetable.stopLoadMore();
                        }
                    }
                }
             });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads entityList directly, so any change to that list must be followed by an adapter
     * notification.
     */
    class TimetableAdapter extends RecyclerView.Adapter<TimetableHolder>{

        @Override
        public void onBindViewHolder(@NonNull TimetableHolder holder, int position, @NonNull List<Object> payloads) {
            onBindViewHolder(holder,position);
        }

        @Override
        public void onBindViewHolder(@NonNull TimetableHolder holder, int position) {
            // The holder stores the item, so its click listener sees whatever row it was last
            // bound to.
            QueryItem entity = entityList.get(position);
            holder.setContent(entity);
        }

        @NonNull
        @Override
        public TimetableHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(QueryStudentTimeTableActivity.this).inflate(R.layout.activity_student_timetable_list_item,parent,false);
            return new TimetableHolder(view);
        }

        @Override
        public int getItemCount() {
            return entityList.size();
        }
    }

    /**
     * One text row per student. The click listener is attached once here and reads the entity
     * field that setContent refreshes on each bind.
     */
    class TimetableHolder extends RecyclerView.ViewHolder{
        QueryItem entity;
        TextView tv_timetable_title;
        TimetableHolder(@NonNull View itemView) {
            super(itemView);
            tv_timetable_title = itemView.findViewById(R.id.tv__timetable_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the identity fields of the bound row into the extra "IntentData" that
                    // StudentTimeTableActivity receives.
                    StudentTimeTableIntentData intentData = new StudentTimeTableIntentData();
                    intentData.uid = entity.uid;
                    intentData.class_id = entity.class_id;
                    intentData.school_id = entity.school_id;
                    intentData.user_type = entity.user_type;
                    intentData.name = entity.name;
                    startActivity(new Intent(QueryStudentTimeTableActivity.this,StudentTimeTableActivity.class)
                            .putExtra("IntentData",intentData));
                }
            });
        }
        /**
         * Must run before a click, since the listener reads entity; onBindViewHolder calls it for
         * every position.
         */
        private void setContent(QueryItem entity){
            this.entity = entity;
            tv_timetable_title.setText(entity.show);
        }
    }
}
