/*
 * Runs a banner carousel that loops over a list of articles. The adapter reports Integer.MAX_VALUE
 * pages whenever the list is non-empty and maps each position to an article by position modulo
 * list size, reusing ImageViews released by destroyItem. updateBanner replaces the list, moves the
 * pager near the middle of the range when it sat at the start, and rebuilds the dot indicators
 * that NavigationPageChangeListener receives. onPageSelected shows the title of the visible
 * article, and tapping an image opens that article's bundled asset page in a web view.
 */
package garneRio.EduYunClient.ui.edunews.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.edunews.beans.EduArticleBean;
import garneRio.EduYunClient.ui.home.AdvertPage.AutoScrollViewPager;
import garneRio.EduYunClient.ui.home.AdvertPage.NavigationPageChangeListener;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 教育资讯首页滑动轮播banner
 */

public class NewsBannerView extends FrameLayout implements ViewPager.OnPageChangeListener {
    private AutoScrollViewPager newsBannerPager;
    private LinearLayout pointsLayout;
    private TextView topTitleTv;
    private RelativeLayout eduNewsAct_Top_Layout;
    private NavigationPageChangeListener pageChangeListener;
    private Activity mActivity;
    private Drawable mDefault;
    private EduNewsBannerAdapter newsBannerAdapter;
    private final List<EduArticleBean> bannerList = new ArrayList<>();
    /**
     * Pool of ImageViews detached by destroyItem. instantiateItem takes from it before creating
     * new ones, so recycled views keep their click listener and only their tag and image change.
     */
    private final List<ImageView> cacheView = new ArrayList<>();

    public NewsBannerView(@NonNull Activity activity) {
        super(activity);
        mActivity = activity;
        initView(activity);
    }

    private void initView(Context context) {
        mDefault = context.getResources().getDrawable(R.drawable.hotnews_placeholder_img);
        LayoutInflater.from(context).inflate(R.layout.edunews_list_adapter_layout_top, this, true);
        newsBannerPager = (AutoScrollViewPager) findViewById(R.id.eduNewsAct_Banner_viewpager);
        pointsLayout = (LinearLayout) findViewById(R.id.banner_points);
        topTitleTv = (TextView) findViewById(R.id.eduNewsAct_topTitleName);
        eduNewsAct_Top_Layout = (RelativeLayout) findViewById(R.id.eduNewsAct_Top_Layout);
        newsBannerAdapter = new EduNewsBannerAdapter();
        newsBannerPager.setAdapter(newsBannerAdapter);
        // Created with the normal and current dot drawables. It is handed the dot views through
        // setData in initPointLayout.
        pageChangeListener = new NavigationPageChangeListener(R.drawable.shape_banner_point, R.drawable.shape_banner_point_curr);
        newsBannerPager.addOnPageChangeListener(pageChangeListener);
        newsBannerPager.addOnPageChangeListener(this);
    }

