/*
 * Lists teacher leave requests on three tabs: my requests, awaiting my approval, and approved.
 * Each tab is a TeacherLeaveListFragment given its index and the current status filter. The filter
 * dialog and results from child screens change status or the selected tab, then call
 * notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, that call rebuilds every
 * fragment with the current status.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.androidkun.xtablayout.XTabLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.fragment.TeacherLeaveListFragment;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class TeacherLeaveListActivity extends BaseTitleActivity implements ScreenDialog.onScreenListener {
    private TeacherLeavePagerAdapter mAdapter;
    private ViewPager teacher_leave_mainPager;
    private XTabLayout teacher_leave_tab;
    private ImageView add_teacher_leave;
    /**
     * Every fragment receives this as its filter. 99 is the starting value and is restored
     * whenever the dialog returns an empty status.
     */
    private String status = String.valueOf(99); //状态
    private ScreenDialog mDialog;

    @Override
    public void initTitle() {
        setTitleMiddle("请假");
        setDefaultBack();
        setTitleRight("筛选");
    }

    @Override
    public void onScreenDialog(String status) {
        this.status = status;
        if (TextUtils.isEmpty(this.status)) {
            this.status = String.valueOf(99);
        }
        // Rebuilds all three pages so each new fragment gets the updated status.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickRight() {
        // Created on first use and then reused, so the dialog keeps its state between openings.
        if (mDialog == null) {
            mDialog = new ScreenDialog(this, this);
        }
        mDialog.show();
    }

    @Override
    protected void onDestroy() {
        //清空静态的 recyclerPool
        TeacherLeaveListFragment.recyclerPool = null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_leave_home);
        initView();
    }

    private void initView() {
        teacher_leave_tab = findViewById(R.id.teacher_leave_tab);
        teacher_leave_mainPager = findViewById(R.id.teacher_leave_mainPager);
        add_teacher_leave = findViewById(R.id.add_teacher_leave);
        add_teacher_leave.setOnClickListener(mUnDoubleClickListener);
        mAdapter = new TeacherLeavePagerAdapter(getSupportFragmentManager());
        teacher_leave_mainPager.setAdapter(mAdapter);
        teacher_leave_tab.setupWithViewPager(teacher_leave_mainPager);
        // With three pages, a limit of 3 keeps every fragment alive, so switching tabs does not
        // reload them.
        teacher_leave_mainPager.setOffscreenPageLimit(3);
    }


    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.add_teacher_leave:
                        // Request code 3 is handled in onActivityResult by returning to the
                        // my-requests tab.
                        startActivityForResult(new Intent(TeacherLeaveListActivity.this, TeacherLeaveRequestActivity.class), 3);
                        break;
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // IntentData uses the detail screen's operate codes. 0 (cancel) goes to tab 0, 1
                // or 2 (pass or fail) go to tab 1, and any other value, such as 3, leaves the tab
                // unchanged.
                case 0:
                    int IntentData = data.getIntExtra("IntentData", 0);
                    switch (IntentData) {
                        case 0:
                            teacher_leave_mainPager.setCurrentItem(0);
                            break;
                        case 1:
                            teacher_leave_mainPager.setCurrentItem(1);
                            break;
                        case 2:
                            teacher_leave_mainPager.setCurrentItem(1);
                            break;
                    }
                    break;
                case 3:
                    teacher_leave_mainPager.setCurrentItem(0);
                    break;
            }
            // Runs for any RESULT_OK, including unknown request codes, and rebuilds every page.
            mAdapter.notifyDataSetChanged();
        }
    }

    private class TeacherLeavePagerAdapter extends FragmentStatePagerAdapter {
        TeacherLeavePagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {
            // Any index other than 0 or 1 maps to tab 2, matching getCount's three pages.
            switch (i) {
                case 0:
                    return TeacherLeaveListFragment.newInstance(0, status);
                case 1:
                    return TeacherLeaveListFragment.newInstance(1, status);
                default:
                    return TeacherLeaveListFragment.newInstance(2, status);
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Tells ViewPager that no existing fragment is still valid, so every
            // notifyDataSetChanged recreates all pages through getItem.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "我的申请";
                case 1:
                    return "待我审批";
                default:
                    return "已审批";
            }
        }
    }
}
