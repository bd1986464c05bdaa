/*
 * Shows a paged, pull-to-refresh list of teacher leave requests (leave_type 1) and lets the user
 * delete one after confirming. The "power" int extra decides how the screen starts: 1 shows the
 * pending/audited tabs and loads pending, and any other value hides the tabs and loads every
 * status. getData sends one TCP request per load and fills the list shared with LeaveAdapter. Tab
 * clicks, pull gestures and onRestart call it with EXD when right is set and with left_status
 * otherwise. The title's right button just finishes this activity.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.adapter.LeaveAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.LeaveQueryTitle;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.LeaveRequestDelResult;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.selectdate.BottomButton;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

public class LeaveTeacherActivity extends BaseTitleActivity implements View.OnClickListener {
    private TextView nodata;
    private LeaveAdapter leaveAdapter;
    private TextView leave_left;
    private TextView leave_right;
    private boolean right;//右边是否被选中
    private RecyclerView recycle_teacher;
    /**
     * Read from the "power" extra in onCreate before initView uses it to show or hide the tab row.
     * Later replies overwrite it from has_audit_tealeave_power, but the tab row's visibility is
     * only set in initView.
     */
    private int has_power;
    /**
     * Status constants that getData maps to request status 0, 1 and 2.
     */
    private static final int WAIT_EX = 0;
    private static final int EXD = 1;
    private static final int ALL = 2;
    private XRefreshView xRefreshView;
    private LinearLayout power_title;
    /**
     * Paging cursor: only load-more (times 3) sends it, and -1 in a reply means no more pages.
     */
    private int last_id = 0;
    /** Status loaded while the right tab is not selected. */
    private int left_status = WAIT_EX;
    private BottomButton bottomButton;
    /**
     * Shared with LeaveAdapter by reference and changed in place, followed by
     * notifyDataSetChanged.
     */
    private List<LeaveQueryTitle> list = new ArrayList<>();

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("老师假条");
        setTitleRight("学生假条");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing, which takes the no-tabs, all-status path.
        has_power = intent.getIntExtra("power", 0);
        setContentView(R.layout.activity_homeschool_leave);
        initView();
        // Without audit permission there are no tabs, so left_status becomes ALL and later
        // refreshes keep loading every status.
        if (has_power == 1) {
            getData(WAIT_EX, 1);
        } else {
            left_status = ALL;
            getData(ALL, 1);
        }
    }

    private void initView() {
        xRefreshView = (XRefreshView) findViewById(R.id.homeschool_refresh);
        recycle_teacher = (RecyclerView) findViewById(R.id.homeschool_teacher);
        leaveAdapter = new LeaveAdapter(LeaveTeacherActivity.this, list, 1);
        recycle_teacher.setAdapter(leaveAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycle_teacher.setLayoutManager(layoutManager);
        nodata = (TextView) findViewById(R.id.nodata_teacher);
        leave_left = (TextView) findViewById(R.id.leave_left);
        leave_right = (TextView) findViewById(R.id.leave_right);
        power_title = (LinearLayout) findViewById(R.id.power_title);
        bottomButton = (BottomButton) findViewById(R.id.bottom_button);
        // Relies on has_power having been read in onCreate before initView runs.
        if (has_power == 0) {
            power_title.setVisibility(View.GONE);
        } else {
            power_title.setVisibility(View.VISIBLE);
        }
        leave_left.setOnClickListener(this);
        leave_right.setOnClickListener(this);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        // Pull-down reloads the selected tab from the start (times 2), and pull-up fetches the
        // page after last_id (times 3).
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener(){

            @Override
            public void onRefresh() {
                if (right) {
                    getData(EXD, 2);
                } else {
                    getData(left_status, 2);
                }
            }

            @Override
            public void onLoadMore() {
                if (right) {
                    getData(EXD, 3);
                } else {
                    getData(left_status, 3);
                }
            }
        });
        xRefreshView.setNestedScrollView(recycle_teacher);
        leaveAdapter.setOnRemoveLeaveDataListener(new LeaveAdapter.OnRemoveLeaveDataListener() {
            @Override
            public void onRemove(final LeaveQueryTitle leaveQueryTitle) {
                CommonDialog.Build(LeaveTeacherActivity.this).setMessage("请假条删除后不可恢复，确定删除吗？").setConfirm("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 1 marks this as a teacher request. The row is removed locally
                        // only when res is above 0.
                        LeaveRequestDelResult.getLeaveRequestDelResultData(LeaveTeacherActivity.this, leaveQueryTitle.leave_id, 1, new OnResultListener<LeaveRequestDelResult>() {
                            @Override
                            public void onResult(LeaveRequestDelResult data, String msg) {
                                showMessage(data!=null ? data.err_msg : msg);
                                if (data != null && data.res > 0) {
                                    list.remove(leaveQueryTitle);
                                    leaveAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }).showconfirm();
            }
        });
    }

    @Override
    public void onClickRight() {
        // Closes this screen rather than opening another one.
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leave_left:
                // changeButton(1) highlights the left tab. Choosing it resets left_status to
                // WAIT_EX, so refreshes now load pending requests.
                changeButton(1);
                right = false;
                left_status = WAIT_EX;
                getData(WAIT_EX, 2);
                break;
            case R.id.leave_right:
                changeButton(0);
                right = true;
                getData(EXD, 2);
                break;
        }
    }

    /**
     * Restyles the two tab labels: state 1 highlights the left one, and any other value highlights
     * the right one.
     */
    private void changeButton(int state) {
        if (state == 1) {
            leave_left.setBackgroundResource(R.drawable.bg_button_leave_left);
            leave_left.setTextColor(Color.WHITE);
            leave_right.setBackgroundResource(R.drawable.bg_homeschool_change_right);
            leave_right.setTextColor(Color.parseColor("#FF8000"));
        } else {
            leave_right.setBackgroundResource(R.drawable.bg_button_leave_right);
            leave_right.setTextColor(Color.WHITE);
            leave_left.setBackgroundResource(R.drawable.bg_homeschool_change_left);
            leave_left.setTextColor(Color.parseColor("#FF8000"));
        }
    }

    /**
     * Loads one page of teacher requests. times 1 is the first load with the loading dialog and 2
     * is a refresh; both start at last_id 0 and replace the list. times 3 sends the stored last_id
     * and appends. For example, after a reply with last_id 40, a pull-up sends 40, and a load-more
     * reply carrying -1 shows a no-more-data message.
     */
    private void getData(final int status, final int times) {
        JSONObject jsonObject = new JSONObject();
        BaseData baseData = BaseData.getInstance(this);
        // The identity is read from BaseData on every call rather than kept in a field.
        IdentityBean identityBean = baseData.getIdentity();
        try {
            jsonObject.put("user_type", identityBean.user_type);//用户类型
            jsonObject.put("leave_type", 1);//请假类型
            jsonObject.put("class_id", identityBean.class_id);//班级id
            jsonObject.put("school_id", identityBean.school_id);//学校id
            switch (status) {
                case WAIT_EX:
                    jsonObject.put("status", 0);
                    break;
                case  EXD:
                    jsonObject.put("status", 1);
                    break;
                case ALL:
                    jsonObject.put("status", 2);
                    break;
            }
            jsonObject.put("uid", baseData.uid);//用户id
            if (times == 3) {
                jsonObject.put("last_id", last_id);
            } else if (times == 2) {
                jsonObject.put("last_id", 0);
            } else {
                showLoad();
                jsonObject.put("last_id", 0);
            }
            jsonObject.put("page_size", 10);
            // Same command codes as the student list; leave_type 1 selects teacher requests.
            mHostInterface.startTcp(LeaveTeacherActivity.this, 21, 64, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Both indicators and the loading dialog are stopped on every result, whichever
                    // of them was started.
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    dismissLoad();
                    // A failed result shows no message; only the indicators and dialog stopped
                    // above change.
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jo = new JSONObject(result.getContent());
                            int leave_type = jo.optInt("leave_type");//0,学生; 1,老师
                            // A zero has_add_power hides the bottom button and removes the title's
                            // right button; nothing here shows them again.
                            int has_add = jo.optInt("has_add_power");
                            if (has_add == 0) {
                                bottomButton.setVisibility(View.GONE);
                                removeRight();
                            }
                            has_power = jo.optInt("has_audit_tealeave_power");
                            last_id = jo.optInt("last_id");
                            bottomButton.hasPower(jo.optInt("has_add_tealeave_power"));

                            JSONArray ja = jo.optJSONArray("list");
                            // Clearing happens only on success, after the reply has parsed, so a
                            // failed refresh leaves the old rows.
                            if (times == 2 || times == 1) {
                                list.clear();
                            }
                            if (ja != null) {
                                int size = ja.length();
                                for (int i = 0; i < size; i++) {
                                    JSONObject leaveJo = ja.optJSONObject(i);
                                    LeaveQueryTitle leaveQueryTitle = new LeaveQueryTitle(leaveJo);
                                    list.add(leaveQueryTitle);
                                }
                                leaveAdapter.notifyDataSetChanged();
                                nodata.setVisibility(View.GONE);
                            }
                            // Only a first load or refresh shows the no-data text for an empty
                            // page. Load-more instead reports the end when last_id is -1.
                            if (times == 1 || times == 2) {
                                if (ja == null || ja.length() == 0) {
                                    nodata.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (last_id == -1) {
                                    showMessage("没有更多数据了");
                                }
                            }
                            // The final visibility follows the whole list, so an empty load-more
                            // page keeps the earlier rows visible.
                            if (ListUtil.isEmpty(list)) {
                                nodata.setVisibility(View.VISIBLE);
                            } else {
                                nodata.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to the screen reloads the selected tab from the start.
        if (right) {
            getData(EXD, 2);
        } else {
            getData(left_status, 2);
        }
    }
}