    public class EduNewsBannerAdapter extends PagerAdapter {

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        /**
         * The huge page count lets the user keep swiping in either direction. The count is zero
         * when the list is empty, so instantiateItem is never asked for a page and never divides
         * by zero.
         */
        @Override
        public int getCount() {
            if (bannerList.size() > 0)
                return Integer.MAX_VALUE;
            return 0;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView iv;
            if (cacheView.size() > 0) {
                iv = cacheView.get(0);
                cacheView.remove(0);
            } else {
                iv = new ImageView(mActivity);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                // The listener is set once per new view and reads the article from the view's tag
                // at click time, so it stays correct after the view is recycled for another
                // article.
                iv.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        EduArticleBean bean = (EduArticleBean) v.getTag();
                        if (bean != null) {
                            ActivityWebIntentData webIntentData = new ActivityWebIntentData();
                            webIntentData.title = "资讯详情";
                            webIntentData.url = "file://" + "/android_asset" + bean.request;
                            WebViewActivity.webActivity(mActivity, webIntentData);
                        }
                    }
                });
            }
            int size = bannerList.size();
            // Maps the virtual position to an article; for example, position 1073741821 with 4
            // articles gives index 1.
            int newPos = position % size;
            EduArticleBean bean = bannerList.get(newPos);
            iv.setTag(bean);

            String image = null;
            if (bean.imgs != null && bean.imgs.size() > 0) {
                image = bean.imgs.get(0).img;
            }
            if (TextUtils.isEmpty(image)) {
                iv.setImageDrawable(mDefault);
            } else {
                // The listener is bound to this article. Its callbacks compare the view's tag, so
                // a slow download cannot overwrite a view already reused for another article.
                FileCacheForImage.DownloadImage(image, iv, new ImageListener(bean));
            }
            container.addView(iv, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            return iv;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            ImageView imageView = (ImageView) object;
            container.removeView(imageView);
            // Returns the view to the pool instead of discarding it.
            cacheView.add(imageView);
        }

    }

    /**
     * Each callback checks by identity that the view still carries the article it was started for
     * before changing its image.
     */
    private class ImageListener implements FileCacheForImage.ImageCacheListener {
        private EduArticleBean mBean;

        ImageListener(EduArticleBean bean) {
            mBean = bean;
        }

        @Override
        public void onStarted(View img, String imgLink) {
            if (img.getTag() == mBean)
                ((ImageView) img).setImageDrawable(mDefault);
        }

        @Override
        public void onFailed(View img, String imgLink) {
            if (img.getTag() == mBean)
                ((ImageView) img).setImageDrawable(mDefault);
        }

        @Override
        public void onCompleted(View img, Bitmap bitmap, String imgLink, String fileName) {
            if (img.getTag() == mBean)
                ((ImageView) img).setImageBitmap(bitmap);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Updates the caption to the article at the new virtual position. Nothing happens with an
     * empty list.
     */
    @Override
    public void onPageSelected(int position) {
        int size = bannerList.size();
        if (size > 0) {
            int newPos = position % size;
            topTitleTv.setText(bannerList.get(newPos).title);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Matches the dot row to the size of bannerList. It reuses existing child dots, adds 15x15
     * dots with side margins for extra articles, and removes surplus children from the end.
     */
    private void initPointLayout() {
        int size = bannerList.size();
        if (size > 0) {
            int childCount = pointsLayout.getChildCount();
            ImageView[] ivs = new ImageView[size];
            ImageView iv;
            for (int i = 0; i < size; i++) {
                if (i < childCount) {
                    iv = (ImageView) pointsLayout.getChildAt(i);
                } else {
                    iv = new ImageView(mActivity);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
                    params.setMargins(10, 0, 10, 0);
                    iv.setLayoutParams(params);//设置宽高和左右间距
                    pointsLayout.addView(iv);
                }
                ivs[i] = iv;
                // Marks the dot for the article the pager is on, using the same modulo mapping as
                // the adapter.
                if (i == newsBannerPager.getCurrentItem() % size) {
                    iv.setBackgroundResource(R.drawable.shape_banner_point_curr);
                } else {
                    iv.setBackgroundResource(R.drawable.shape_banner_point);
                }
            }
            int count = pointsLayout.getChildCount();
            while (count > size) {
                pointsLayout.removeViewAt(--count);
            }
            // With no articles, the listener gets a size of 0 and no dot array.
            pageChangeListener.setData(size, ivs);
        } else {
            pageChangeListener.setData(size, null);
        }
    }

    /**
     * Call this with the latest banner articles. Null or empty hides the banner area and empties
     * the adapter, and the dots are rebuilt in both cases.
     */
    public void updateBanner(List<EduArticleBean> banners) {
        if (banners != null && !banners.isEmpty()) {
            eduNewsAct_Top_Layout.setVisibility(View.VISIBLE);
            // Read before the adapter is notified, so an existing scroll position is kept across
            // refreshes.
            int pos = newsBannerPager.getCurrentItem();
            bannerList.clear();
            bannerList.addAll(banners);
            newsBannerAdapter.notifyDataSetChanged();
            // At position 0 the user could not swipe backwards, so the pager is moved near the
            // middle of the range, onto the first article.
            if (pos <= 0) {
                int size = bannerList.size();
                // Rounds half of Integer.MAX_VALUE down to a multiple of size. For size 4:
                // 1073741823 / 4 = 268435455, and times 4 gives 1073741820, whose remainder is 0.
                pos = (Integer.MAX_VALUE / 2) / size * size;//使用最大值的一半
            }
            newsBannerPager.setCurrentItem(pos, false);
        } else {
            eduNewsAct_Top_Layout.setVisibility(View.GONE);
            bannerList.clear();
            newsBannerAdapter.notifyDataSetChanged();
        }
        initPointLayout();
    }

    /**
     * Auto scroll starts only when there is something to show, whereas stopAutoScroll has no such
     * check.
     */
    public void startAutoScroll() {
        if (bannerList.size() > 0)
            newsBannerPager.startAutoScroll();
    }

    public void stopAutoScroll() {
        newsBannerPager.stopAutoScroll();
    }
}
