/*
 * Shows lists of posts in tabs: a ViewPager whose pages are ShowFragment views, one per function
 * title plus a final page for the user's own posts. onCreate starts fetching titles and lists and
 * registers this activity with ShowUtil and ShowDBImpl; onDestroy removes both registrations. Each
 * new title list goes through resetFuncTitles, which rebuilds the pages, reusing old ones from a
 * cache, and requests the first batch of every list. Results from list loads go to the page whose
 * func_id matches, while database changes refresh every page.
 */
package garneRio.EduYunClient.plugin.plugin_show;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_show.data.FuncTitle;
import garneRio.EduYunClient.plugin.plugin_show.fragment.FuncShowFragment;
import garneRio.EduYunClient.plugin.plugin_show.fragment.MyShowFragment;
import garneRio.EduYunClient.plugin.plugin_show.fragment.ShowFragment;
import garneRio.EduYunClient.plugin.plugin_show.util.JumpUtil;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ShowActivity extends BaseTitleActivity implements ShowUtil.OnGetShowListener, ShowDBImpl.onShowChangeListener, FuncTitle.onFuncTitlesListener {
    /**
     * Holds up to 100 spare views of view type 0 (set in onCreate) and is public, so any code
     * holding this activity can share one pool.
     */
    public RecyclerView.RecycledViewPool mRecyclePool;
    MPagerAdapter mAdapter;
    ViewPager mViewPager;
    MyShowFragment myShowFragment;
    /**
     * Index i names page i, and getPageTitle depends on this alignment with fragments.
     */
    final List<FuncTitle> funcTitles = new ArrayList<>();
    /**
     * True only between onResume and onPause; showResult shows messages only while it is true.
     */
    private boolean bResume = false;
    /**
     * Pages taken off the pager by resetFuncTitles wait here so getFragment can reuse them instead
     * of building new ones.
     */
    final List<ShowFragment> fragmentCache = new ArrayList<>();
    /**
     * The adapter's pages in order. Until the first reset this list is empty; after a reset the
     * last entry is always myShowFragment.
     */
    final List<ShowFragment> fragments = new ArrayList<>();
    private TabLayout mTablayout;
    public ShareUtil mShare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);
        mRecyclePool = new RecyclerView.RecycledViewPool();
        mRecyclePool.setMaxRecycledViews(0, 100);
        initView();
        // The loading indicator is dismissed only when a callback delivers a non-null title list.
        showLoad();
        FuncTitle.getFuncTitles(this, this);
        ShowUtil.getShowList(this);
        ShowDBImpl.addOnShowChangeListener(this);
        ShowDBImpl.check(this);
        mShare = JumpUtil.getShareUtil(this);
        ShowUtil.addOnGetShowListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        bResume = true;
        // Updates the shows on every return to the foreground, not only on first creation.
        ShowUtil.updateShows(this);
    }

    @Override
    public void onPause() {
        bResume = false;
        super.onPause();
    }

    private void resetFuncTitles() {
        int item = mViewPager.getCurrentItem();
        int count = funcTitles.size();
        // myShowFragment is moved into the cache too, but getFragment drops it, so it is added
        // back explicitly after the function pages.
        fragmentCache.addAll(fragments);
        for (ShowFragment fragment : fragmentCache) {
            fragment.resetData();
        }
        fragments.clear();
        if (mAdapter != null) {
            // Notifying right after clearing makes the pager detach every old page
            // (getItemPosition returns POSITION_NONE) before any of them is handed out again.
            mAdapter.notifyDataSetChanged();
        }
        if (count == 0) {
            mTablayout.setVisibility(View.GONE);
        } else {
            mTablayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < count; i++) {
                FuncTitle ft = funcTitles.get(i);
                FuncShowFragment fragment = getFragment();
                fragment.setFunc_id(ft.func_id);
                fragments.add(fragment);
            }
        }
        fragments.add(myShowFragment);
        mAdapter.notifyDataSetChanged();
        // The count excludes the mine page: 3 titles give 4 fixed tabs, and 4 titles give 5 tabs
        // that scroll.
        if (count <= 3) {
            mTablayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            mTablayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        // The old position is kept only if it still exists, e.g. tab 5 selected with 2 titles
        // gives a count of 3, so tab 0 is selected.
        if (item < 0 || item >= mAdapter.getCount()) {
            item = 0;
        }
        mTablayout.getTabAt(item).select();
        // Load id 0 asks for the first batch of each list; showResult treats id 0 as the end of a
        // refresh.
        ShowUtil.requestMyShowList(this, 0);
        for (FuncTitle ft : funcTitles) {
            ShowUtil.requestFuncShowList(this, ft.func_id, 0);
        }
    }

    /**
     * Takes cached pages from the head. Any page that is not a FuncShowFragment is removed and
     * skipped by recursion, and a new page is built only once the cache is empty.
     */
    private FuncShowFragment getFragment() {
        if (fragmentCache.size() > 0) {
            ShowFragment fragment = fragmentCache.get(0);
            fragmentCache.remove(0);
            if (fragment instanceof FuncShowFragment) {
                return (FuncShowFragment) fragment;
            } else {
                return getFragment();
            }
        }
        FuncShowFragment fragment = new FuncShowFragment(this);
        fragment.setShowActivity(this);
        return fragment;
    }

    @Override
    public void onDestroy() {
        // Removes the listeners before clearing the shared lists, so clearing does not call back
        // into this finished activity.
        ShowDBImpl.removeOnShowChangeListener(this);
        ShowUtil.removeOnGetShowListener(this);
        ShowDBImpl.clearShowList();
        ShowUtil.clearfuncComplete();
        super.onDestroy();
    }

    @Override
    public void showAll() {
        refresh();
    }

    @Override
    public void showFuncChange(int func_id) {
        // Only the first page with a matching func_id is refreshed. Id 0 reaches the mine page.
        for (ShowFragment fragment : fragments) {
            if (func_id == fragment.getFunc_id()) {
                fragment.refresh();
                return;
            }
        }
    }

    @Override
    public void showChange(long show_id, String func_id) {
        refresh();
    }

    @Override
    public void showDelete(long show_id, String func_id) {
        refresh();
    }

    private void refresh() {
        for (ShowFragment fragment : fragments) {
            fragment.refresh();
        }
    }

    private void initView() {
        mTablayout = (TabLayout) findViewById(R.id.func_title_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.func_viewpager);
        // Tabs are linked before the adapter is set; TabLayout builds them from the adapter's page
        // titles.
        mTablayout.setupWithViewPager(mViewPager);
        myShowFragment = new MyShowFragment(this);
        myShowFragment.setShowActivity(this);
        // Func id 0 marks the mine page, so results and change events for id 0 reach it.
        myShowFragment.setFunc_id(0);
        mAdapter = new MPagerAdapter();
        mViewPager.setAdapter(mAdapter);
        findViewById(R.id.show_add).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                startActivity(new Intent(ShowActivity.this, ShowPublishActivity.class));
            }
        });
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.show_name));
        setDefaultBack();
        ImageView mTitleRight = new ImageView(this);
        mTitleRight.setImageResource(R.drawable.screening_show);
        setTitleRight(mTitleRight);
    }

    @Override
    public void onClickRight() {
        // Request code 11 is checked again in onActivityResult.
        startActivityForResult(new Intent(this, ShowFilterActivity.class), 11);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final int count;
        // A size above 1 means at least one function page besides the mine page. With 3 function
        // pages, count is 4 and pages 0 to 2 are reloaded.
        if (resultCode == RESULT_OK && requestCode == 11 && (count = fragments.size()) > 1) {
            // all pages except the last ("mine") page are reloaded after filtering
            int last = count - 1;
            int currentItem = mViewPager.getCurrentItem();
            ShowFragment fragment;
            for (int i = 0; i < last; i++) {
                fragment = fragments.get(i);
                if (i == currentItem) {
                    // The visible page first tries a refresh the user can see, and falls back to a
                    // plain request if startRefresh returns false. Other pages always reload
                    // directly.
                    if (!fragment.startRefresh()) {
                        fragment.startRequest();
                    }
                } else {
                    fragment.startRequest();
                }
            }
        }
    }

    /**
     * 获取分享列表后的回调
     */
    @Override
    public void showResult(int func_id, long load_id, int result, String message) {
        for (ShowFragment fragment : fragments) {
            if (func_id != fragment.getFunc_id()) {
                continue;
            }
            // Load id 0 is a first-batch request, as issued by resetFuncTitles, so the refresh
            // indicator stops.
            if (load_id == 0) {
                fragment.stopRefresh();
            }
            if (TextUtils.isEmpty(message)) {
                // An empty message counts as success. loadComplete gets true when result is below
                // 10, e.g. 4 gives true and 10 gives false.
                fragment.loadComplete(result < 10);
            } else {
                fragment.stopLoadMore();
            }
            break;
        }
        // Messages appear only while resumed and only for the visible tab, so loads on background
        // pages stay quiet.
        if (bResume && !TextUtils.isEmpty(message)) {
            int item = mViewPager.getCurrentItem();
            if (item < fragments.size() && fragments.get(item).getFunc_id() == func_id) {
                showMessage(message);
            }
        }
    }

    /**
     * 获取分享功能列表的结果回调
     */
    @Override
    public void onFuncList(List<FuncTitle> funcTitles) {
        // A null list keeps the previous titles but still rebuilds the pages from them.
        if (funcTitles != null) {
            dismissLoad();
            this.funcTitles.clear();
            this.funcTitles.addAll(funcTitles);
        }
        resetFuncTitles();
    }

    /**
     * 功能列表结果回调，列表有变化时才重建页面
     */
    @Override
    public void onFuncResult(List<FuncTitle> funcTitles) {
        if (funcTitles != null) {
            dismissLoad();
            // The lists match only if they are equal item by item in the same order, so the same
            // titles reordered still cause a rebuild.
            boolean bEQ = funcTitles.size() == this.funcTitles.size();
            if (bEQ) {
                for (int i = 0, length = funcTitles.size(); i < length; i++) {
                    if (!funcTitles.get(i).equals(this.funcTitles.get(i))) {
                        bEQ = false;
                        break;//不相等的情况
                    }
                }
            }
            if (!bEQ) {
                this.funcTitles.clear();
                this.funcTitles.addAll(funcTitles);
                resetFuncTitles();
            }
        }
    }

    /**
     * Pages are the ShowFragment objects themselves, used directly as views, not platform
     * fragments.
     */
    private class MPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Pages are the views themselves. With POSITION_NONE every page is rebuilt on
         * notifyDataSetChanged, and destroyItem detaches each old page first.
         * containView keeps it from being added twice, since addView throws for a view that
         * already has a parent.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = fragments.get(position);
            if (!containView(container, view)) {
                container.addView(view);
            }
            return view;
        }

        boolean containView(ViewGroup container, View view) {
            // Looks for the exact instance in the container's current children.
            int count = container.getChildCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    if (view == container.getChildAt(i)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page so instantiateItem can attach it again later.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position past the titles is the last page and gets the "mine" label.
            if (position >= 0 && position < funcTitles.size()) {
                return funcTitles.get(position).func_name;
            } else {
                return "我的";
            }
        }
    }
}
