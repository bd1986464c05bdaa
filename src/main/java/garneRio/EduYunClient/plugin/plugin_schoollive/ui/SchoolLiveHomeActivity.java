/*
 * Home screen for school live: a tab strip over a pager with one SchoolLiveFramgnet per home-page
 * tag, plus a button whose target screen depends on the user's apply_status. onCreate requests
 * accusation types and the gift list, whose images it downloads to a local cache, and then the tag
 * list behind a loading indicator. The onHomePageTagListener callbacks refill mHomePageTags in
 * place and call resetTags. Because getItemPosition returns POSITION_NONE, every change destroys
 * all pages, and each destroyed fragment goes into cacheFragments so getFragment can reuse it. The
 * result object is kept in homePageRcsResult, and the live button requests it again while it is
 * still null.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.androidkun.xtablayout.XTabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.utils.DownloadFileTask;
import garneRio.EduYunClient.plugin.plugin_schoollive.db.accusation.AccusationType;
import garneRio.EduYunClient.plugin.plugin_schoollive.db.hometag.HomePageTag;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.EndLiveEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.GiftEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.HomePageRcsResult;
import garneRio.EduYunClient.plugin.plugin_schoollive.fragment.SchoolLiveFramgnet;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.LivingAnchorActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;

public class SchoolLiveHomeActivity extends BaseTitleActivity implements SchoolLiveNetUtils.onHomePageTagListener {
    /**
     * The strip is bound to the pager through setupWithViewPager, so its tab titles come from the
     * adapter's getPageTitle.
     */
    private XTabLayout mTablayout;
    private ViewPager home_viewpager;
    /**
     * The only source of pages for the adapter. It is changed only through clear and addAll, so
     * the adapter always reads the same list.
     */
    private final List<HomePageTag> mHomePageTags = new ArrayList<>();
    private HomeFragmentPagerAdapter mAdapter;
    /**
     * Stays null until onHomePageTagResult receives a non-null result. clickLive does nothing
     * while it is null.
     */
    private HomePageRcsResult homePageRcsResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_schoollive);
        initView();
        AccusationType.requestAccusationTypes(this);
        getGift();
        // The loading indicator is shown before the tag request and is dismissed in the tag
        // callbacks.
        showLoad();
        SchoolLiveNetUtils.getHomePageTags(this, this);
    }

    private void getGift() {
        GiftEntity.getGift(this, new OnNetRequestListener<GiftEntity>() {

            @Override
            public void onRequest(GiftEntity entity, String errorMsg) {
                // An error message is shown, but a non-null entity is still processed after it.
                if (!TextUtils.isEmpty(errorMsg)) {
                    showMessage(errorMsg);
                }
                if (entity != null) {
                    GiftEntity.Gift gift;
                    for (int i = 0; i < entity.giftList.size(); i++) {
                        gift = entity.giftList.get(i);
                        DownloadFileTask task = new DownloadFileTask();
                        String path = LocalCacheUtil.getGiftImagePath(SchoolLiveHomeActivity.this);
                        File file = new File(path);
                        // mkdir creates only the last folder level, and its result is not checked.
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        // For pic "a/b/rose.png", nameStart is 3, the index of the last '/', and
                        // nameEnd is 8. The name appended is therefore "/rose", slash included.
                        // With no '.' after the slash, the rest of pic is used; with no '/' at
                        // all, the name starts at index 0.
                        int nameStart = gift.pic.lastIndexOf('/') >= 0 ? gift.pic.lastIndexOf('/') : 0;
                        int nameEnd = gift.pic.lastIndexOf('.');
                        path = path + gift.pic.substring(nameStart, nameEnd > nameStart ? nameEnd : gift.pic.length());
                        String[] params = {gift.pic, path};
                        // Each gift gets its own task, which receives the source URL and then the
                        // local target path.
                        task.execute(params);
                    }
                }
            }


        });
    }

    @Override
    public void initTitle() {
        setTitleMiddle("校园直播");
        setDefaultBack();
        setTitleRightImage(R.drawable.search_icon);
    }

    @Override
    public void onClickRight() {
        // The search icon set in initTitle opens the search screen.
        startActivity(new Intent(this, SearchHomeActivity.class));
    }

    private void initView() {
        mTablayout = (XTabLayout) findViewById(R.id.schoollive_home_tab);
        home_viewpager = (ViewPager) findViewById(R.id.home_mainPager);
        mAdapter = new HomeFragmentPagerAdapter(getSupportFragmentManager());
        home_viewpager.setAdapter(mAdapter);
        mTablayout.setupWithViewPager(home_viewpager);

        findViewById(R.id.home_select_live).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                // While no result is cached, the click marks loading with LOADING_GET_STATE and
                // requests it. onHomePageTagResult checks that state and continues into clickLive.
                if (homePageRcsResult == null) {
                    showLoad(LOADING_GET_STATE);
                    SchoolLiveNetUtils.requestHomePageTags(SchoolLiveHomeActivity.this, SchoolLiveHomeActivity.this);
                } else
                    clickLive();
            }
        });
    }

    private void clickLive() {
        if (homePageRcsResult == null) return;
        // Status 0 opens the review-pending screen and 1 opens live selection. Status 5 opens live
        // selection with IntentData set to false, and every other value opens the apply screen
        // with the protocol.
        switch (homePageRcsResult.apply_status) {
            case 0://审核中
                showMessage("您的直播/录播权限还在审核中哦~");
                startActivity(new Intent(SchoolLiveHomeActivity.this, AutidingActivity.class));
                break;
            case 1:
                startActivity(new Intent(SchoolLiveHomeActivity.this, SelectLiveActivity.class));
                break;
            case 5:
                Intent intent1 = new Intent(SchoolLiveHomeActivity.this, SelectLiveActivity.class);
                intent1.putExtra("IntentData", false);
                startActivity(intent1);
                break;
            default://其他状态进入申请页
                Intent intent = new Intent(SchoolLiveHomeActivity.this, ApplyForLiveAvtivity.class);
                intent.putExtra("protocol", homePageRcsResult.protocol);
                startActivity(intent);
        }
    }

    private void resetTags() {
        // The current page is read before notifyDataSetChanged rebuilds the pages, so it can be
        // selected again afterwards.
        int standPageIndex = home_viewpager.getCurrentItem();
        int itemCount = mHomePageTags.size();
        //设置适配器通知变化，会一次性销毁所有View（所有Fragment），进行清除操作；如果不通知变化，会调用destroyItem时需要开发者自行清除Fragment
        mAdapter.notifyDataSetChanged();
        // The offscreen limit equals the tag count, so all rebuilt pages stay alive.
        home_viewpager.setOffscreenPageLimit(itemCount);
        // The tab strip is hidden when there is one tag or none.
        if (itemCount <= 1)
            mTablayout.setVisibility(View.GONE);
        else
            mTablayout.setVisibility(View.VISIBLE);
        //越界时回到第一页
        if (standPageIndex < 0 || standPageIndex >= mAdapter.getCount())
            standPageIndex = 0;
        //由于selectTab底层会更新viewpager,故执行滚动
        XTabLayout.Tab newTab = mTablayout.getTabAt(standPageIndex);
        // getTabAt returns null when there are no tabs, and then nothing is selected.
        if (newTab != null)
            newTab.select();
    }

    @Override
    public void onHomePageTagList(List<HomePageTag> tags) {
        // A null list is ignored, and the loading indicator stays shown.
        if (tags == null) return;
        dismissLoad();
        mHomePageTags.clear();
        mHomePageTags.addAll(tags);
        resetTags();
    }

    @Override
    public void onHomePageTagResult(HomePageRcsResult result, String msg) {
        if (result != null) {
            homePageRcsResult = result;
            // LOADING_GET_STATE means the live button started this request, so the flow goes on to
            // clickLive instead of the resume-live dialog.
            if (isloading(LOADING_GET_STATE)) {
                dismissLoad();
                clickLive();
            } else {
                dismissLoad();
                // A positive live_id makes the dialog appear that offers a return to the live
                // room.
                if (homePageRcsResult.live_id > 0) {
                    liveDailog();//弹出回到直播间选择框
                }
            }
            // Pages are rebuilt only when the tag list actually differs, because resetTags
            // destroys every fragment.
            if (!HomePageTag.isListEquals(result.list, mHomePageTags)) {
                mHomePageTags.clear();
                mHomePageTags.addAll(result.list);
                resetTags();
            }
        } else {
            // A failed result shows its message only while a loading indicator is up. Otherwise it
            // is silent.
            if (isloading()) {
                dismissLoad();
                showMessage(msg);
            }
        }
    }

    public class HomeFragmentPagerAdapter extends FragmentStatePagerAdapter {
        HomeFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments come from getFragment, so a recycled instance may be given this tag's id.
            return getFragment(mHomePageTags.get(position).id);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Every destroyed page is added to the reuse pool. The cast holds because getItem only
            // ever returns SchoolLiveFramgnet.
            cacheFragments.add((SchoolLiveFramgnet) object);
        }

        @Override
        public int getCount() {
            return mHomePageTags.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mHomePageTags.get(position).name;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;//销毁所有
        }
    }

    /**
     * Pool of fragments, filled by destroyItem and taken from the front by getFragment.
     */
    private final List<SchoolLiveFramgnet> cacheFragments = new ArrayList<>();

    private SchoolLiveFramgnet getFragment(int typeID) {
        SchoolLiveFramgnet fragment;
        // Example: after a rebuild that destroyed 3 pages, the first 3 new tags reuse those
        // fragments with new ids, and a fourth tag gets a new instance.
        if (cacheFragments.size() > 0) {
            fragment = cacheFragments.remove(0);
            fragment.setTypeID(typeID);
        } else {
            fragment = SchoolLiveFramgnet.newInstance(typeID);
        }
        return fragment;
    }

    /**
     * 弹出回到直播间选择框
     */
    private void liveDailog() {
        // Confirm reopens the anchor live screen with the cached live_id and convention. Cancel
        // ends that live.
        CommonDialogImpl.Build(this).setTitle(getResources().getString(R.string.back_live))
                .setMessage(getResources().getString(R.string.your_fans))
                .setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SchoolLiveHomeActivity.this, LivingAnchorActivity.class);
                        intent.putExtra("live_id", homePageRcsResult.live_id);
                        intent.putExtra("convention", homePageRcsResult.convention);
                        startActivity(intent);
                    }
                }).setCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ending the live passes an empty third argument. Success is silent, and only an
                // error message is shown.
                EndLiveEntity.endLive(SchoolLiveHomeActivity.this, homePageRcsResult.live_id, homePageRcsResult.live_name, "",
                        new OnNetRequestListener<EndLiveEntity>() {
                            @Override
                            public void onRequest(EndLiveEntity entity, String errorMsg) {
                                if (!TextUtils.isEmpty(errorMsg)) {
                                    showMessage(errorMsg);
                                }
                            }
                        });
            }
        }).showconfirm();
    }

    /**
     * Loading-state tag that marks a result request started by the live button.
     */
    private static final int LOADING_GET_STATE = 0x11;
}
