/*
 * Shows a paged, pull-to-refresh list of student leave requests and lets the user delete one after
 * confirming. The identity's user_type decides the layout: type 0 gets pending/audited tabs and a
 * title button that opens LeaveTeacherActivity, while other types see every status with the tabs
 * and bottom button hidden. Every load goes through getListData, which sends one TCP request and
 * fills the list shared with LeaveAdapter. Tab clicks, pull gestures and onRestart all call it
 * with the tab chosen by the right flag. Permission flags in each successful response can hide the
 * tabs, the bottom button and the title's right button.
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

import garneRio.EduYunClient.EduYunClientApp;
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

public class LeaveStudentActicity extends BaseTitleActivity implements View.OnClickListener {

    private TextView nodata;
    private RecyclerView recycle_student;
    private LeaveAdapter leaveAdapter;
    private TextView no_ex;
    private TextView exd;
    /**
     * True while the right (audited) tab is selected; refresh, load-more and onRestart read it to
     * choose EXAMAINED over WAIT_EXAMAIN.
     */
    private boolean right;
    private XRefreshView refreshView;
    /**
     * Paging cursor taken from the last successful response. Only load-more (times 3) sends it,
     * while first loads and refreshes send 0; a value of -1 means no further page exists.
     */
    private int last_id = 0;
    /**
     * Set from has_audit_tealeave_power on each successful response and passed as the "power"
     * extra when LeaveTeacherActivity is opened; it stays 0 until a response arrives.
     */
    private int has_power;
    /**
     * Tab constants for getListData: WAIT_EXAMAIN asks for status 0 (or status 2 for users whose
     * type is not 0), EXAMAINED asks for 1 and ALL asks for 2.
     */
    private static final int WAIT_EXAMAIN = 0;
    private static final int EXAMAINED = 1;
    private static final int ALL = 2;
    private LinearLayout power_title;
    private int dont_has_power = 0;//用于判断有没有权限
    /**
     * Replaced in initTitle by the identity from BaseData. onCreate and initView branch on its
     * user_type, so they see the stored identity only once initTitle has run.
     */
    private IdentityBean identityBean = new IdentityBean();
    private BottomButton bottomButton;
    /**
     * Handed to LeaveAdapter by reference; getListData and the delete callback change it in place
     * and then notify the adapter.
     */
    private List<LeaveQueryTitle> list = new ArrayList<>();

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("学生假条");
        identityBean = BaseData.getInstance(this).getIdentity();
        // Type 0 gets a button to the teacher requests, except when isShanxi or isGaoxinshixiao is
        // true, where no right button is set. Every other type gets the add-request button.
        if (identityBean.user_type == 0) {
            if (EduYunClientApp.isShanxi() || EduYunClientApp.isGaoxinshixiao()) {
                return;
            }
            setTitleRight("老师假条");
        } else {
            setTitleRight("添加假条");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homeschool_leave);
        initView();
        // Type 0 opens on the pending tab; other types have no tabs and load every status. Times 1
        // also shows the loading dialog.
        if (identityBean.user_type == 0) {
            getListData(WAIT_EXAMAIN, 1);
        } else {
            getListData(ALL, 1);
        }

    }

    private void initView() {
        refreshView = (XRefreshView) findViewById(R.id.homeschool_refresh);
        recycle_student = (RecyclerView) findViewById(R.id.homeschool_teacher);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycle_student.setLayoutManager(layoutManager);
        leaveAdapter = new LeaveAdapter(this, list, 0);
        recycle_student.setAdapter(leaveAdapter);
        bottomButton = (BottomButton) findViewById(R.id.bottom_button);
        power_title = (LinearLayout) findViewById(R.id.power_title);
        nodata = (TextView) findViewById(R.id.nodata_teacher);
        no_ex = (TextView) findViewById(R.id.leave_left);
        exd = (TextView) findViewById(R.id.leave_right);
        no_ex.setOnClickListener(this);
        exd.setOnClickListener(this);
        // Only type 0 sees the tab row, and other types also lose the bottom button. Later
        // responses can hide these views but nothing here shows them again.
        if (identityBean.user_type == 0) {
            power_title.setVisibility(View.VISIBLE);
        } else {
            power_title.setVisibility(View.GONE);
            bottomButton.setVisibility(View.GONE);
        }
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        refreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        // Pull-down reloads the current tab from the start (times 2); pull-up appends the next
        // page using last_id (times 3).
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener(){

            @Override
            public void onRefresh() {
                if (right) {
                    getListData(EXAMAINED, 2);
                } else {
                    getListData(WAIT_EXAMAIN, 2);
                }
            }

            @Override
            public void onLoadMore() {
                if (right) {
                    getListData(EXAMAINED, 3);
                } else {
                    getListData(WAIT_EXAMAIN, 3);
                }
            }
        });
        refreshView.setNestedScrollView(recycle_student);
        leaveAdapter.setOnRemoveLeaveDataListener(new LeaveAdapter.OnRemoveLeaveDataListener() {
            @Override
            public void onRemove(final LeaveQueryTitle leaveQueryTitle) {
                CommonDialog.Build(LeaveStudentActicity.this).setMessage("请假条删除后不可恢复，确定删除吗？").setConfirm("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 0 marks this as a student request. The message is err_msg, or msg
                        // when data is null; the row leaves the local list only when res > 0.
                        LeaveRequestDelResult.getLeaveRequestDelResultData(LeaveStudentActicity.this, leaveQueryTitle.leave_id, 0, new OnResultListener<LeaveRequestDelResult>() {
                            @Override
                            public void onResult(LeaveRequestDelResult data, String msg) {
                                showMessage(data != null ? data.err_msg : msg);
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
        // Type 0 opens the teacher request list, passing the audit permission from the latest
        // response. Types 1 and 2 open AddRequestActivity with IntentData 3, and any other type
        // does nothing.
        switch (identityBean.user_type) {
            case 0:
                Intent intent = new Intent(LeaveStudentActicity.this, LeaveTeacherActivity.class);
                intent.putExtra("power", has_power);
                startActivity(intent);
                break;
            case 1:
            case 2:
                Intent intent2 = new Intent(LeaveStudentActicity.this, AddRequestActivity.class);
                intent2.putExtra("IntentData", 3);
                startActivity(intent2);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leave_left:
                no_ex.setBackgroundResource(R.drawable.bg_button_leave_left);
                no_ex.setTextColor(Color.WHITE);
                exd.setBackgroundResource(R.drawable.bg_homeschool_change_right);
                exd.setTextColor(Color.parseColor("#FF8000"));
                // right is updated after the request is sent; only later refresh, load-more and
                // onRestart calls read it.
                getListData(WAIT_EXAMAIN, 2);
                right = false;
                break;
            case R.id.leave_right:
                exd.setBackgroundResource(R.drawable.bg_button_leave_right);
                exd.setTextColor(Color.WHITE);
                no_ex.setBackgroundResource(R.drawable.bg_homeschool_change_left);
                no_ex.setTextColor(Color.parseColor("#FF8000"));
                getListData(EXAMAINED, 2);
                right = true;
                break;
        }
    }

    /**
     * Loads one page of student requests. statu picks the status filter; times is 1 for the first
     * load (with the loading dialog), 2 for a refresh and 3 for load-more. Times 1 and 2 start
     * from last_id 0 and replace the list on success, while times 3 sends the stored last_id and
     * appends. For example, if the first page returns last_id 57, the next pull-up sends 57; once
     * a response carries -1, loadCompleted(true) ends load-more.
     */
    private void getListData(final int statu, final int times) {
        JSONObject jsonObject = new JSONObject();
        BaseData baseData = BaseData.getInstance(this);
        try {
            jsonObject.put("user_type", identityBean.user_type);//用户类型
            jsonObject.put("leave_type", 0);//请假类型
            jsonObject.put("class_id", identityBean.class_id);//班级id
            jsonObject.put("school_id", identityBean.school_id);//学校id
            switch (statu) {
                case WAIT_EXAMAIN:
                    // Types other than 0 have no tabs: their refresh keeps listing all (status 2).
                    jsonObject.put("status", identityBean.user_type == 0 ? 0 : 2);
                    break;
                case EXAMAINED:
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
            // The reply is handled in the listener below; nothing after startTcp waits for it.
            mHostInterface.startTcp(LeaveStudentActicity.this, 21, 64, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // Only the refresh indicator is stopped here. Load-more is ended by
                    // loadCompleted on success or by stopLoadMore on failure.
                    if (times == 2|| times == 1) {
                        refreshView.stopRefresh();
                    }
                    if (result.isSuccessed()) {
                        try {
                            // The list is cleared only after a successful reply, so a failed
                            // refresh keeps the rows already shown.
                            if (times == 2 || times == 1) {
                                list.clear();
                            }
                            JSONObject jo = new JSONObject(result.getContent());
                            int leave_type = jo.optInt("leave_type");//0,学生; 1,老师
                            int has_add = jo.optInt("has_audit_power");
                            // A zero has_audit_power hides the tab row; a zero has_add_power hides
                            // the bottom button and removes the title's right button.
                            if (has_add == dont_has_power) {
                                power_title.setVisibility(View.GONE);
                            }
                            int has_pow = jo.optInt("has_add_power");
                            if (has_pow == dont_has_power) {
                                bottomButton.setVisibility(View.GONE);
                                removeRight();
                            }
                            has_power = jo.optInt("has_audit_tealeave_power");
                            // Each successful reply overwrites the cursor, including refreshes, so
                            // a pull-up always continues from the latest page received.
                            last_id = jo.optInt("last_id");
                            bottomButton.hasPower(jo.optInt("has_add_tealeave_power"));

                            JSONArray ja = jo.optJSONArray("list");
                            if (ja != null) {
                                int size = ja.length();
                                for (int i = 0; i < size; i++) {
                                    JSONObject leaveJo = ja.optJSONObject(i);
                                    LeaveQueryTitle leaveQueryTitle = new LeaveQueryTitle(leaveJo);
                                    list.add(leaveQueryTitle);
                                }
                                nodata.setVisibility(View.GONE);
                                leaveAdapter.notifyDataSetChanged();
                            }
                            // On a first load or refresh, an empty or absent list shows the
                            // no-data text; the emptiness check below then sets the final
                            // visibility from the whole list.
                            if (times == 1 || times == 2) {
                                if (ja == null || ja.length() == 0) {
                                    nodata.setVisibility(View.VISIBLE);
                                }
                            }
                            // Passing true when last_id is -1 tells XRefreshView that no more
                            // pages exist.
                            refreshView.loadCompleted(last_id == -1);
                            if (ListUtil.isEmpty(list)) {
                                nodata.setVisibility(View.VISIBLE);
                            } else {
                                nodata.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the reply content is shown as the message, and the load-more
                        // indicator is stopped.
                        showMessage(result.getContent());
                        refreshView.stopLoadMore();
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
        // Returning to this screen reloads the selected tab from the start, so the list reflects
        // the server's current state.
        if (right) {
            getListData(EXAMAINED, 2);
        } else {
            getListData(WAIT_EXAMAIN, 2);
        }
    }
}
