/*
 * Shows repair requests in four swipeable tabs, each backed by a RepairsListFragment built with a
 * status code: 99 for the first tab, then 1, 2 and 3. initView gives the pager its adapter before
 * binding the tab strip to it, so the tab labels come from getPageTitle in the same order as
 * getItem.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.androidkun.xtablayout.XTabLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair.fragment.RepairsListFragment;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 报修列表，按状态分页：99 全部，1、2、3 各状态
 */
public class RepairsListActivity extends BaseTitleActivity {
    private XTabLayout repairs_tab;
    private ViewPager repairs_mainPager;
    private RepairsPagerAdapter mAdapter;

    @Override
    public void initTitle() {
        setTitleMiddle("报修列表");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repairs_home);
        initView();
    }
    private void initView(){
        repairs_tab = (XTabLayout)findViewById(R.id.repairs_tab);
        repairs_mainPager = (ViewPager)findViewById(R.id.repairs_mainPager);
        mAdapter = new RepairsPagerAdapter(getSupportFragmentManager());
        repairs_mainPager.setAdapter(mAdapter);
        repairs_tab.setupWithViewPager(repairs_mainPager);
        // With four pages, a limit of 3 puts every other page within reach of the current one, so
        // all four fragments are created and kept alive instead of being torn down while swiping.
        repairs_mainPager.setOffscreenPageLimit(3);
    }

    private class RepairsPagerAdapter extends FragmentStatePagerAdapter {

        RepairsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds a fresh fragment per position; the default branch serves position 3, the last
         * index getCount allows.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return RepairsListFragment.newInstance(99);
                case 1:
                    return RepairsListFragment.newInstance(1);
                case 2:
                    return RepairsListFragment.newInstance(2);
                default:
                    return RepairsListFragment.newInstance(3);

            }
        }

        @Override
        public int getCount() {
            return 4;
        }

        /**
         * Reporting every page as gone makes notifyDataSetChanged destroy and rebuild all
         * fragments through getItem rather than reusing them.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        /**
         * Titles must follow the order in getItem, since position 0 here labels the status-99
         * page, 1 labels status 1, and so on.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "全部";
                case 1:
                    return "待审核";
                case 2:
                    return "待维修";
                default:
                    return "待验收";
            }
        }
    }
}
