/*
 * Hosts three tabbed pages of claims (all, pending, reviewed) for one mode read from the
 * IntentData extra: 0 lists the user's claim records and 1 lists claims to review, and any other
 * value shows an error and closes the screen. Each page is an ApplyForSthFragment built with the
 * mode and a status code for its tab.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.androidkun.xtablayout.XTabLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.fragment.ApplyForSthFragment;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ApplyForSthListActivity extends BaseTitleActivity {
    private int mApplyAcType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is absent, so a plain launch shows claim records.
        mApplyAcType = getIntent().getIntExtra("IntentData", 0);
        switch (mApplyAcType) {
            case 0://申领记录
            case 1://申领审核
                setContentView(R.layout.activity_apply_for_sth_list);
                initView();
                break;
            default:
                showMessage("invalid type");
                finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static pool held on the fragment class so it does not outlive this screen.
        ApplyForSthFragment.recyclerPool = null;
        super.onDestroy();
    }

    private void initView() {
        XTabLayout tabLayout = findViewById(R.id.apply_for_sth_tab);
        ViewPager mPager = findViewById(R.id.apply_for_sth_mainPager);
        mPager.setAdapter(new ApplyForSthPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(mPager);
        // With only three pages, a limit of 3 keeps every page alive once created instead of
        // letting the pager destroy off-screen ones.
        mPager.setOffscreenPageLimit(3);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        switch (mApplyAcType) {
            case 0:
                setTitleMiddle("申领记录");
                break;
            case 1:
                setTitleMiddle("申领审核");
                break;
            default:
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                }
            }
        };
    }

    //申领列表切换栏适配器
    private class ApplyForSthPagerAdapter extends FragmentStatePagerAdapter {
        ApplyForSthPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "全部";
                case 1:
                    return "待审核";
                default:
                    return "已审核";
            }
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Status codes per tab are 99 for all, 0 for pending and 1 for reviewed,
                    // matching the titles in getPageTitle; any position past 1 falls to the
                    // reviewed tab.
                    return ApplyForSthFragment.newInstance(mApplyAcType, 99);
                case 1:
                    return ApplyForSthFragment.newInstance(mApplyAcType, 0);
                default:
                    return ApplyForSthFragment.newInstance(mApplyAcType, 1);
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        //每次刷新都重新创建页面
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}
