/*
 * Supplies the pages of an advert ViewPager as ImageViews built on demand. notifyDataSetChanged
 * pulls the list from AdvertPageManager for the type tied to the handler. getCount then reports
 * either one page or a very large multiple of the list size, so paging keeps cycling through the
 * adverts. instantiateItem maps any position back onto the list with a modulo and wires a tap that
 * starts a course or web activity.
 */
package garneRio.EduYunClient.plugin.plugin_live.view.AdvertPage;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * The live advert banner: endless pages over advertPages (null when there are none); a tap opens
 * the advertised course or page. notifyDataSetChanged reloads advertPages for the type.
 */
public class HomeBannerAdapter extends PagerAdapter {
    /**
     * Null, never empty, whenever there is nothing to show; instantiateItem and getCount both test
     * for null before dividing by its size.
     */
    public List<AdvertPageManager.AdvertPage> advertPages;
    private final Activity mContext;
    private final Handler mHandler;

    public HomeBannerAdapter(Activity context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (advertPages == null) {
            imageView.setImageResource(R.drawable.picture_defaut);
        } else {
            // Position modulo size folds the long virtual range onto the list: with three adverts,
            // position 7 shows the second one (7 % 3 = 1).
            final AdvertPageManager.AdvertPage page = advertPages.get(position % advertPages.size());
            FileCacheForImage.DisplayImage(page.pic, imageView, new FileCacheForImage.Options());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A positive course_id wins over website_url; with neither set, the tap does
                    // nothing.
                    if (page.course_id > 0) {
                        mContext.startActivity(new Intent(mContext, CourseDetailActivity.class).putExtra("course_id", page.course_id));
                    } else if (!TextUtils.isEmpty(page.website_url)) {
                        ActivityWebIntentData data = new ActivityWebIntentData();
                        data.url = page.website_url;
                        data.title = page.title;
                        WebViewActivity.webActivity(mContext, data);
                    }
                }
            });
        }
        // The pager expects the view to be added to the container here and the same object
        // returned; isViewFromObject compares them by identity.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // With 3 adverts this gives (2147483647 / 3) * 3 = 2147483646, the largest multiple of the
        // size that fits an int, so position modulo size cycles evenly; a single advert, or none,
        // gives one page that doesn't scroll.
        return advertPages == null ? 1 : advertPages.size() == 1 ? 1 : (Integer.MAX_VALUE / advertPages.size()) * advertPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every existing page is reported as gone, so after a reload the pager rebuilds its
        // visible views instead of keeping images from the old list.
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        List<AdvertPageManager.AdvertPage> list = AdvertPageManager.getAdvertPages(AdvertPageManager.typeOf(mHandler));
        // An empty result becomes null, so the adapter falls back to the single default picture;
        // the result is copied, so later changes to the manager's list don't alter the pages until
        // the next call.
        advertPages = list.isEmpty() ? null : new ArrayList<>(list);
        // The list must be replaced before the super call, since the pager asks getCount and
        // rebuilds pages as a result of it.
        super.notifyDataSetChanged();
    }
}
