/*
 * Pages through one user's growth records one picture at a time, with the shown record's text,
 * time and counts below the pager. buildPages flattens the records into two parallel lists: pages
 * holds each pager position's record and pageIndexes its picture number, so a normal record with
 * three pictures takes three positions and any other record takes one. While the timeline for the
 * same uid is alive, its list is borrowed through uid_GrowthDatas. Reaching the last page asks for
 * records after lastId; onSomeoneGrowth then recomputes lastId and rebuilds the pages at the same
 * position.
 */
package garneRio.EduYunClient.plugin.plugin_growth.someone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthDetailActivity;
import garneRio.EduYunClient.plugin.plugin_growth.VideoPreviewActivity;
import garneRio.EduYunClient.plugin.plugin_growth.util.DateUtil;
import garneRio.EduYunClient.plugin.plugin_growth.util.GrowthRequest;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthVideo;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.util.video.GrowthLocalVideoCache;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ChatForwardUtil;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ImageUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * One person's records page by page, each picture a page (a video or text record one page), from
 * the record and picture the timeline was tapped on. Below: the record's text, time and counts; a
 * tap there opens the record's detail. "更多" offers forward and save. Paging past the last loaded
 * record asks for the next 10 (18/30, after lastId).
 */
public class GrowthSomeoneDetailActivity extends BaseTitleActivity implements GrowthRequest.onSomeoneGrowthListener {
    private static final String UID = "uid", GROWTH_ID = "growth_id", INDEX = "index", LAST_ID = "last_id";

    private long uid;
    private int lastId;
    private boolean loading, end;
    /**
     * Not final because onCreate may swap in the timeline's shared list, which this screen only
     * reads.
     */
    private List<GrowthData> growthDatas = new ArrayList<>();
    /**
     * Parallel to pageIndexes: position i shows picture pageIndexes.get(i) of
     * pages.get(i).growthData. buildPages rebuilds both together.
     */
    private final List<GrowthSomeoneDetailObject> pages = new ArrayList<>();
    private final List<Integer> pageIndexes = new ArrayList<>();
    private ViewPager viewPager;
    private PageAdapter adapter;
    private TextView contentText, timeText, countText;
    private GrowthSomeoneDetailDialog dialog;

