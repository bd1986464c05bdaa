/*
 * Builds and refreshes the home tab: an advert banner, a module grid, a flipper of latest messages
 * or undone work, and an education-news list with pull-to-refresh and load-more. onCreateView
 * wires the views and then asks for the user's identities. The identity callback calls
 * updateFragment, which sets the title, chooses the layout for the user type and calls updateMsg.
 * updateMsg starts several asynchronous requests, and each callback writes shared list fields and
 * redraws its part of the page. setModules is called from many of these callbacks and from
 * onResume, so it always rebuilds from whatever module and red-dot data is cached at that moment.
 */
package garneRio.EduYunClient.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.account.IdentityBeanDB;
import garneRio.EduYunClient.db.module.ModuleEntity;
import garneRio.EduYunClient.net.handler.EduHandler;
import garneRio.EduYunClient.plugin.plugin_commonutils.CaptureActivity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.CommonTipDialog;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.ui.home.AdvertPage.AdvertPageManager;
import garneRio.EduYunClient.ui.home.AdvertPage.AutoScrollViewPager;
import garneRio.EduYunClient.ui.home.AdvertPage.HomeBannerAdapter;
import garneRio.EduYunClient.ui.home.AdvertPage.NavigationPageChangeListener;
import garneRio.EduYunClient.ui.home.HomeMessage.HomeEduNewsAdapter;
import garneRio.EduYunClient.ui.home.HomeMessage.HomeNewMsgFlipper;
import garneRio.EduYunClient.ui.home.HomeMessage.HomePageResult;
import garneRio.EduYunClient.ui.home.HomeMessage.HomeUndoneWorkEntity;
import garneRio.EduYunClient.ui.home.bean.RedDot;
import garneRio.EduYunClient.ui.home.bean.SpecialModule;
import garneRio.EduYunClient.util.SkipActivityUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Registers itself as the identity listener, so onIdentityBeans is the entry point that starts the
 * first page load once the stored identities have been read.
 */
public class HomeHomePageFragment extends Fragment implements IdentityBean.onIdentityBeansListener {
    /**
     * Starts at -1 so the first non-Shanxi identity applied always counts as a change and sets the
     * parent/student panel visibility; later calls with the same user_type skip that toggling.
     */
    private int mCurrentIdentityType = -1;
    private AutoScrollViewPager mBannerPager;
    private LinearLayout points;
    private TextView msgCount, noNewMsg, undoCount;
    private HomeNewMsgFlipper msgFlipper, undoFlipper;
    private LinearLayout homeNewMessagePanel, newMsglayout, home_undowork;
    /**
     * Created lazily by the first message result and afterwards cleared and refilled in place,
     * because msgFlipper is handed this same list object and reads its size in the position
     * callback.
     */
    private List<HomePageResult> newMsgList;
    /**
     * The first non-null result is adopted as this field; later results are copied into it with
     * clear/addAll, so undoFlipper keeps a valid reference.
     */
    private List<HomeUndoneWorkEntity> undoList;
    /**
     * Holds both the first page of news and appended load-more pages; its last element's
     * original_id is the cursor for the next load-more request.
     */
    private List<HomePageResult> eduNews;
    private HomeEduNewsAdapter eduNewsAdapter;
    private ListView eduNewsListView;
    private LinearLayout eduNewsMore;
    private TextView noEduMsg;
    private LinearLayout eduNewsLoading;
    private XRefreshView xRefreshView;//刷新控件
    private ImageView mIb_online;//在线教育
    private RecyclerView mRec_module_two_columns;
    private EducationHomeAdapter mEducationHomeAdapter;
    private LinearLayout mLl_online;
    private LinearLayout mLl_no_education;
    private LinearLayout mLl_education;//爱学习
    private TextView middle;
    /**
     * Only one group is visible outside Shanxi: user_type 2 shows the two student layouts, and
     * every other type shows the common (parent) layout.
     */
    LinearLayout home_module_student_layout, home_module_parent_layout, home_module_viewpager_layout, home_extra_module_student_layout;
    ViewPager home_module_viewpager;
    private LinearLayout modulePagerPoints;//叠加模块分页指引点
    HomeModulePagerAdapter modulePagerAdapter;
    HomeBannerAdapter bannerAdapter;
    HomeModuleAdapter studentModuleAdapter, studentExtraModuleAdapter;
    NavigationPageChangeListener pageChangeListener;
    NavigationPageChangeListener modulePageChangeListener;//模块分页点滑动监听
    /**
     * Display width in raw pixels, read once in initModules; it sizes the module pager (width by
     * width*9/19) and is passed to every HomeModuleAdapter.
     */
    int pagerwidth;

    /**
     * Replaced only when a module callback delivers a non-null value, so a null result keeps the
     * previous one.
     */
    private SpecialModule mSpecialModule;
    /**
     * Placeholder for the online-education image; dislayLiveBanner shows it while the remote image
     * is loading and whenever loading fails.
     */
    private Drawable mLineDrawable;

    /**
     * Views are wired before the identity request is made, because the request's callback reaches
     * updateFragment, which returns early while middle is still null.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_homepage, container, false);
        initView(view);
        initDrawable();
        IdentityBeanDB.getUserIdentity(getActivity(), BaseData.getInstance(inflater.getContext()).uid, this);
        return view;
    }

    /**
     * Loaded once so every live-banner load can reuse the same placeholder drawable instead of
     * decoding it again.
     */
    private void initDrawable() {
        mLineDrawable = getResources().getDrawable(R.drawable.online_education);
    }

    /**
     * Called when the user switches identity elsewhere; it goes through the same update path as
     * the initial identity load.
     */
    public void onIdentityChange(IdentityBean identityBean) {
        updateFragment(identityBean);
    }

