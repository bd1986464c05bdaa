/*
 * Shows local pictures full screen on black in a ViewPager, with a page counter and a delete
 * button. show(list, index) copies the pictures into the panel's own list, opens the dialog and
 * refreshes the pager. Deleting removes the current picture from that copy and passes it, with its
 * former position, to the listener; the panel closes when none remain. Pages are ImageViewS views
 * taken from a pool that the adapter refills as pages are destroyed. Tapping a picture closes the
 * panel, and getItemPosition forces every page to rebuild on each data change.
 */
package garneRio.EduYunClient.ui.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.LocalPathInterface;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.base.BaseDialog;
import garneRio.EduYunClient.view.ImageViewS;

public class PicturePanel2<T extends LocalPathInterface> extends BaseDialog implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Counter format; the second of five pictures shows 2/5.
     */
    private static final String INDEX_FROMATE = "%d/%d";

    public interface onPicturePanel2Listener<T> {
        void onPicturePanel2Delete(T picture, int select_index);
    }

    private Activity mActivity;
    private TextView pageIndex;
    private ViewPager viewPager;
    private PicturePanel2<T>.ViewPagerAdapter pagerAdapter;

    /**
     * Pool of page views released by destroyItem and reused by getImageViewS, so paging does not
     * create a view for every item.
     */
    private final List<View> views = new ArrayList<>();
    /**
     * The panel's own list: show() replaces its contents and delete removes from it, while the
     * caller's list is left unchanged.
     */
    private final List<T> pictureLists = new ArrayList<>();
    private onPicturePanel2Listener<T> mListener;

    public PicturePanel2(Activity activity, onPicturePanel2Listener<T> l) {
        super(activity, R.style.dialog_fullscreen);
        mActivity = activity;
        mListener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            // Turns off dimming and paints the whole screen black at full width and height.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wlp);
        }

        setContentView(R.layout.view_picture_show_panel_2);
        // On 4.4 and later the status and navigation bars are made translucent so the pictures can
        // extend beneath them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4及以上，状态栏和导航栏设为透明
            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        pageIndex = (TextView) findViewById(R.id.picturedetail_pageindex);
        viewPager = (ViewPager) findViewById(R.id.picturedetail_viewpager);
        pagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        findViewById(R.id.picturedetail_delete).setOnClickListener(this);
    }

    @Override
    public void onPageSelected(int position) {
        updateIndexText(position);
    }

    /**
     * 图片查看界面
     *
     * @param pictures   显示的图片
     * @param showIndex 当前显示的位置，超出范围时不切换页面，页码按第一张显示
     */
    public void show(List<T> pictures, int showIndex) {
        // A null or empty list is ignored and the panel's state does not change.
        if (pictures == null || pictures.isEmpty()) {
            return;
        }
        pictureLists.clear();
        pictureLists.addAll(pictures);
        // show() must come before the adapter is touched, because the first show runs onCreate,
        // which creates viewPager and pagerAdapter.
        show();
        pagerAdapter.notifyDataSetChanged();
        if (showIndex >= 0 && showIndex < pictureLists.size()) {
            // Jumps straight to the page without a scroll animation.
            viewPager.setCurrentItem(showIndex, false);
        } else {
            showIndex = 0;
        }
        updateIndexText(showIndex);

        // Hides the activity's soft keyboard, but only when its decor view is attached to a
        // window.
        View v = mActivity.getWindow().peekDecorView();
        if (null != v && v.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != imm) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.picturedetail_delete) {
            // The adapter answers POSITION_NONE, so after removal the pager rebuilds its pages and
            // the deleted one disappears. For example, deleting the third of three leaves the
            // pager on index 1 and the counter reads 2/2.
            int select_index = viewPager.getCurrentItem();
            if (select_index < pictureLists.size()) {
                T p = pictureLists.get(select_index);
                pictureLists.remove(select_index);
                pagerAdapter.notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onPicturePanel2Delete(p, select_index);
                }
            }
            // Deleting the last picture closes the panel; otherwise the counter is refreshed for
            // whichever page is now current.
            if (pagerAdapter.getCount() == 0) {
                dismiss();
            } else {
                updateIndexText(viewPager.getCurrentItem());
            }
        }
    }

    private void updateIndexText(int index) {
        pageIndex.setText(String.format(Locale.getDefault(), INDEX_FROMATE,
                index + 1, pagerAdapter.getCount()));
    }

    /**
     * Takes the oldest pooled view, discarding any entry that is not an ImageViewS by trying
     * again. An empty pool yields a new view built on the application context, fitted to centre,
     * that closes the panel when tapped.
     */
    private ImageViewS getImageViewS() {
        if (views.size() > 0) {
            View view = views.get(0);
            views.remove(0);
            if (view instanceof ImageViewS) {
                return (ImageViewS) view;
            }
            return getImageViewS();
        }
        ImageViewS view = new ImageViewS(mActivity.getApplicationContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.enable();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PicturePanel2.this.dismiss();
            }
        });
        return view;
    }

    private void cacheView(View view) {
        views.add(view);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pictureLists.size();
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            ImageViewS view = getImageViewS();
            // The file is decoded again each time a page is built, using half the screen width as
            // the size argument.
            view.setImageBitmap(FileCacheForImage.decodeStream(pictureLists.get(position).getLocalPath(), ScreenlUtil.getScreenWidth(mActivity) / 2, 0));
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The destroyed page goes back into the pool before it is detached from the pager.
            View v = (View) object;
            cacheView(v);
            container.removeView(v);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Tells the pager that no existing page keeps its position, so notifyDataSetChanged
            // destroys and rebuilds every page.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is the view itself.
            return view == object;
        }
    }
}
