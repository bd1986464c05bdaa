/*
 * Supplies the image pages of a ViewPager banner from the advert list held by AdvertPageManager.
 * initAdverPages copies in only adverts whose picture is already cached on disk, and asks
 * AdvertPageManager.saveImage to fetch the rest, so those adverts appear only after a later
 * notifyDataSetChanged runs the copy again. With two or more adverts, getCount reports a huge
 * multiple of the list size and instantiateItem maps positions back with a modulo, which makes the
 * carousel endless. With no adverts, a single default banner is shown. Tapping a page opens a
 * browser, ShowActivity or an in-app web page, depending on the advert's module.
 */
package garneRio.EduYunClient.ui.home.AdvertPage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.handler.EduHandler;
import garneRio.EduYunClient.plugin.plugin_show.ShowActivity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class HomeBannerAdapter extends PagerAdapter {
    /**
     * Filled by initAdverPages with adverts whose pic is non-empty and whose local file exists. A
     * null or empty list means only the default banner is shown.
     */
    public List<AdvertPageManager.AdvertPage> advertPages;

    private Activity mContext;
    private EduHandler eduHandler;
    public HomeBannerAdapter(Activity context, EduHandler eduHandler)
    {
        mContext = context;
        this.eduHandler=eduHandler;
        initAdverPages();
    }
    @Override
    public Object instantiateItem(ViewGroup container,  final int position) {
        final ImageView imageView;
        imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // No usable adverts gives one default image with no click handler; getCount returns 1 in
        // this case.
        if(advertPages==null||advertPages.size()==0) {
            imageView.setImageResource(R.drawable.banner_default_1);
        }
        else {
            // pages repeat endlessly, so map the pager position back onto the list
            final int index = position % advertPages.size();
            // Decodes the cached file when it is on disk; otherwise the default image stands in
            // until a refresh.
            if(advertPages.get(index).isLocalPathExists(mContext))
                imageView.setImageBitmap(FileCacheForImage.decodeStream(advertPages.get(index).getLocalPath(mContext),1));
            else imageView.setImageResource(R.drawable.banner_default_1);

            imageView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // Module 0 opens website_url through ACTION_VIEW when it is non-empty, 8 opens
                    // ShowActivity, and every other value loads the advert's request path from the
                    // app assets in WebViewActivity.
                    switch (advertPages.get(index).module) {
                        case 0:
                            if(!StringFormatUtil.isStringEmpty(advertPages.get(index).website_url)) {

                                Uri uri = Uri.parse(advertPages.get(index).website_url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                mContext.startActivity(intent);
                            }
                            break;
                        case 8:
                            mContext.startActivity(new Intent(mContext, ShowActivity.class));
                            break;
                        default:
                            ActivityWebIntentData data = new ActivityWebIntentData();
                            // request is appended straight after the asset prefix, so it needs a
                            // leading slash for the URL to be well formed.
                            data.url = "file:///android_asset" + advertPages.get(index).request;
                            data.title = TextUtils.isEmpty(advertPages.get(index).title)?"":advertPages.get(index).title;
                            WebViewActivity.webActivity(mContext, data);
                    }
                }
            });
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // instantiateItem returns the ImageView itself as the key, so the key object can be
        // removed directly.
        container.removeView((ImageView)object);
    }

    @Override
    public int getCount() {
        if(advertPages!=null&&advertPages.size()!=0) {
            if (advertPages.size() == 1) return 1;
            else {
                // Integer.MAX_VALUE is rounded down to a multiple of the size, so position % size
                // cycles evenly across the whole range. For example, 3 adverts give 715827882 * 3
                // = 2147483646. A single advert returns 1, so the banner does not scroll.
                return (Integer.MAX_VALUE / advertPages.size()) * advertPages.size();
            }
        }
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because the page key is the view.
        return view==object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on each refresh, so a
        // changed list and newly cached images are picked up.
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds advertPages before the base class notifies the pager, so getCount and
        // instantiateItem see the new list.
        initAdverPages();
        super.notifyDataSetChanged();
    }

    /**
     * Filters the manager's adverts into advertPages. Adverts with a picture that is not cached
     * yet trigger a download and are left out for now.
     */
    public void initAdverPages(){
        List<AdvertPageManager.AdvertPage> advertPageList = AdvertPageManager.getInstance(mContext, eduHandler).advertPages;

        if(advertPageList!=null&&advertPageList.size()!=0) {
            if(null!=advertPages){
                // Reuses the existing list. If every advert still lacks its file, advertPages ends
                // up empty rather than null.
                advertPages.clear();
            }
            for (int i = 0; i < advertPageList.size(); i++) {
                if(!TextUtils.isEmpty(advertPageList.get(i).pic)) {
                    if (!advertPageList.get(i).isLocalPathExists(mContext)) {
                        // Passes the manager-list index i, not the position in advertPages.
                        AdvertPageManager.saveImage(mContext, i, advertPageList.get(i).pic, eduHandler);
                    } else {
                        if(null== advertPages){
                            advertPages = new ArrayList<>();
                        }
                        advertPages.add(advertPageList.get(i));
                    }
                }
            }

        }
        else {
            advertPages = null;
        }

    }
}