    /**
     * Runs only after initView has set middle and a bean is available. The title is trimmed to 8
     * characters: "ABCDEFGHIJ" becomes "ABCDEFGH...", and an empty name falls back to the default
     * text. no_modules is tested with a plain substring check, so "3,27,5" hides the
     * online-education panel. An empty no_modules leaves that panel's visibility unchanged.
     */
    private void updateFragment(IdentityBean bean) {
        if (middle == null) {
            return;
        }
        if (bean == null) {
            return;
        }
        if (!EduYunClientApp.isShanxi()) {
            String schoolName = bean.getShowName();
            middle.setText(TextUtils.isEmpty(schoolName) ? "示例学堂" : schoolName.length() > 8 ? (schoolName.substring(0, 8) + "...") : schoolName);
            if (!TextUtils.isEmpty(bean.no_modules)) {
                if (bean.no_modules.contains(27 + "")) {
                    mLl_online.setVisibility(View.GONE);
                } else {
                    mLl_online.setVisibility(View.VISIBLE);
                }
            }
        }
        // The layout is switched before updateMsg starts the requests, so results land in
        // containers that are already shown or hidden for this user type.
        changeIdentityType(bean.user_type, bean.isShanxi());
        updateMsg();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (HomeModuleEntity.getInstance().indexChange) {
            setModules();
        }
        if (mBannerPager != null) {
            mBannerPager.startAutoScroll();
        }
        if (BaseData.getInstance(getContext()).getIdentity().user_type == 2) {
            if (undoFlipper != null && undoList != null) {
                undoFlipper.resume();
            }
        } else {
            if (msgFlipper != null && newMsgList != null) {
                msgFlipper.resume();
            }
        }
        getModuleSign();
    }

