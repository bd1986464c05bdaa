/*
 * Shows two guard ranking lists for one live session, this week's list and the overall
 * contribution list, as a two-page ViewPager under two header tabs. go() passes anchor_name and
 * live_id as extras, and onCreate reads them, binds the views and requests both lists. The
 * response callback runs on the UI thread, stores the lists in GetRankEntity's static this_rank
 * and all_rank fields, and only then builds the two GuardRankingFragment pages. Tapping a header
 * and swiping a page both restyle the headers and move the pager to the matching page.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.GetRankEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.fragment.GuardRankingFragment;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 描述：本周守护榜||贡献榜
 */
public class RankingListActivity extends BaseTitleActivity {
    /**
     * Header rows that act as tabs: layout_this is page 0 and layout_all is page 1.
     */
    private LinearLayout layout_this, layout_all;
    /**
     * The selected title turns orange and the other turns black, and each *line view is an
     * underline that is visible only under the selected title.
     */
    private TextView tv_this, tv_all, tv_thisline, tv_allline;
    /**
     * Each index below this count is passed to GuardRankingFragment.newInstance, so page 0 matches
     * the this-week header and page 1 matches the overall header.
     */
    private int fragmentCount = 2;
    private ViewPager ranking_mainPager;
    private List<Fragment> homeFragmentList;
    /**
     * Index of the page the pager showed after its last update pass. It starts at 0 because the
     * first page is selected by default.
     */
    private int typeNumNow = 0;
    private String anchor_name = "";
    /**
     * getIntentData overwrites this value, and it becomes 0 when the extra is absent.
     */
    private int live_id = 1;

    /**
     * The extra keys here must match the keys read in getIntentData.
     */
    public static void go(Context context, String anchor_name, int live_id) {
        Intent intent = new Intent(context, RankingListActivity.class);
        intent.putExtra("anchor_name", anchor_name);
        intent.putExtra("live_id", live_id);
        context.startActivity(intent);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(anchor_name + "的守护榜");
        setDefaultBack();
    }

    @Override
    public void onResume() {
        // This runs on every resume, including the first one right after onCreate, and each time
        // it replaces the shared static lists with new empty ones.
        initData();
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before getGetRankList, because that request sends live_id.
        getIntentData();
        setContentView(R.layout.activity_ranking_list);
        initView();
        // The pager is not built here. It is built only from the success branch of the response
        // callback, so after a failed request it has no adapter.
        getGetRankList();
    }

    /**
     * 获取Intent
     */
    private void getIntentData() {
        anchor_name = getIntent().getStringExtra("anchor_name");
        live_id = getIntent().getIntExtra("live_id", 0);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        GetRankEntity.this_rank = new ArrayList<>();
        GetRankEntity.all_rank = new ArrayList<>();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        ranking_mainPager = (ViewPager) findViewById(R.id.ranking_mainPager);

        layout_this = (LinearLayout) findViewById(R.id.layout_this);
        layout_all = (LinearLayout) findViewById(R.id.layout_all);

        tv_this = (TextView) findViewById(R.id.tv_this);
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_thisline = (TextView) findViewById(R.id.tv_thisline);
        tv_allline = (TextView) findViewById(R.id.tv_allline);

        layout_this.setOnClickListener(mUnDoubleClickListener);
        layout_all.setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * 初始化ViewPager
     */
    private void initFragmentPager() {
        // A fresh list on each call. Fragment i is created with index i, in page order.
        homeFragmentList = new ArrayList<>();

        for (int i = 0; i < fragmentCount; i++) {
            GuardRankingFragment mGuardRankingFragment = GuardRankingFragment.newInstance(i);
            homeFragmentList.add(mGuardRankingFragment);
        }
        //Fragmnet管理器
        HomeFragmentPagerAdapter homeFragmentPagerAdapter = new HomeFragmentPagerAdapter(getSupportFragmentManager());
        ranking_mainPager.setAdapter(homeFragmentPagerAdapter);
        // A limit equal to the page count (2) keeps both pages alive, so swiping back and forth
        // does not recreate them.
        ranking_mainPager.setOffscreenPageLimit(homeFragmentList.size());
        //默认选中第一个页面
        ranking_mainPager.setCurrentItem(0);
        ranking_mainPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // This styling is the same as in the header click listener, so swiping and tapping
                // leave the headers looking alike. Any other position changes nothing.
                switch (position) {
                    case 0:
                        tv_this.setTextColor(getResources().getColor(R.color.orange_navbar));
                        tv_thisline.setVisibility(View.VISIBLE);

                        tv_all.setTextColor(getResources().getColor(R.color.auth_pass_black));
                        tv_allline.setVisibility(View.GONE);
                        break;
                    case 1:
                        tv_this.setTextColor(getResources().getColor(R.color.auth_pass_black));
                        tv_thisline.setVisibility(View.GONE);

                        tv_all.setTextColor(getResources().getColor(R.color.orange_navbar));
                        tv_allline.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                ranking_mainPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                // Views other than the two header rows fall through and do nothing.
                switch (view.getId()){
                    case R.id.layout_this:
                        tv_this.setTextColor(getResources().getColor(R.color.orange_navbar));
                        tv_thisline.setVisibility(View.VISIBLE);

                        tv_all.setTextColor(getResources().getColor(R.color.auth_pass_black));
                        tv_allline.setVisibility(View.GONE);
                        ranking_mainPager.setCurrentItem(0);
                        break;
                    case R.id.layout_all:
                        tv_this.setTextColor(getResources().getColor(R.color.auth_pass_black));
                        tv_thisline.setVisibility(View.GONE);

                        tv_all.setTextColor(getResources().getColor(R.color.orange_navbar));
                        tv_allline.setVisibility(View.VISIBLE);
                        ranking_mainPager.setCurrentItem(1);
                        break;
                }
            }
        };
    }

    public class HomeFragmentPagerAdapter extends FragmentStatePagerAdapter {
        public HomeFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment already built for this position instead of creating a new one.
            return homeFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return homeFragmentList.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            // Keeps typeNumNow equal to the pager's current page after every add or remove pass.
            if (typeNumNow != ranking_mainPager.getCurrentItem()) {
                typeNumNow = ranking_mainPager.getCurrentItem();
            }
        }

    }

    /**
     * 获取本周守护榜和贡献榜
     */
    private void getGetRankList() {
        GetRankEntity.getGetRankList(RankingListActivity.this, RankingListActivity.this, live_id, new GetRankEntity.onGuardListener() {
            @Override
            public void onGuard(final List<GetRankEntity.Guard> this_rank, final List<GetRankEntity.Guard> all_rank, final String reason) {
                // The result is handed to the main thread because the views and the pager are
                // touched inside.
                RankingListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the reason "ok_json" counts as success. Any other reason shows a
                        // generic network message and leaves the pager unbuilt.
                        if (!reason.equals("ok_json"))
                            showMessage("网络异常");
                        else {
                            // Both lists are stored in the shared static fields before
                            // initFragmentPager creates the fragments.
                            GetRankEntity.this_rank = this_rank;//本周守护列表
                            GetRankEntity.all_rank = all_rank;//贡献榜列表
                            initFragmentPager();
                        }
                    }
                });
            }
        });
    }
}