    /**
     * growthId and index choose the first page shown; lastId is the id after which the next
     * records are requested, and 0 turns paging off.
     */
    public static void goDetail(Activity activity, long uid, int growthId, int index, int lastId) {
        Intent intent = new Intent(activity, GrowthSomeoneDetailActivity.class);
        intent.putExtra(UID, uid);
        intent.putExtra(GROWTH_ID, growthId);
        intent.putExtra(INDEX, index);
        intent.putExtra(LAST_ID, lastId);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.growth2_activity_someone_detail);
        Intent intent = getIntent();
        uid = intent.getLongExtra(UID, 0);
        lastId = intent.getIntExtra(LAST_ID, 0);
        // Without a live timeline list for this uid, the screen keeps its own empty list and
        // starts with no pages.
        if (GrowthPublishedBySomebodyActivity.uid_GrowthDatas != null) {
            WeakReference<List<GrowthData>> ref = GrowthPublishedBySomebodyActivity.uid_GrowthDatas.get(uid);
            if (ref != null && ref.get() != null)
                growthDatas = ref.get();
        }
        viewPager = (ViewPager) findViewById(R.id.growth2_someone_pager);
        contentText = (TextView) findViewById(R.id.growth2_someone_detail_content);
        timeText = (TextView) findViewById(R.id.growth2_someone_detail_time);
        countText = (TextView) findViewById(R.id.growth2_someone_detail_count);
        findViewById(R.id.growth2_someone_detail_bottom).setOnClickListener(mUnDoubleClickListener);
        // The adapter must exist before buildPages, which ends by notifying it.
        adapter = new PageAdapter();
        buildPages();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // Finds the tapped record and picture, and a negative index counts as 0. Example: record A
        // with 3 pictures and video record B give pages A0 A1 A2 B0, so B's id with index -1
        // matches position 3. With no match, start stays 0.
        int start = 0, growthId = intent.getIntExtra(GROWTH_ID, 0), index = intent.getIntExtra(INDEX, 0);
        for (int i = 0; i < pages.size(); i++)
            if (pages.get(i).growthData.id == growthId && pageIndexes.get(i) == Math.max(0, index)) {
                start = i;
                break;
            }
        // setCurrentItem does not report onPageSelected when the item is already current, as with
        // start 0, so the text below is filled directly.
        viewPager.setCurrentItem(start, false);
        showPage(start);
        GrowthRequest.addOnSomeoneGrowthListener(this);
        dialog = new GrowthSomeoneDetailDialog(this, new GrowthSomeoneDetailDialog.onClick() {
            @Override
            public void forward() {
                GrowthSomeoneDetailObject page = current();
                if (page == null)
                    return;
                GrowthData data = page.growthData;
                // A video record forwards its URL plus any locally cached copy, a picture record
                // only the picture on screen, and any other record its text.
                if (data.grow_up_type == GrowthData.Type.GROWTH_TYPE_VIDEO)
                    ChatForwardUtil.forwardMessage(GrowthSomeoneDetailActivity.this, data.getVideoUrl(),
                            GrowthLocalVideoCache.getVideoLocalPath(GrowthSomeoneDetailActivity.this, data), 4);
                else if (data.hasPic())
                    ChatForwardUtil.forwardMessage(GrowthSomeoneDetailActivity.this, data.pic_url_s.get(pageIndexes.get(viewPager.getCurrentItem())), null, 1);
                else
                    ChatForwardUtil.forwardMessage(GrowthSomeoneDetailActivity.this, data.context, null, 0);
            }

            @Override
            public void save() {
                // Finds the current page's view by the position tag set in instantiateItem. Only a
                // loaded bitmap can be saved, so a video or text page, or a picture still loading,
                // reports failure.
                View page = viewPager.findViewWithTag(viewPager.getCurrentItem());
                ImageView image = page == null ? null : (ImageView) page.findViewById(R.id.growth2_someone_page_image);
                Drawable d = image == null ? null : image.getDrawable();
                boolean saved = d instanceof BitmapDrawable
                        && ImageUtils.saveImageToGallery(GrowthSomeoneDetailActivity.this, ((BitmapDrawable) d).getBitmap(), ImageUtils.TYPE_PHOTO);
                showMessage(saved ? "图片已保存" : "保存失败");
            }

            @Override
            public void delete() {
            }
        });
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleRight("更多");
    }

    @Override
    public void onClickRight() {
        GrowthSomeoneDetailObject page = current();
        if (page != null)
            dialog.show(this, page);
    }

    @Override
    public void onDestroy() {
        GrowthRequest.removeOnSomeoneGrowthListener(this);
        super.onDestroy();
    }

    /**
     * Null while there are no pages, e.g. when no records were shared, and callers then do
     * nothing.
     */
    private GrowthSomeoneDetailObject current() {
        int i = viewPager.getCurrentItem();
        return i < pages.size() ? pages.get(i) : null;
    }

    private void buildPages() {
        pages.clear();
        pageIndexes.clear();
        for (GrowthData data : growthDatas) {
            // A normal record with 3 pictures adds picture indexes 0, 1 and 2; a video or
            // text-only record adds one page with index 0.
            int count = data.grow_up_type == GrowthData.Type.GROWTH_TYPE_NORMAL && data.hasPic() ? data.pic_url_s.size() : 1;
            for (int i = 0; i < count; i++) {
                GrowthSomeoneDetailObject page = new GrowthSomeoneDetailObject();
                page.growthData = data;
                pages.add(page);
                pageIndexes.add(i);
            }
        }
        // Since getItemPosition returns POSITION_NONE, the pager recreates every page and no view
        // keeps an old record.
        adapter.notifyDataSetChanged();
    }

    private void showPage(int position) {
        // The position can be past the end, e.g. 0 when there are no pages.
        if (position >= pages.size()) {
            setTitleMiddle("");
            return;
        }
        GrowthData data = pages.get(position).growthData;
        int count = data.grow_up_type == GrowthData.Type.GROWTH_TYPE_NORMAL && data.hasPic() ? data.pic_url_s.size() : 1;
        // The second of three pictures gets the title "2/3"; a single picture, a video or a text
        // record leaves the title empty.
        setTitleMiddle(count > 1 ? (pageIndexes.get(position) + 1) + "/" + count : "");
        contentText.setText(data.context);
        contentText.setVisibility(TextUtils.isEmpty(data.context) ? View.GONE : View.VISIBLE);
        timeText.setText(DateUtil.getDetailDate(data.create_time));
        // Loaded like and comment lists take priority; the stored counters are used only when
        // those lists are null.
        int likes = data.amazingDatas == null ? data.amazeCount : data.amazingDatas.size();
        int comments = data.commentDatas == null ? data.commentCount : data.commentDatas.size();
        countText.setText("赞" + likes + "  评论" + comments);
        // Showing the last page requests the next batch once at a time; end stops this after a
        // short page, and lastId 0 never starts it.
        if (position == pages.size() - 1 && !loading && !end && lastId > 0) {
            loading = true;
            GrowthRequest.requestSomeoneGrowthList(this, uid, lastId, null);
        }
    }

    @Override
    public void onSomeoneGrowth(long uid, int size, int lastid) {
        if (uid != this.uid)
            return;
        loading = false;
        end = size < 10;
        // lastId becomes the id of the last record in list order with a positive id. Example: ids
        // 50, 41, 33, 0 give 33. With no positive id, lastId is 0 and paging stops.
        int last = 0;
        for (GrowthData data : growthDatas)
            if (data.id > 0)
                last = data.id;
        lastId = last;
        // Keeps the pager's numeric position, clamped to the new last page, and refreshes the text
        // below.
        int current = viewPager.getCurrentItem();
        buildPages();
        showPage(Math.min(current, Math.max(0, pages.size() - 1)));
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // One handler serves the bottom bar, the video view and the picture views, and always acts
        // on the current page, not on the clicked view's own position.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                GrowthSomeoneDetailObject page = current();
                if (page == null)
                    return;
                if (v.getId() == R.id.growth2_someone_detail_bottom) {
                    Intent intent = new Intent(GrowthSomeoneDetailActivity.this, GrowthDetailActivity.class);
                    intent.putExtra("growth", page.growthData);
                    startActivity(intent);
                } else if (v instanceof GrowthVideo) {
                    VideoPreviewActivity.play(GrowthSomeoneDetailActivity.this, page.growthData);
                } else {
                    // Any other clicked view is a page picture: opens the record's full picture
                    // list at the picture now shown.
                    mHostInterface.imageDetail(GrowthSomeoneDetailActivity.this, page.growthData.pic_url_s,
                            pageIndexes.get(viewPager.getCurrentItem()), true);
                }
            }
        };
    }

    /**
     * Builds each page from pages and pageIndexes when it is created; page views are not recycled.
     */
    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(GrowthSomeoneDetailActivity.this).inflate(R.layout.growth2_item_someone_page, container, false);
            // save() finds the current page's view by this position tag.
            view.setTag(position);
            GrowthData data = pages.get(position).growthData;
            ImageView image = (ImageView) view.findViewById(R.id.growth2_someone_page_image);
            GrowthVideo video = (GrowthVideo) view.findViewById(R.id.growth2_someone_page_video);
            TextView text = (TextView) view.findViewById(R.id.growth2_someone_page_text);
            image.setVisibility(View.GONE);
            video.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
            // Of the three views one is shown: the video for video records, the indexed picture
            // for records with pictures, and text otherwise.
            if (data.grow_up_type == GrowthData.Type.GROWTH_TYPE_VIDEO) {
                video.setVisibility(View.VISIBLE);
                video.setGrowthData(data);
                video.setOnClickListener(mUnDoubleClickListener);
            } else if (data.hasPic()) {
                image.setVisibility(View.VISIBLE);
                String url = data.pic_url_s.get(pageIndexes.get(position));
                // Records with a positive id load their picture through DisplayImage; the others
                // decode it with DecodeBitmap, the same split GrowthSomeoneImageView makes between
                // URLs and paths.
                if (data.id > 0)
                    FileCacheForImage.DisplayImage(url, image, FileCacheForImage.Options.getDefaultPictureListener(GrowthSomeoneDetailActivity.this));
                else
                    FileCacheForImage.DecodeBitmap(image, url, FileCacheForImage.SimpleDownCaCheListener.getDefaultPictureListener(GrowthSomeoneDetailActivity.this));
                image.setOnClickListener(mUnDoubleClickListener);
            } else {
                text.setVisibility(View.VISIBLE);
                // A text page shows a normal record's text, or the web share title for any other
                // type.
                text.setText(data.grow_up_type == GrowthData.Type.GROWTH_TYPE_NORMAL ? data.context : data.web_share_title);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