    /**
     * Shown only in Shanxi builds, while the fragment is attached, while the four-span module grid
     * is visible and only if the tip for this key has not been shown yet. It scans only the grid's
     * currently attached child views for module 49. If that cell is not laid out on screen, no tip
     * is shown and the next setModules tries again.
     */
    private void showResourseTips(String key) {
        if (!EduYunClientApp.isShanxi()) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (mRec_module_two_columns.getVisibility() != View.VISIBLE) {
            return;
        }
        if (CommonTipDialog.hasShowTip(activity, key)) {
            return;
        }
        EducationHomeAdapter.EducationViewHolder holder = null;
        int childCount = mRec_module_two_columns.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = mRec_module_two_columns.getChildAt(i);
            EducationHomeAdapter.EducationViewHolder vh = (EducationHomeAdapter.EducationViewHolder) mRec_module_two_columns.getChildViewHolder(childAt);
            if (vh.moduleEntity != null && vh.moduleEntity.module_id == 49) {
                holder = vh;
                break;
            }
        }
        if (holder != null) {
            CommonTipDialog.CommonTipParam param = new CommonTipDialog.CommonTipParam();
            param.resId = R.drawable.tip_home_shanxi_resourse_center;
            param.size = 678;
            param.tip_size = 224;
            param.tip_pos = 112;
            param.start_end = true;
            CommonTipDialog.newInstance(activity, key, param).show(holder.iv_module);
        }
    }

    @Override
    public void onPause() {
        if (mBannerPager != null) {
            mBannerPager.stopAutoScroll();
        }
        if (BaseData.getInstance(getContext()).getIdentity().user_type == 2) {
            if (undoFlipper != null && undoList != null) {
                undoFlipper.pause();
            }
        } else {
            if (msgFlipper != null && newMsgList != null) {
                msgFlipper.pause();
            }
        }
        super.onPause();
    }


    private void initView(View view) {
        // The status-bar padding is applied only on API 19 to 22, the KitKat up to but not
        // including Marshmallow range.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            BaseActivity.setViewFitStatusBar(view.findViewById(R.id.layout_title));
        }

        Context context = view.getContext();
        middle = (TextView) view.findViewById(R.id.text_title_middle);
        //根据不同项目处理初始身份显示
        if (EduYunClientApp.isShanxi()) {
            middle.setEnabled(false);
            middle.setText("励志成长 守护未来");
        } else {
            // Identity switching from the title is offered only when more than one identity is
            // stored; with one identity the title is disabled and has no click listener.
            if (BaseData.getInstance(context).getIdentityList().size() > 1) {
                middle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.changeid, 0);
                middle.setEnabled(true);
                middle.setOnClickListener(mUnDoubleClickListener);
            } else {
                middle.setEnabled(false);
            }
        }
        mIb_online = (ImageView) view.findViewById(R.id.ib_online);
        mLl_online = (LinearLayout) view.findViewById(R.id.ll_online);
        mLl_no_education = (LinearLayout) view.findViewById(R.id.ll_no_education);
        mLl_education = (LinearLayout) view.findViewById(R.id.layout_education);
        mIb_online.setOnClickListener(mUnDoubleClickListener);
        view.findViewById(R.id.fl_title_right).setOnClickListener(mUnDoubleClickListener);

        // The refresh view wraps the page's scroll view: a pull from the top reloads everything,
        // and a pull at the bottom loads more news through the custom footer. The refresh header
        // stays visible for 2000 ms.
        xRefreshView = (XRefreshView) view.findViewById(R.id.home_rfView);
        xRefreshView.setNestedScrollView(R.id.home_scrollview);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(2000);
        xRefreshView.setCustomFooterView(new HomeRefreshViewFooter(context));
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(context).getRefreshViewHeader());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads every section and turns load-more off; the news
                // callbacks turn it back on or off again depending on how many items arrive.
                updateMsg();
                xRefreshView.setPullLoadEnable(false);
            }

            @Override
            public void onLoadMore() {
                getMoreEduNews(3);
            }
        });

        // These must run in this order before any data arrives, because the later identity and
        // data callbacks use the adapters, pagers and text views that they create.
        initHomeBanner(view);
        initModules(view);
        initNewMsg(view);
        initEduNews(view);
    }

    /**
     * Both module containers are hidden first, and setModules shows the right one when module data
     * arrives. Shanxi identities always get the education layout. Other identities toggle the
     * parent/student panels only when user_type differs from the last one applied.
     */
    private void changeIdentityType(int identityType, boolean isShanxi) {
        home_module_viewpager.setVisibility(View.GONE);
        mRec_module_two_columns.setVisibility(View.GONE);
        if (isShanxi) {
            mLl_no_education.setVisibility(View.GONE);
            mLl_education.setVisibility(View.VISIBLE);
        } else {
            mLl_no_education.setVisibility(View.VISIBLE);
            mLl_education.setVisibility(View.GONE);
            if (home_module_parent_layout != null && mCurrentIdentityType != identityType) {
                mCurrentIdentityType = identityType;
                if (mCurrentIdentityType == 2) {
                    home_module_parent_layout.setVisibility(View.GONE);
                    home_module_student_layout.setVisibility(View.VISIBLE);
                    home_extra_module_student_layout.setVisibility(View.VISIBLE);
                } else {
                    home_module_parent_layout.setVisibility(View.VISIBLE);
                    home_module_student_layout.setVisibility(View.GONE);
                    home_extra_module_student_layout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The banner adapter gets the same eduHandler that AdvertPageManager is given in updateMsg, so
     * an advert update message redraws the pages and dots here.
     */
    private void initHomeBanner(View view) {
        mBannerPager = (AutoScrollViewPager) view.findViewById(R.id.banner_viewpager);
        bannerAdapter = new HomeBannerAdapter(getActivity(), eduHandler);
        mBannerPager.setAdapter(bannerAdapter);
        mBannerPager.setPageMargin(0);
        points = (LinearLayout) view.findViewById(R.id.banner_points);
    }

    private void initModules(View view) {
        // The width is in pixels, for example 1080 on a 1080-wide display, and it is used as-is
        // for the module pager's size.
        pagerwidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        home_module_viewpager_layout = (LinearLayout) view.findViewById(R.id.home_module_viewpager_layout);
        home_module_parent_layout = (LinearLayout) view.findViewById(R.id.home_module_common_layout);
        home_module_student_layout = (LinearLayout) view.findViewById(R.id.home_module_student_layout);
        home_extra_module_student_layout = (LinearLayout) view.findViewById(R.id.home_student_modules_panel);
        GridView student_extra_gridview = (GridView) home_extra_module_student_layout.findViewById(R.id.home_student_extra_module_gridview);
        GridView studentModuleGridView = (GridView) view.findViewById(R.id.home_module_gridview_student);
        studentModuleAdapter = new HomeModuleAdapter((Activity) getContext(), pagerwidth, 2);
        studentExtraModuleAdapter = new HomeModuleAdapter((Activity) getContext(), pagerwidth, 1);
        student_extra_gridview.setAdapter(studentExtraModuleAdapter);
        studentModuleGridView.setAdapter(studentModuleAdapter);
        home_module_viewpager = (ViewPager) view.findViewById(R.id.home_module_viewpager);
        home_module_viewpager.setPageMargin(0);
        mRec_module_two_columns = (RecyclerView) view.findViewById(R.id.rec_module_two_columns);
        // Four spans with vertical scrolling turned off, so the grid lays out all its rows inside
        // the outer scroll view, and the refresh view handles scrolling and pulling.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRec_module_two_columns.setLayoutManager(layoutManager);
        mEducationHomeAdapter = new EducationHomeAdapter(getActivity());
        mRec_module_two_columns.setItemAnimator(new MDefaultItemAnimator());
        mRec_module_two_columns.setHasFixedSize(true);
        mRec_module_two_columns.setAdapter(mEducationHomeAdapter);


        // The pager's height keeps a 19:9 ratio with integer division: a width of 1080 gives
        // 1080*9/19 = 511 pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pagerwidth, pagerwidth * 9 / 19);
        home_module_viewpager.setLayoutParams(layoutParams);
        modulePagerAdapter = new HomeModulePagerAdapter();
        home_module_viewpager.setAdapter(modulePagerAdapter);
        modulePagerPoints = (LinearLayout) view.findViewById(R.id.home_module_points);
    }

    private void initNewMsg(View view) {
        homeNewMessagePanel = (LinearLayout) view.findViewById(R.id.home_newmessage_panel);
        // The whole message panel stays hidden until a message or undo-work result with at least
        // one item arrives.
        homeNewMessagePanel.setVisibility(View.GONE);
        newMsglayout = (LinearLayout) view.findViewById(R.id.home_newmessage);
        noNewMsg = (TextView) newMsglayout.findViewById(R.id.home_newmsg_nocontent);
        msgCount = (TextView) newMsglayout.findViewById(R.id.home_newmsg_count);
        msgFlipper = (HomeNewMsgFlipper) newMsglayout.findViewById(R.id.home_newmsg_Flipper);

        home_undowork = (LinearLayout) view.findViewById(R.id.home_undowork);
        undoCount = (TextView) home_undowork.findViewById(R.id.home_undo_count);
        undoFlipper = (HomeNewMsgFlipper) home_undowork.findViewById(R.id.home_undo_Flipper);
    }

    /**
     * The loading GIF is visible from the start and is hidden by the first news result of any
     * outcome, whether success, empty list or failure.
     */
    private void initEduNews(View view) {
        LinearLayout homeEduNews = (LinearLayout) view.findViewById(R.id.home_edunews);
        eduNewsListView = (ListView) homeEduNews.findViewById(R.id.home_edunews_list);
        noEduMsg = (TextView) homeEduNews.findViewById(R.id.home_edunews_nomsg);
        eduNewsMore = (LinearLayout) homeEduNews.findViewById(R.id.home_edunews_more);
        eduNewsAdapter = new HomeEduNewsAdapter(getActivity());
        eduNewsLoading = (LinearLayout) homeEduNews.findViewById(R.id.home_edunews_loading);
        eduNewsLoading.setVisibility(View.VISIBLE);
        LinearLayout eduNewsLoadingLayout = (LinearLayout) homeEduNews.findViewById(R.id.home_edunews_loading_layout);
        initGif(eduNewsLoadingLayout);
        eduNewsListView.setAdapter(eduNewsAdapter);
        eduNewsMore.setOnClickListener(mUnDoubleClickListener);
        homeEduNews.findViewById(R.id.home_edunews).setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * The GIF is inserted at index 0 so it comes before the loading layout's existing children.
     */
    private void initGif(LinearLayout ll) {
        GifImageView imageView = new GifImageView(getContext());
        imageView.setImageResource(R.drawable.bottomloading_small);
        ll.addView(imageView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * One dot is drawn per advert page, or a single dot when the adapter has no page list yet. An
     * empty page list produces no dots, and the modulo is then never evaluated. The highlighted
     * dot is the listener's position modulo the count, so position 7 with 3 adverts highlights dot
     * 1. The listener is created once and rebound to the new dots on every reload.
     */
    private void initPoint() {
        points.removeAllViews();
        int adsCount = bannerAdapter.advertPages != null ? bannerAdapter.advertPages.size() : 1;
        ImageView[] imageView = new ImageView[adsCount];
        for (int i = 0; i < adsCount; i++) {
            imageView[i] = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
            params.setMargins(10, 0, 10, 0);
            imageView[i].setLayoutParams(params);
            if (pageChangeListener != null) {
                if (i == pageChangeListener.getPosition() % adsCount) {
                    imageView[i].setBackgroundResource(R.drawable.shape_banner_point_curr);
                } else {
                    imageView[i].setBackgroundResource(R.drawable.shape_banner_point);
                }
            } else {
                if (i == 0) {
                    imageView[i].setBackgroundResource(R.drawable.shape_banner_point_curr);
                } else {
                    imageView[i].setBackgroundResource(R.drawable.shape_banner_point);
                }
            }
            points.addView(imageView[i]);
        }
        if (pageChangeListener == null) {
            pageChangeListener = new NavigationPageChangeListener(R.drawable.shape_banner_point, R.drawable.shape_banner_point_curr);
        }
        pageChangeListener.setData(adsCount, imageView);
        // Existing listeners are cleared first so that repeated advert reloads do not stack
        // several listeners on the pager.
        mBannerPager.clearOnPageChangeListeners();
        mBannerPager.addOnPageChangeListener(pageChangeListener);
    }

    //模块页，指引点
    private void initModulePagerPoint(int moduleCount, ViewPager viewPager) {
        // A single page needs no indicator, and setModulesPager always passes at least 1.
        // Otherwise this follows the same rule as initPoint: one 15 by 15 pixel dot per page, the
        // current one chosen by position modulo the page count, and one listener reused across
        // rebuilds.
        if (moduleCount < 2) {
            modulePagerPoints.setVisibility(View.GONE);
            return;
        }
        modulePagerPoints.setVisibility(View.VISIBLE);
        modulePagerPoints.removeAllViews();
        int adsCount = moduleCount;
        ImageView[] imageView = new ImageView[adsCount];
        for (int i = 0; i < adsCount; i++) {
            imageView[i] = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
            params.setMargins(10, 0, 10, 0);
            imageView[i].setLayoutParams(params);
            if (modulePageChangeListener != null) {
                if (i == modulePageChangeListener.getPosition() % adsCount) {
                    imageView[i].setBackgroundResource(R.drawable.shape_module_point_curr);
                } else {
                    imageView[i].setBackgroundResource(R.drawable.shape_module_point);
                }
            } else {
                if (i == 0) {
                    imageView[i].setBackgroundResource(R.drawable.shape_module_point_curr);
                } else {
                    imageView[i].setBackgroundResource(R.drawable.shape_module_point);
                }
            }
            modulePagerPoints.addView(imageView[i]);
        }
        if (modulePageChangeListener == null) {
            modulePageChangeListener = new NavigationPageChangeListener(R.drawable.shape_module_point, R.drawable.shape_module_point_curr);
        }
        modulePageChangeListener.setData(adsCount, imageView);
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(modulePageChangeListener);
    }

    /**
     * Requests the module configuration for the current identity's school, class and child. The
     * callback always calls setModules, which reads the cached HomeModuleEntity data rather than
     * the callback's argument.
     */
    public void getHomeModule() {
        IdentityBean identityBean = BaseData.getInstance(getContext()).getIdentity();
        HomeModuleEntity.getInstance().getModuleConfig(getContext(), BaseData.getInstance(getContext()).uid,
                identityBean.school_id, identityBean.class_id, identityBean.uid_child, identityBean.user_type,
                new HomeModuleEntity.OnModuleResultListener() {
                    @Override
                    public void onResult(SpecialModule mSpecialModule) {
                        if (mSpecialModule != null) {
                            HomeHomePageFragment.this.mSpecialModule = mSpecialModule;
                        }
                        setModules();
                    }
                });
    }

    /**
     * This is the student counterpart of getHomeModule. It fills HomeModuleStudentEntity, which
     * supplies the student module lists, id strings and live-banner image read by setModules.
     */
    public void getHomeStudentModule() {
        IdentityBean identityBean = BaseData.getInstance(getContext()).getIdentity();
        HomeModuleStudentEntity.getInstance().getStudentModule(getContext(), BaseData.getInstance(getContext()).uid,
                identityBean.school_id, identityBean.class_id, identityBean.uid_child, identityBean.user_type,
                new HomeModuleStudentEntity.OnModuleResultListener() {
                    @Override
                    public void onResult(SpecialModule mSpecialModule) {
                        if (mSpecialModule != null) {
                            HomeHomePageFragment.this.mSpecialModule = mSpecialModule;
                        }
                        setModules();
                    }
                });
    }

    /**
     * Holds the latest red-dot flags. While it is null, setModuleDotEntity leaves every module's
     * flag as it is.
     */
    RedDot redDot;

    /**
     * 获取模块标志
     */
    private void getModuleSign() {
        // Creating an empty instance before the first response means setModuleDotEntity stops
        // returning early, and it copies this fresh object's flags until the network result
        // replaces it.
        if (redDot == null) {
            redDot = new RedDot();
        }
        IdentityBean identityBean = BaseData.getInstance(getContext()).getIdentity();
        RedDot.getRedDot(getContext(), BaseData.getInstance(getContext()).uid, identityBean.school_id, identityBean.class_id,
                identityBean.user_type,
                new RedDot.OnHomeRedDotListener() {
                    @Override
                    public void setResult(RedDot redDot1) {
                        redDot = redDot1;
                        setModules();
                    }
                });
    }

    /**
     * Copies the red-dot flag that matches each module id onto the entity, for example module 11
     * gets home_work. Modules with other ids keep their current flag. The entities are changed in
     * place, and they are the same objects held in the cached module lists, so the flags persist
     * across renders.
     */
    private void setModuleDotEntity(List<ModuleEntity> mList) {
        if (redDot == null) {
            return;
        }
        if (mList == null) {
            return;
        }
        for (ModuleEntity moduleEntity : mList) {
            switch (moduleEntity.module_id) {
                case 1:
                    moduleEntity.isExistMsg = redDot.school_home_talk;
                    break;
                case 2:
                    moduleEntity.isExistMsg = redDot.school_notice;
                    break;
                case 3:
                    moduleEntity.isExistMsg = redDot.school_attendance;
                    break;
                case 4:
                    moduleEntity.isExistMsg = redDot.course_test;
                    break;
                case 6:
                    moduleEntity.isExistMsg = redDot.grow_up;
                    break;
                case 10:
                    moduleEntity.isExistMsg = redDot.manual_attendance;
                    break;
                case 11:
                    moduleEntity.isExistMsg = redDot.home_work;
                    break;
                case 13:
                    moduleEntity.isExistMsg = redDot.daily_attendance;
                    break;
                case 14:
                    moduleEntity.isExistMsg = redDot.schedule;
                    break;
                case 17:
                    moduleEntity.isExistMsg = redDot.album;
                    break;
                case 19:
                    moduleEntity.isExistMsg = redDot.activity;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取用户设置的模块
     */
    private String getUserCustomModuleString() {
        // The locally saved id string takes priority, then the server's module_string, and
        // otherwise an empty string. The result is a comma-separated list of module ids that
        // splitModuleIds reads.
        String moduleString = (String) FrameSharePreferenceUtil.getObjectSpParams(getContext().getApplicationContext(), "Module", "module_string");
        if (!StringFormatUtil.isStringEmpty(moduleString)) {
            return moduleString;
        } else {
            if (!StringFormatUtil.isStringEmpty(HomeModuleEntity.getInstance().module_string)) {
                return HomeModuleEntity.getInstance().module_string;
            } else {
                return "";
            }
        }
    }

    /**
     * Same fallback order as getUserCustomModuleString, using the student preference key and the
     * student entity's module_string for the small student grid.
     */
    private String getStudentModuleString() {
        String moduleString = (String) FrameSharePreferenceUtil.getObjectSpParams(getContext().getApplicationContext(), "Module", "module_string_s_b");
        if (!StringFormatUtil.isStringEmpty(moduleString)) {
            return moduleString;
        } else {
            if (!StringFormatUtil.isStringEmpty(HomeModuleStudentEntity.getInstance().module_string)) {
                return HomeModuleStudentEntity.getInstance().module_string;
            } else {
                return "";
            }
        }
    }

    /**
     * Same fallback order again, for the extra (big) student grid, using big_module_string.
     */
    private String getStudentExtraModuleString() {
        String moduleString = (String) FrameSharePreferenceUtil.getObjectSpParams(getContext(), "Module", "module_string_s");
        if (!StringFormatUtil.isStringEmpty(moduleString)) {
            return moduleString;
        } else {
            if (!StringFormatUtil.isStringEmpty(HomeModuleStudentEntity.getInstance().big_module_string)) {
                return HomeModuleStudentEntity.getInstance().big_module_string;
            } else {
                return "";
            }
        }
    }

    /**
     * 获取模块列表,优先使用服务器获取的，次之使用本地配置，最后使用默认的
     */
    private List<ModuleEntity> getModuleList() {
        // A non-null server list wins even when it is empty. The app's local list is used only
        // when it is non-empty, and the built-in defaults are the last resort.
        if (HomeModuleEntity.getInstance().modules != null) {
            return HomeModuleEntity.getInstance().modules;
        }
        if (EduYunClientApp.getInstance(getContext()).localModuleList != null && EduYunClientApp.getInstance(getContext()).localModuleList.size() != 0) {
            return EduYunClientApp.getInstance(getContext()).localModuleList;
        } else {
            return HomeModulesDefault.getModules();
        }
    }

    /**
     * Same priority as getModuleList, using the student lists and the student defaults.
     */
    private List<ModuleEntity> getStudentModuleList() {
        if (HomeModuleStudentEntity.getInstance().modules != null) {
            return HomeModuleStudentEntity.getInstance().modules;
        }
        if (EduYunClientApp.getInstance(getContext()).studentModuleList != null && EduYunClientApp.getInstance(getContext()).studentModuleList.size() != 0) {
            return EduYunClientApp.getInstance(getContext()).studentModuleList;
        } else {
            return HomeModulesDefault.getStudentModules();
        }
    }

    //设置首页常用模块
    private void setModules() {
        // This can be triggered by late network callbacks, so it stops if the fragment is
        // detached. In Shanxi it fills the four-span grid and disables load-more. Elsewhere it
        // fills the student grids for type 2 or the paged grid for other users, and then shows the
        // pager.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        IdentityBean identityBean = BaseData.getInstance(activity).getIdentity();
        int type = identityBean.user_type;
        if (identityBean.isShanxi()) {
            xRefreshView.setPullLoadEnable(false);
            xRefreshView.setFootViewVisibility(View.GONE);
            if (!StringFormatUtil.isStringEmpty(HomeModuleStudentEntity.getInstance().wangke_pic)) {
                dislayLiveBanner(HomeModuleStudentEntity.getInstance().wangke_pic);
            }
            if (type == 2) {
                // For Shanxi students only the modules named in the saved id string are shown.
                // With an empty string the grid receives an empty list.
                List<ModuleEntity> fastModuleList = new ArrayList<>();
                List<ModuleEntity> moduleList = getStudentModuleList();
                String moduleString = getStudentModuleString();
                if (!StringFormatUtil.isStringEmpty(moduleString)) {
                    splitModuleIds(moduleList, fastModuleList, moduleString);
                }
                sortList(fastModuleList);
                setModuleDotEntity(fastModuleList);
                mEducationHomeAdapter.setData(fastModuleList);
            } else {
                List<ModuleEntity> mList = getModuleList();
                // Sorting is done in place on the cached module list itself, so the ordering by
                // module_index also persists in HomeModuleEntity or the app's list.
                sortList(mList);
                setModuleDotEntity(mList);
                mEducationHomeAdapter.setData(mList);
            }
            mRec_module_two_columns.setVisibility(View.VISIBLE);
            // The tip is posted 100 ms later so the grid has time to lay out its children, since
            // showResourseTips looks only at views that are already attached.
            String tipKey = CommonTipDialog.getTipKey(activity);
            if (CommonTipDialog.hasShowTip(activity, tipKey)) {
                return;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showResourseTips(tipKey);
                }
            }, 100);
        } else {
            xRefreshView.setPullLoadEnable(true);
            xRefreshView.setFootViewVisibility(View.VISIBLE);
            if (type == 2) {
                List<ModuleEntity> moduleList = new ArrayList<>();
                List<ModuleEntity> bigModuleList = new ArrayList<>();
                List<ModuleEntity> mList = getStudentModuleList();
                if (!StringFormatUtil.isStringEmpty(HomeModuleStudentEntity.getInstance().wangke_pic)) {
                    dislayLiveBanner(HomeModuleStudentEntity.getInstance().wangke_pic);
                }
                // Dots are applied to the whole list before splitting it; the small and big lists
                // hold the same entity objects, so both grids show the flags.
                setModuleDotEntity(mList);
                String smallModuleString = getStudentModuleString();
                String bigModuleString = getStudentExtraModuleString();
                splitModuleIds(mList, moduleList, smallModuleString);
                splitModuleIds(mList, bigModuleList, bigModuleString);
                studentModuleAdapter.setData(moduleList);
                studentExtraModuleAdapter.setData(bigModuleList);
            } else {
                List<ModuleEntity> myModules = new ArrayList<ModuleEntity>();
                List<ModuleEntity> mList = getModuleList();
                setModuleDotEntity(mList);
                String moduleString = getUserCustomModuleString();
                if (!StringFormatUtil.isStringEmpty(HomeModuleEntity.getInstance().wangke_pic)) {
                    dislayLiveBanner(HomeModuleEntity.getInstance().wangke_pic);
                }
                // A saved id string selects and orders the modules shown. Without one, the full
                // module list is paged in its stored order.
                if (!StringFormatUtil.isStringEmpty(moduleString)) {
                    splitModuleIds(mList, myModules, moduleString);
                    setModulesPager(myModules);
                } else {
                    setModulesPager(mList);
                }
            }
            home_module_viewpager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ids are kept in string order, and for each id only the first matching module is added. Given
     * "3,abc,,0,11" and modules 3 and 11, it appends 3 and then 11: the empty entry is skipped,
     * and "abc" fails to parse so its id stays 0 and is skipped like "0". Ids with no matching
     * module are ignored, and a repeated id adds the module twice.
     */
    private static void splitModuleIds(@NonNull List<ModuleEntity> allModules, @NonNull List<ModuleEntity> myModules, String moduleString) {
        if (TextUtils.isEmpty(moduleString)) {
            return;
        }
        for (String idstr : moduleString.split(",")) {
            if (TextUtils.isEmpty(idstr)) {
                continue;
            }
            int id = 0;
            try {
                id = Integer.parseInt(idstr);
            } catch (Exception e) {
                // ignore
            }
            if (id == 0) {
                continue;
            }
            for (ModuleEntity module : allModules) {
                if (module.module_id == id) {
                    myModules.add(module);
                    break;
                }
            }
        }
    }

    /**
     * 排列顺序
     */
    private void sortList(List<ModuleEntity> allModules) {
        // Sorts ascending by module_index by subtracting the two indexes, so index 2 comes before
        // index 5.
        Collections.sort(allModules, new Comparator<ModuleEntity>() {
            @Override
            public int compare(ModuleEntity o1, ModuleEntity o2) {
                return o1.module_index - o2.module_index;
            }
        });
    }

    /**
     * The placeholder is shown as soon as loading starts and again on failure, so the button is
     * never left blank. A cancelled load leaves whatever image is currently displayed.
     */
    private void dislayLiveBanner(String url) {
        ImageLoader.getInstance().displayImage(url, mIb_online, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageDrawable(mLineDrawable);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageDrawable(mLineDrawable);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Each page holds up to 10 modules. The page count is count/10 + 1, so 23 modules give pages
     * of 10, 10 and 3, and 20 modules give 10, 10 and a third page with only the extra entry. The
     * last page always ends with a module_id 0 entry. Zero modules yield one page holding just
     * that entry.
     */
    private void setModulesPager(List<ModuleEntity> modules) {
        int moduleCount = modules.size();
        int pageNum = moduleCount / 10 + 1;
        List<View> pagers = new ArrayList<>();
        for (int i = 0; i < pageNum; i++) {
            View moduleView = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_modular_list, null);
            GridView home_module_gridview = (GridView) moduleView.findViewById(R.id.home_module_gridview);
            HomeModuleAdapter moduleAdapater = new HomeModuleAdapter((Activity) getContext(), pagerwidth, 0);
            home_module_gridview.setAdapter(moduleAdapater);
            if (i == pageNum - 1) {
                List<ModuleEntity> constModules = new ArrayList<>();
                constModules.addAll(modules.subList(i * 10, moduleCount));
                ModuleEntity moreModule = new ModuleEntity();
                moreModule.module_id = 0;//更多
                constModules.add(moreModule);
                // Every page's adapter also gets the full module list and the saved id string,
                // alongside the modules it displays.
                moduleAdapater.setData(constModules, getModuleList(), getUserCustomModuleString());
            } else {
                List<ModuleEntity> constModules = new ArrayList<>();
                constModules.addAll(modules.subList(i * 10, (i + 1) * 10));
                moduleAdapater.setData(constModules, getModuleList(), getUserCustomModuleString());
            }
            pagers.add(moduleView);
        }
        modulePagerAdapter.setPagers(pagers);
        // The indicator is built with the page count, so a single page hides it.
        initModulePagerPoint(pageNum, home_module_viewpager);
    }


    /**
     * Type 2 users load the first news page and the student modules here; other users load the
     * module configuration. Undo work is requested only for non-Shanxi students with
     * has_course_test 1. Other non-Shanxi students get messages only, and all remaining cases get
     * getHomeMsg, which also fills the news list. Red dots and adverts are refreshed for everyone.
     * The message callbacks end the pull-to-refresh.
     */
    public void updateMsg() {
        IdentityBean identityBean = BaseData.getInstance(getContext()).getIdentity();
        if (identityBean.user_type == 2) {
            getMoreEduNews(1);
            getHomeStudentModule();
        } else {//教师或家长获取首页模块配置
            getHomeModule();
        }
        if (!identityBean.isShanxi()) {
            if (identityBean.user_type == 2) {
                if (identityBean.has_course_test == 1) {
                    getHomeUndo();
                } else {
                    getHomeMsgOnly();
                }
            } else {
                getHomeMsg();
            }
        } else {
            getHomeMsg();
        }
        getModuleSign();
        AdvertPageManager.updateData(eduHandler, getContext(), BaseData.getInstance(getContext()).getIdentity().school_id);
    }

    /**
     * The panel is shown only for a non-empty result. It then shows the undo section and hides the
     * new-message section, because both live in the same panel. A null result, which means the
     * request failed, hides the panel just like an empty one.
     */
    private void getHomeUndo() {
        HomeUndoneWorkEntity.getHomeUndoWork(getContext(), BaseData.getInstance(getContext()).uid, new HomeUndoneWorkEntity.onHomeUndoResultsListener() {
            @Override
            public void result(List<HomeUndoneWorkEntity> newList, String error) {
                xRefreshView.stopRefresh();
                if (newList != null) {
                    if (undoList == null) {
                        undoList = newList;
                    } else {
                        undoList.clear();
                        undoList.addAll(newList);
                    }
                    if (undoList.size() == 0) {
                        homeNewMessagePanel.setVisibility(View.GONE);
                    } else {
                        home_undowork.setVisibility(View.VISIBLE);
                        newMsglayout.setVisibility(View.GONE);
                        homeNewMessagePanel.setVisibility(View.VISIBLE);
                        setUndoWork();
                    }
                } else {
                    homeNewMessagePanel.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Request mode 1 keeps only entries whose message_type_id is not 0. The education news list is
     * left untouched here because students load news separately.
     */
    private void getHomeMsgOnly() {
        IdentityBean identityBean = BaseData.getInstance(getContext()).getIdentity();
        HomePageResult.getHomePageResults(getContext(), 1, BaseData.getInstance(getContext()).uid, identityBean, new HomePageResult.onHomePageResultsListener() {
            @Override
            public void result(List<HomePageResult> orgHomeList, String error) {
                xRefreshView.stopRefresh();
                if (orgHomeList != null) {
                    if (newMsgList == null) {
                        newMsgList = new ArrayList<>();
                    } else {
                        newMsgList.clear();
                    }
                    for (int i = 0; i < orgHomeList.size(); i++) {
                        if (orgHomeList.get(i).message_type_id != 0)
                            newMsgList.add(orgHomeList.get(i));//type==0 ，家长和教师新闻，type!=0皆为最新消息
                    }
                    if (newMsgList.size() == 0) {
                        homeNewMessagePanel.setVisibility(View.GONE);
                    } else {
                        newMsglayout.setVisibility(View.VISIBLE);
                        home_undowork.setVisibility(View.GONE);
                        homeNewMessagePanel.setVisibility(View.VISIBLE);
                        setNewMsg();
                    }
                } else {
                    homeNewMessagePanel.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Request mode 0 returns news and messages together. Entries with message_type_id 0 go to the
     * news list and all others go to the flipper. If the result is null, the message panel is
     * hidden and the news list falls back to getMoreEduNews(1).
     */
    private void getHomeMsg() {
        IdentityBean identityBean = BaseData.getInstance(getContext()).getIdentity();
        HomePageResult.getHomePageResults(getContext(), 0, BaseData.getInstance(getContext()).uid, identityBean, new HomePageResult.onHomePageResultsListener() {
            @Override
            public void result(List<HomePageResult> orgHomeList, String error) {
                xRefreshView.stopRefresh();
                if (orgHomeList != null) {
                    eduNewsLoading.setVisibility(View.GONE);
                    if (eduNews == null) {
                        eduNews = new ArrayList<>();
                    } else {
                        eduNews.clear();
                    }
                    if (newMsgList == null) {
                        newMsgList = new ArrayList<>();
                    } else {
                        newMsgList.clear();
                    }
                    for (int i = 0; i < orgHomeList.size(); i++) {
                        if (orgHomeList.get(i).message_type_id == 0)
                            eduNews.add(orgHomeList.get(i));//type==0 ，家长和教师新闻，type!=0皆为最新消息
                        else
                            newMsgList.add(orgHomeList.get(i));
                    }
                    if (newMsgList.size() == 0) {
                        homeNewMessagePanel.setVisibility(View.GONE);

                    } else {
                        newMsglayout.setVisibility(View.VISIBLE);
                        home_undowork.setVisibility(View.GONE);
                        homeNewMessagePanel.setVisibility(View.VISIBLE);
                        setNewMsg();
                    }
                    // An empty news list turns load-more off, because there is no last original_id
                    // to page from.
                    if (eduNews.size() == 0) {
                        noEduMsg.setVisibility(View.VISIBLE);
                        noEduMsg.setText("暂无数据");
                        eduNewsListView.setVisibility(View.GONE);
                        xRefreshView.setPullLoadEnable(false);
                    } else {
                        noEduMsg.setVisibility(View.GONE);
                        eduNewsListView.setVisibility(View.VISIBLE);
                        eduNewsAdapter.setInfoList(eduNews);
                        xRefreshView.setPullLoadEnable(true);
                    }
                } else {
                    homeNewMessagePanel.setVisibility(View.GONE);
                    msgCount.setText("");
                    getMoreEduNews(1);
                }
            }
        });

    }

    private void setUndoWork() {
        if (undoList.size() == 0) {
            undoCount.setText("");
        } else {
            undoCount.setText("1/" + undoList.size());
        }
        undoFlipper.setUndoList(undoList);
        undoFlipper.setOnItemClickListener(new HomeNewMsgFlipper.OnItemClickListener() {
            @Override
            public void onItemClick(Object entity) {
                HomeUndoneWorkEntity homeUndoneWorkEntity = (HomeUndoneWorkEntity) entity;
                ActivityWebIntentData intentData = new ActivityWebIntentData();
                intentData.url = "file:///android_asset" + homeUndoneWorkEntity.request;
                intentData.title = homeUndoneWorkEntity.subject_name;
                WebViewActivity.webActivity(getActivity(), intentData);
            }
        });
        undoFlipper.setOnMsgChangeListener(new HomeNewMsgFlipper.OnMsgChangeListener() {
            @Override
            public void onMsgChange(int position) {
                if (undoList.size() == 0) {
                    undoCount.setText("");
                } else {
                    undoCount.setText((position + 1) + "/" + undoList.size());
                }
            }
        });
        undoFlipper.startHomeWork();
    }

    /**
     * Uses the same counter format as setUndoWork. On click, message types 2, 3, 4, 8, 26 and 27
     * each open a module screen with their own fixed code, and any other type does nothing.
     */
    private void setNewMsg() {
        if (newMsgList.size() == 0) {
            msgCount.setText("");
        } else {
            msgCount.setText("1/" + newMsgList.size());
        }
        msgFlipper.setMsgList(newMsgList);
        msgFlipper.setOnItemClickListener(new HomeNewMsgFlipper.OnItemClickListener() {
            @Override
            public void onItemClick(Object entity) {
                HomePageResult msgEntity = (HomePageResult) entity;
                switch (msgEntity.message_type_id) {
                    case 2:
                        SkipActivityUtil.startModuleEntity(getActivity(), -248, msgEntity);
                        break;
                    case 3:
                        SkipActivityUtil.startModuleEntity(getActivity(), -247, msgEntity);
                        break;
                    case 4:
                        SkipActivityUtil.startModuleEntity(getActivity(), -240, msgEntity);
                        break;
                    case 8:
                        SkipActivityUtil.startModuleEntity(getActivity(), -239, msgEntity);
                        break;
                    case 26:
                        SkipActivityUtil.startModuleEntity(getActivity(), -238, msgEntity);
                        break;
                    case 27:
                        SkipActivityUtil.startModuleEntity(getActivity(), -237, msgEntity);
                        break;
                    default:
                        break;
                }
            }
        });
        msgFlipper.setOnMsgChangeListener(new HomeNewMsgFlipper.OnMsgChangeListener() {
            @Override
            public void onMsgChange(int position) {
                if (newMsgList.size() == 0) {
                    msgCount.setText("");
                } else {
                    msgCount.setText((position + 1) + "/" + newMsgList.size());
                }
            }
        });
        msgFlipper.start();
    }

    //page_size==3为上拉加载更多
    private void getMoreEduNews(final int page_size) {
        // The cursor is the last loaded item's original_id, or 0 when nothing is loaded. Mode 1
        // replaces the list and mode 3 appends to it. More than 9 items turns load-more off: 8
        // items plus a page of 3 gives 11, and pulling stops. A null result shows the failure text
        // and hides the list. Each result, of any outcome, ends the load-more animation.
        int school_id = BaseData.getInstance(getContext()).getIdentity().school_id;
        int lastid = (eduNews != null && eduNews.size() > 0) ? eduNews.get(eduNews.size() - 1).original_id : 0;
        HomePageResult.getMoreEduNewsResults(getContext(), BaseData.getInstance(getContext()).uid, school_id, lastid, page_size, new HomePageResult.onHomePageResultsListener() {
            @Override
            public void result(List<HomePageResult> orgHomeList, String error) {
                xRefreshView.stopLoadMore();
                eduNewsLoading.setVisibility(View.GONE);
                if (orgHomeList != null) {
                    if (eduNews == null) {
                        eduNews = new ArrayList<>();
                    }
                    if (page_size == 1) {
                        eduNews.clear();
                    }
                    eduNews.addAll(orgHomeList);
                    if (eduNews.size() != 0) {
                        noEduMsg.setVisibility(View.GONE);
                        eduNewsListView.setVisibility(View.VISIBLE);
                        eduNewsAdapter.setInfoList(eduNews);
                        xRefreshView.setPullLoadEnable(true);
                        if (eduNews.size() > 9) {
                            xRefreshView.setPullLoadEnable(false);
                        } else {
                            xRefreshView.setPullLoadEnable(true);
                        }
                    } else {
                        noEduMsg.setVisibility(View.VISIBLE);
                        noEduMsg.setText("暂无数据");
                        eduNewsListView.setVisibility(View.GONE);
                        xRefreshView.setPullLoadEnable(false);
                    }
                } else {
                    noEduMsg.setVisibility(View.VISIBLE);
                    noEduMsg.setText("获取失败");
                    eduNewsListView.setVisibility(View.GONE);
                    xRefreshView.setPullLoadEnable(false);
                }
            }
        });
    }

    /**
     * Posts to the main looper because the result may arrive on another thread. It stops if the
     * fragment is detached. A non-empty list replaces the stored identities, and otherwise the
     * identity already stored is applied.
     */
    @Override
    public void onIdentityBeans(final List<IdentityBean> list, String error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                if (list != null && list.size() != 0) {
                    BaseData.getInstance(context).setIdentity(list);
                }
                updateFragment(BaseData.getInstance(context).getIdentity());
            }
        });
    }

    /**
     * The title click does nothing in Shanxi builds. The online-education button opens module 27,
     * the same id that no_modules can hide. Scanning needs at least one camera, and the news
     * "more" link opens module 15.
     */
    private UnDoubleClickListenerEx mUnDoubleClickListener = new UnDoubleClickListenerEx() {

        @Override
        public void onUnDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.text_title_middle:
                    if (EduYunClientApp.isShanxi()) {
                        return;
                    }
                    startActivity(new Intent(getActivity(), UserSwitchIdentityActivity.class));
                    break;
                case R.id.ib_online:
                    SkipActivityUtil.startModule(getActivity(), 27);
                    break;
                case R.id.fl_title_right://扫一扫
                    if (Utility.getCameraNum() == 0) {
                        EduYunClientApp.getInstance(getActivity()).showMessage("当前设备不支持该功能!");
                        return;
                    }
                    startActivity(new Intent(getActivity(), CaptureActivity.class));
                    break;
                case R.id.home_edunews_more:
                    SkipActivityUtil.startModule(getActivity(), 15);
                    break;
                default:
                    break;
            }
        }
    };

    /**************************************************** banner reload *************************************************/
    public EduHandler eduHandler = new EduHandler(getContext()) {
        // Only the advert-updated message is handled here. It redraws the banner pages, rebuilds
        // the dots for the new page count and restarts auto-scrolling, and other message codes are
        // ignored.
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == AdvertPageManager.UPDATED) {
                bannerAdapter.notifyDataSetChanged();
                initPoint();
                mBannerPager.startAutoScroll();
            }
        }
    };
}
