/*
 * Meeting attendance list with four status tabs, each backed by a MeetingFragment in a ViewPager,
 * plus a title button for the user's own sign-ins and an add-meeting button. onCreate first calls
 * initGo, which asks the server for an Integer permission value. A reply of 0 forwards to
 * MyAttendanceActivity and finishes this screen, and any other value keeps the list. The layout is
 * built right after the request is sent, so the tabs appear while the answer is pending. Tabs and
 * pager are kept in step in both directions: swipes update the tab through
 * TabLayoutOnPageChangeListener, and tab taps move the pager.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.adapter.MeetingPagerAdapter;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceJurisdictionResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.fragment.MeetingFragment;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class MeetingAttendanceListActivity extends BaseTitleActivity {

    private TabLayout meeting_table;
    private ViewPager viewPager;
    private List<Fragment> fragmentList = new ArrayList<>();
    private ImageView imageView;

    @Override
    public void initTitle() {
        setTitleMiddle("会议考勤");
        setDefaultBack();
        setTitleRight("我的签到");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initGo();
        setContentView(R.layout.activity_meeting_attendance);
        initview();
    }

    private void initGo() {
        // The loading indicator is shown before the network check, so the no-network branch must
        // dismiss it itself before returning.
        showLoad();
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            dismissLoad();
            return;
        }
        MeetingAttendanceJurisdictionResult.getMeetingAttendance(this, new OnResultListener<Integer>() {
            @Override
            public void onResult(Integer r, String resultMessage) {
                dismissLoad();
                // A null result means the request failed and the message is shown; any non-null
                // value other than 0 leaves the list screen open.
                if (r != null) {
                    if (r == 0) {
                        startActivity(new Intent(MeetingAttendanceListActivity.this, MyAttendanceActivity.class));
                        finish();
                    }
                } else {
                    showMessage(resultMessage);
                }
            }
        });
    }

    private void initview() {
        meeting_table = (TabLayout) findViewById(R.id.meeting_table);
        viewPager = (ViewPager) findViewById(R.id.meeting_pager);
        imageView = (ImageView) findViewById(R.id.add_teacher_leave);
        // The add button goes through mUnDoubleClickListener; its clicks are handled in
        // getUnDoubleClickListener below.
        imageView.setOnClickListener(mUnDoubleClickListener);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(meeting_table));
        meeting_table.addTab(meeting_table.newTab().setText("全部"));
        meeting_table.addTab(meeting_table.newTab().setText("待签到"));
        meeting_table.addTab(meeting_table.newTab().setText("签到中"));
        meeting_table.addTab(meeting_table.newTab().setText("签到结束"));
        // Each fragment's first argument pairs with the tab at the same position: 99 for "全部",
        // then 0, 1 and 2 for the next three tabs. Adding the fragments in a different order would
        // make tabs show the wrong lists. The second argument is 0 for all four.
        fragmentList.add(MeetingFragment.newInstance(99,0));
        fragmentList.add(MeetingFragment.newInstance(0,0));
        fragmentList.add(MeetingFragment.newInstance(1,0));
        fragmentList.add(MeetingFragment.newInstance(2,0));


        MeetingPagerAdapter adapter = new MeetingPagerAdapter(getSupportFragmentManager(), this, fragmentList);
        viewPager.setAdapter(adapter);
        meeting_table.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab taps move the pager with animation; together with the page-change listener
                // this keeps the selected tab and the visible page the same.
                viewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    /**
     * Only clicks on add_teacher_leave are acted on, opening MeettingAttendanceAddActivity; other
     * view ids fall through the switch without effect.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.add_teacher_leave:
                        //添加会议
                        startActivity(new Intent(MeetingAttendanceListActivity.this, MeettingAttendanceAddActivity.class));
                        break;
                }
            }
        };
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // Opens the user's own sign-ins and leaves this list on the back stack, unlike the
        // permission redirect in initGo, which finishes it.
        startActivity(new Intent(MeetingAttendanceListActivity.this, MyAttendanceActivity.class));
    }
}
