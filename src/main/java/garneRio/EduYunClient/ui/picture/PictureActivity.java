/*
 * Shows one or more images full screen in a ViewPager. Callers use showPicture (one address plus
 * an optional thumbnail) or showPictures (a list, start page and index flag). onCreate reads those
 * extras back: a URLS list takes precedence over a single URL, and with neither the activity
 * finishes at once. The adapter creates an ImageView for each page, shows the thumbnail first when
 * one was given, then loads the full image with Universal Image Loader and swaps it in.
 * onPageSelected keeps the "n/total" label current.
 */
package garneRio.EduYunClient.ui.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseActivity;

/**
 * Full-screen pictures on black, one page each. A page shows the thumbnail (when given) until the
 * picture itself has loaded; a tap closes the screen. Addresses are URLs or local paths.
 */
public class PictureActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    public static final String URL = "url";
    public static final String URL_THUMBNAIL = "url_thumbnail";
    public static final String URLS = "urls";
    public static final String POSITION = "position";
    public static final String SHOW_INDEX = "show_index";

    /**
     * Filled once in onCreate and only read afterwards; the page count and the index label both
     * derive from it.
     */
    private final List<String> mUrls = new ArrayList<>();
    /**
     * Set only in single-picture mode, so pages from a URLS list never show a placeholder.
     */
    private String mThumbnail;
    private TextView mIndex;

    public static void showPicture(Activity activity, String url, String thumbUrl) {
        Intent intent = new Intent(activity, PictureActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(URL_THUMBNAIL, thumbUrl);
        activity.startActivity(intent);
    }

    /**
     * Pages through urls from position; showIndex adds the "2/5" page number.
     */
    public static void showPictures(Activity activity, List<String> urls, int position, boolean showIndex) {
        // A null or empty list starts nothing.
        if (urls == null || urls.isEmpty())
            return;
        Intent intent = new Intent(activity, PictureActivity.class);
        // Copied into an ArrayList because putStringArrayListExtra accepts only ArrayList.
        intent.putStringArrayListExtra(URLS, new ArrayList<>(urls));
        intent.putExtra(POSITION, position);
        intent.putExtra(SHOW_INDEX, showIndex);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        Intent intent = getIntent();
        List<String> urls = intent.getStringArrayListExtra(URLS);
        if (urls != null) {
            mUrls.addAll(urls);
        } else if (!TextUtils.isEmpty(intent.getStringExtra(URL))) {
            mUrls.add(intent.getStringExtra(URL));
            mThumbnail = intent.getStringExtra(URL_THUMBNAIL);
        }
        if (mUrls.isEmpty()) {
            finish();
            return;
        }
        mIndex = (TextView) findViewById(R.id.picture_index);
        // The index shows only when requested and there is more than one picture, so one picture
        // with showIndex true still hides it.
        mIndex.setVisibility(intent.getBooleanExtra(SHOW_INDEX, false) && mUrls.size() > 1 ? View.VISIBLE : View.GONE);
        ViewPager pager = (ViewPager) findViewById(R.id.picture_viewpager);
        pager.setAdapter(new Adapter());
        pager.addOnPageChangeListener(this);
        int position = intent.getIntExtra(POSITION, 0);
        // An out-of-range start resets to the first page; position 5 with 3 urls opens page 0.
        if (position < 0 || position >= mUrls.size())
            position = 0;
        pager.setCurrentItem(position, false);
        // Called directly so the label is filled for the starting page, without relying on the
        // listener to fire for the initial item.
        onPageSelected(position);
    }

    static String uri(String address) {
        return address.startsWith("/") ? "file://" + address : address;
    }

    @Override
    public void onPageSelected(int position) {
        // position is zero-based, so the second of five pages reads "2/5". The text is set even
        // when the label is hidden.
        mIndex.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, mUrls.size()));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mUrls.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final ImageView view = new ImageView(PictureActivity.this);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            if (!TextUtils.isEmpty(mThumbnail))
                ImageLoader.getInstance().displayImage(uri(mThumbnail), view);
            // The full image is loaded separately instead of displayed into the view, so the
            // thumbnail stays until the bitmap is ready.
            ImageLoader.getInstance().loadImage(uri(mUrls.get(position)), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
                    if (bitmap != null) {
                        // Cancelling the display task bound to this view stops a thumbnail still
                        // loading from overwriting the full image. A null bitmap leaves the
                        // thumbnail in place.
                        ImageLoader.getInstance().cancelDisplayTask(view);
                        view.setImageBitmap(bitmap);
                    }
                }
            });
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The object returned by instantiateItem is the ImageView itself, so identity
            // comparison is enough.
            return view == object;
        }
    }
}
