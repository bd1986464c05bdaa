/*
 * Lets a user choose which of their children join a class, then carries out the join. onCreate
 * reads the intent data, starts a background check that the class still exists, and builds the
 * views. onResume and pull-to-refresh fetch the child list over TCP with command 7/43. The confirm
 * button either forwards to an apply screen when validate_type is 1, or joins directly when it is
 * 0, by confirming an invite over TCP 20/18 or by a join-class request. Both TCP replies go to one
 * shared listener that routes by main and sub command, and each join path reads the child_ids
 * string that getChildrenChosed rebuilds just before.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.ClassNetRequest;
import garneRio.EduYunClient.plugin.plugin_class.adapter.ClassUserEnterBindChildAdapter;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildOprateActivity;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterApplyIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterBindChildIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.NetworkRequest;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.view.NoScrollListView;

public class ClassUserEnterBindChildActivity extends BaseTitleActivity {
    private ActivityClassUserEnterBindChildIntentData intentData;
    private LinearLayout noChildPanel, childSign;
    private TextView comfirm, addChild;
    ScrollView listLayout;//孩子列表界面
    private NoScrollListView listView;//列表
    private ClassUserEnterBindChildAdapter adapter;//孩子数据适配器
    XRefreshView bindChildSwipeRefreshLayout;
    private List<ChildBean> loveList = new ArrayList<>();//当前孩子数据
    /**
     * While this stays false, the join paths need at least one ticked child; when true,
     * getChildrenChosed passes with none ticked and the invite request sends "0" as child_ids.
     */
    private boolean noChildChosed = false;//是否允许不选择孩子
    /**
     * Starts non-null, so confirm is only blocked once the class check has replied with a null
     * bean.
     */
    NetworkRequest.ScanChatroomQrcodeBean bean = new NetworkRequest.ScanChatroomQrcodeBean();
    /**
     * Shown instead of the default message when the class check returns a null bean.
     */
    String reason = "";//班级无效的原因

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取意图数据
        getIntentData();
        //设置布局
        setContentView(R.layout.activity_class_bind_child);
        // Must follow getIntentData because it reads intentData.classID; its reply arrives later,
        // and until then the initial bean lets confirm proceed.
        isDissolve();
        //初始化控件
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-requesting on every resume makes children added in ChildOprateActivity appear on
        // return to this screen.
        requestChildList();
    }

    protected void getIntentData() {
        intentData = (ActivityClassUserEnterBindChildIntentData) getIntent().getSerializableExtra("IntentData");
    }

    /**
     * Notifies the adapter first, then switches between the list and the no-child panel. Each
     * non-empty refresh sets a fresh plus icon on the title's right, which onClickRight handles.
     */
    private void refresh() {
        adapter.notifyDataSetChanged();
        //无孩子界面逻辑
        if (loveList == null || loveList.size() == 0) {
            listLayout.setVisibility(View.GONE);
            noChildPanel.setVisibility(View.VISIBLE);
            childSign.setVisibility(View.GONE);
            // With no children the right-hand title button is removed, so the plus shortcut only
            // appears while the list is shown.
            removeRight();
        } else {
            listLayout.setVisibility(View.VISIBLE);
            noChildPanel.setVisibility(View.GONE);
            childSign.setVisibility(View.VISIBLE);
            ImageView icon = new ImageView(this);
            icon.setImageResource(R.drawable.addmembers);
            setTitleRight(icon);
        }
    }

    //初始化控件
    private void init() {
        noChildPanel = (LinearLayout) findViewById(R.id.class_bind_child_nochild_panel);
        comfirm = (TextView) findViewById(R.id.class_bind_child_comfirm);
        addChild = (TextView) findViewById(R.id.class_bind_child_add);
        childSign = (LinearLayout) findViewById(R.id.class_bind_child_sign);
        comfirm.setOnClickListener(mUnDoubleClickListener);
        addChild.setOnClickListener(mUnDoubleClickListener);
        //有孩子界面
        listLayout = (ScrollView) findViewById(R.id.class_bind_child_list_layout);
        listView = (NoScrollListView) findViewById(R.id.class_bind_child_child_list);
        //设置下拉刷新
        bindChildSwipeRefreshLayout = (XRefreshView) findViewById(R.id.class_bind_child_view);
        // Binds the pull gesture to the scroll view that wraps the list, so pulling at the top of
        // that view triggers onRefresh.
        bindChildSwipeRefreshLayout.setNestedScrollView(R.id.class_bind_child_list_layout);
        bindChildSwipeRefreshLayout.setPullRefreshEnable(true);
        bindChildSwipeRefreshLayout.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        bindChildSwipeRefreshLayout.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        bindChildSwipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                ClassUserEnterBindChildActivity.this.requestChildList();
            }
        });
        adapter = new ClassUserEnterBindChildAdapter(this);
        // The adapter gets this same list object, which operationFunForConfig clears and refills
        // in place; reassigning loveList would leave the adapter on the old list.
        adapter.setChildListInfo(loveList);
        listView.setAdapter(adapter);
    }

    //判断当前班级是否解散
    private void isDissolve() {
        NetworkRequest.scanChatroomQrcode(this, intentData.classID, true, new NetworkRequest.onScanChatroomQrcodeListener() {
            @Override
            public void result(NetworkRequest.ScanChatroomQrcodeBean scan, String reason, boolean valid) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both fields are written on the UI thread, the same thread the confirm
                        // click reads them on.
                        bean = scan;
                        ClassUserEnterBindChildActivity.this.reason = reason;
                    }
                });
            }
        });
    }

    //标题栏由界面自己返回到上一个界面
    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.class_bind_child));
        setDefaultBack();
    }

    //右上加号添加孩子按钮
    @Override
    public void onClickRight() {
        Intent intent = new Intent(this, ChildOprateActivity.class);
        startActivity(intent);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_bind_child_comfirm:
                        // A null bean means the check reported the class invalid; the server's
                        // reason is shown if present, otherwise a fixed message that the class
                        // does not exist or was dissolved.
                        if (bean == null) {
                            if (TextUtils.isEmpty(reason)) {
                                showMessage("该班级不存在或已解散");
                            } else {
                                showMessage(reason);
                            }
                            return;
                        }
                        //需要审核，走申请流程
                        if (intentData.validate_type == 1) {
                            ActivityClassUserEnterApplyIntentData data1 = new ActivityClassUserEnterApplyIntentData();
                            data1.classID = intentData.classID;
                            // getChildrenChosed has to run before child_ids is read because it
                            // rebuilds that field; on false it has already shown a message.
                            if (!getChildrenChosed()) {
                                return;
                            }
                            data1.childIDs = child_ids;
                            data1.class_type = 0;
                            Intent intent1 = new Intent(ClassUserEnterBindChildActivity.this, ClassUserEnterApplyActivity.class);
                            intent1.putExtra("IntentData", data1);
                            intent1.putExtra("pageIdentify", 1);
                            startActivity(intent1);
                            //不需要审核，直接进班
                        } else if (intentData.validate_type == 0) {
                            // A non-zero invite_id means the user was invited, so the invite is
                            // confirmed instead of a plain join request.
                            if (intentData.invite_id != 0) {//根据邀请加群
                                requestComfirmInvite();
                            } else {
                                requestJoinClass();
                            }
                        }
                        break;
                    case R.id.class_bind_child_add://点击添加新孩子
                        Intent intent = new Intent(ClassUserEnterBindChildActivity.this, ChildOprateActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        };
    }

    //加入班级
    private void requestJoinClass() {
        // Stops before showing the loader when no child is chosen, so no loader is left open.
        if (!getChildrenChosed()) {
            return;
        }
        showLoad();
        ClassNetRequest.requestJoinClass(this, intentData.classID, null, child_ids, new onRequestListener() {
            @Override
            public void onResult(boolean success, String message) {
                // The loader is dismissed before either branch so it closes on success and on
                // failure.
                ClassUserEnterBindChildActivity.this.dismissLoad();
                if (success) {
                    addSuccess();
                } else {
                    showMessage(message);
                }
            }
        });
    }

    /**
     * 确认邀请加群
     */
    private void requestComfirmInvite() {
        // The fields are filled before the selection check; if that check fails, nothing is sent.
        try {
            JSONObject data = new JSONObject();
            data.put("invite_id", intentData.invite_id);
            data.put("uid", BaseData.getInstance(this).uid);
            data.put("uid_from", intentData.uid_from);
            data.put("message", "");
            data.put("class_id", intentData.classID);
            data.put("confirm_type", 1);
            if (!getChildrenChosed()) {
                return;
            }
            data.put("child_ids", noChildChosed ? "0" : child_ids);
            // The reply arrives at request_class_listener as command 20/18 and ends in showResult.
            // showLoad comes after startTcp and is dismissed in that listener.
            HostImpl.getHostInterface(this).startTcp(this, 20, 18, data.toString(), request_class_listener);
            showLoad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Comma-joined uid_child values of the ticked children; getChildrenChosed overwrites it on
     * every call.
     */
    private String child_ids;

    /**
     * Example: children with uid_child 5 and 9 ticked give "5,9," and then "5,9" after the
     * trailing comma is cut. With none ticked, child_ids stays "" and, while noChildChosed is
     * false, a prompt is shown and false is returned.
     */
    private boolean getChildrenChosed() {
        child_ids = "";
        boolean bChosed = false;
        for (int i = 0; loveList != null && i < loveList.size(); i++) {
            if (loveList.get(i).bChosed) {
                bChosed = true;
                child_ids += loveList.get(i).uid_child + ",";
            }
        }
        if (child_ids.contains(",")) {
            child_ids = child_ids.substring(0, child_ids.length() - 1);
        }
        //无孩子通过或者通过有孩子被选中
        if ((!noChildChosed && !bChosed)) {
            showMessage("请选择欲加入班级的学生");
            return false;
        }
        return true;
    }


    private void requestChildList() {
        try {
            JSONObject data = new JSONObject();
            data.put("uid", BaseData.getInstance(this).uid);
            data.put("school_id", 0);
            data.put("user_type", 1);
            data.put("class_id", 0);
            showLoad();
            // The reply comes back to request_class_listener as command 7/43 and is parsed in
            // operationFunForConfig.
            HostImpl.getHostInterface(this).startTcp(this, 7, 43, data.toString(), request_class_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the child-list and invite requests. A null result returns before stopRefresh, so a
     * pull-to-refresh header may stay open; a failed result shows its content and closes the
     * header.
     */
    final onTcpListener request_class_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            ClassUserEnterBindChildActivity.this.dismissLoad();
            if (result == null) {
                return;
            }
            if (!result.isSuccessed()) {
                showMessage(result.getContent());
                bindChildSwipeRefreshLayout.stopRefresh();
                return;
            }
            operationFun(result);
        }
    };

    /**
     * The reply content is parsed as an integer; only 1 counts as success. Non-numeric text leaves
     * code at 0, which shows the failure message.
     */
    private void showResult(String content) {
        int code = 0;
        try {
            code = Integer.parseInt(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (code) {
            case 0:
                showMessage("申请失败");
                break;
            case 1:
                addSuccess();
                break;
            default:
                showMessage("申请失败");
                break;
        }
    }

    //加入班级成功dialog
    private void addSuccess() {
        // Closes the earlier screens of the join flow, so the user does not return into them after
        // joining.
        ActivityListUtil.finishActivity(this, ClassUserEnterSearchResultActivity.class);
        ActivityListUtil.finishActivity(this, ClassUserEnterIdentityActivity.class);
        ActivityListUtil.finishActivity(this, ClassUserEnterSearchActivity.class);
        // The dialog's dismiss listener finishes this activity, so closing the success dialog also
        // leaves this screen.
        CommonDialog.Build(this).setTitle("提示").setMessage("加入班级成功").setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ClassUserEnterBindChildActivity.this.finish();
            }
        }).showclose();
    }

    private void operationFun(TcpResult result) {
        // Main command 7 carries the child list and 20 carries class operations; any other command
        // is ignored.
        switch (result.getMaincommond()) {
            case 7:
                operationFunForConfig(result);
                break;
            case 20:
                operationFunForClass(result);
                break;

        }
    }

    private void operationFunForClass(TcpResult result) {
        switch (result.getSubcommond()) {
            case 18:
                try {
                    showResult(result.getContent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void operationFunForConfig(TcpResult result) {
        switch (result.getSubcommond()) {
            case 43:
                // Stopping the refresh before parsing closes the header even when the content
                // fails to parse.
                bindChildSwipeRefreshLayout.stopRefresh();
                try {
                    // The list is emptied before parsing. If parsing throws partway, the list
                    // keeps the entries added so far and refresh is still called to show them.
                    loveList.clear();
                    JSONObject data_all = new JSONObject(result.getContent());
                    // optJSONArray returns null when the key is missing; children.length() then
                    // throws, the catch logs it, and refresh shows the now-empty list.
                    JSONArray children = data_all.optJSONArray("careSelResult");
                    for (int i = 0; i < children.length(); i++) {
                        JSONObject data = children.getJSONObject(i);
                        // Each ChildBean is built with a yyyyMMdd formatter in the device's
                        // default locale.
                        SimpleDateFormat fmtrq = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                        loveList.add(new ChildBean(data, fmtrq));
                    }
                    refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                    refresh();
                }
                break;
        }
    }

    /**
     * Opens ChildOprateActivity with mark and the child as extras, unlike onClickRight and the add
     * button, which start it with none.
     */
    public void goBindChild(int mark, ChildBean love) {
        Intent intent = new Intent(ClassUserEnterBindChildActivity.this, ChildOprateActivity.class);
        intent.putExtra("mark", mark);
        intent.putExtra("love", love);
        startActivity(intent);
    }
}
