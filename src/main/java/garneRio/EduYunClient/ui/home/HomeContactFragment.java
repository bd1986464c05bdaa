package garneRio.EduYunClient.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBCacheUtil;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsClassActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsFamilyActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsFriendActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsGroupActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsMoreActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SearchTotalActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.DBThread;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;

/**
 * Contacts home tab. Exactly one of three panels is shown (loading, load failed, entry buttons),
 * chosen from DBCacheImpl's init state and refreshed by DBCacheChange events.
 */
public class HomeContactFragment extends Fragment {
    /**
     * Set when the user dismisses the failure panel. Later type 1 changes then keep the buttons
     * shown instead of going back to loading. clearAndSyncContact resets it.
     */
    boolean cancelRequest = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_contact, container, false);
        initView(view);
        DBCacheChange.addDBCacheChangeListener(listener);//要先addDBCache才updateLayout
        updateLayout();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //当存在联系人选择时，无论返回后执行到哪里都要重置它
        ContactsSelectedUtils.clear();
        ContactsSelectedUtils.setForResult(false);
        ContactsSelectedUtils.setForGrowth(false);
        ContactsSelectedUtils.completeChosed(false);
        //不在同步中时才执行同步，避免多场景下不停同步
        if (!isSync())
            DBCacheUtil.updateData(getContext(), true);
    }

    @Override
    public void onDestroyView() {
        DBCacheChange.removeDBCacheChangeListener(listener);//一定要remove
        super.onDestroyView();
    }

    private UnDoubleClickListener mUnDoubleClickListener = new UnDoubleClickListener() {
        @Override
        public void onUnDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.item_select_school://学校通讯录
                    Intent intent_school = new Intent(getActivity(), ContactsSchoolActivity.class);
                    startActivity(intent_school);
                    break;
                case R.id.search_edittext://跳转搜索
                    Intent intent_search = new Intent(getActivity(), SearchTotalActivity.class);
                    startActivity(intent_search);
                    break;
                case R.id.item_select_class://班级
                    Intent intent_class = new Intent(getActivity(), ContactsClassActivity.class);
                    startActivity(intent_class);
                    break;
                case R.id.item_select_family://亲属
                    Intent intent = new Intent(getActivity(), ContactsFamilyActivity.class);
                    startActivity(intent);
                    break;
                case R.id.item_select_friend:
                    Intent intent_friend = new Intent(getActivity(), ContactsFriendActivity.class);
                    startActivity(intent_friend);
                    break;
                case R.id.item_select_group:
                    Intent intent_group = new Intent(getActivity(), ContactsGroupActivity.class);
                    startActivity(intent_group);
                    break;
                case R.id.contact_loading_fail_cancel:
                    // Shows the entry buttons even though loading failed. Type 1 events keep them
                    // shown until a clear-and-sync resets the flag.
                    cancelRequest = true;
                    showData();
                    break;
                case R.id.contact_loading_fail_get:
                    if (!Utility.isNetworkAvailable(getContext())) {
                        EduYunClientApp.getInstance(getContext()).showMessage("网络异常");
                        return;
                    }
                    // Retry needs a network. Without one the failure panel stays as it is.
                    DBCacheUtil.updateData(getContext(), false);//加载中
                    updateLayout();
                    break;
            }
        }
    };


    private LinearLayout mContactSearchLayout;
    private RelativeLayout mSchoolLayout;

    /**
     * Runs on every showData and on type 10 events while the buttons are visible.
     */
    private void updateshchoollayout() {
        //学校数据为空时不显示学校入口
        if (DBCache.schoolArray == null || DBCache.schoolArray.size() == 0) {
            mSchoolLayout.setVisibility(View.GONE);
        } else {
            mSchoolLayout.setVisibility(View.VISIBLE);
        }
    }

    ImageView loadingIamge;
    Animation loadingAnim;
    LinearLayout loadingLayout, loadingFailLayout, buttonLayout;

    private void initView(View view) {
        // Only API 19 to 22 get the title fitted to the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            BaseActivity.setViewFitStatusBar(view.findViewById(R.id.layout_title));
        }
        loadingLayout = (LinearLayout) view.findViewById(R.id.contact_loading_layout);
        loadingFailLayout = (LinearLayout) view.findViewById(R.id.contact_loading_fail_layout);
        loadingIamge = (ImageView) view.findViewById(R.id.contact_loading_iamge);
        loadingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        buttonLayout = (LinearLayout) view.findViewById(R.id.contact_button_layout);
        //添加点击事件
        view.findViewById(R.id.contact_loading_fail_get).setOnClickListener(mUnDoubleClickListener);
        view.findViewById(R.id.contact_loading_fail_cancel).setOnClickListener(mUnDoubleClickListener);

        view.findViewById(R.id.search_edittext).setOnClickListener(mUnDoubleClickListener);
        mSchoolLayout = (RelativeLayout) view.findViewById(R.id.item_select_school);
        mSchoolLayout.setOnClickListener(mUnDoubleClickListener);
        view.findViewById(R.id.item_select_class).setOnClickListener(mUnDoubleClickListener);
        view.findViewById(R.id.item_select_family).setOnClickListener(mUnDoubleClickListener);
        view.findViewById(R.id.item_select_friend).setOnClickListener(mUnDoubleClickListener);
        view.findViewById(R.id.item_select_group).setOnClickListener(mUnDoubleClickListener);

        mContactSearchLayout = (LinearLayout) view.findViewById(R.id.contact_search_layout);
        // Read in onCreateView, which runs before onResume resets forGrowth, so the flag set by
        // the caller still applies here.
        if (ContactsSelectedUtils.forGrowth()) {
            mContactSearchLayout.setVisibility(View.GONE);
        } else {
            mContactSearchLayout.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.fl_title_right).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), ContactsMoreActivity.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.fl_title_left).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Refused while a sync is running. Otherwise the user must confirm, and
                // clearAndSyncContact then checks the connection again.
                if (isSync()) {
                    Context ctx = getContext();
                    if (ctx != null) {
                        EduYunClientApp.getInstance(ctx).showMessage("正在同步联系人，请稍后");
                    }
                } else {
                    CommonDialog.Build(getActivity()).setMessage("确定清空并同步全部联系人数据？").setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!Utility.isNetworkAvailable(getContext())) {
                                EduYunClientApp.getInstance(getContext()).showMessage("网络异常");
                                return;
                            }

                            clearAndSyncContact();

                        }
                    }).showconfirm();
                }
            }
        });
    }

    /**
     * Clears stored contacts and starts a full sync. The listener is removed before the delete so
     * changes made during it do not reach this view. If the view still exists, it is added back on
     * the main thread before updateLayout, the same order as in onCreateView.
     */
    private void clearAndSyncContact() {
        // Lets type 1 changes drive the loading state again after an earlier cancel.
        cancelRequest = false;
        Activity activity = getActivity();
        if (activity != null) {
            if (!TcpClient.isNetConnected(activity)) {
                EduYunClientApp.getInstance(activity).showMessage("您当前的网络不稳定，请检查网络或稍候再试!");
                return;
            }
            // The application context is used so the background delete does not hold the activity.
            final Context ctx = activity.getApplicationContext();
            DBCacheChange.removeDBCacheChangeListener(listener);//一定要remove
            //在同步前将之前保存的数据删除掉
            DBThread.SEXEC.execute(new Runnable() {
                @Override
                public void run() {
                    //删除之前保存的联系人数据  异步线程执行
                    DBCacheUtil.deleteAllContacts(ctx, BaseData.getInstance(ctx).uid);
                    //在ui线程中设置界面显示  显示正在加载  添加数据变化监听
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null) {
                                DBCacheChange.addDBCacheChangeListener(listener);//要先addDBCache才updateLayout
                                updateLayout();
                            }
                            DBCacheUtil.updateData(ctx, true);
                        }
                    });

                }
            });
        }
    }

    /**
     * Only types 1 and 10 are handled; total and time are not used.
     */
    DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int type, int total, long time) {
            if (type == 1) {
                if (cancelRequest) {
                    showData();
                } else {
                    updateLayout();
                }
            } else if (type == 10) {
                // 按钮区显示时刷新学校入口
                if (buttonLayout.getVisibility() == View.VISIBLE) {
                    updateshchoollayout();
                }
            }
        }
    };

    /**
     * A sync counts as running while init has neither finished nor failed. The same test gates the
     * onResume sync and the clear button.
     */
    private boolean isSync() {
        return !DBCacheImpl.isDataInitFinish() && !DBCacheImpl.isDataInitFail();

    }

    /**
     * Finish is checked before fail, so if both are set the buttons are shown.
     */
    private void updateLayout() {
        if (DBCacheImpl.isDataInitFinish()) {
            showData();
        } else if (DBCacheImpl.isDataInitFail()) {
            loadingFailLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            // The animation restarts each time the loading state is shown, including on repeated
            // type 1 events.
            loadingIamge.startAnimation(loadingAnim);
            buttonLayout.setVisibility(View.GONE);
            loadingFailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the buttons whatever the init state. It is used both for a finished load and for a
     * cancelled failure.
     */
    private void showData() {
        buttonLayout.setVisibility(View.VISIBLE);
        updateshchoollayout();
        loadingFailLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

}
