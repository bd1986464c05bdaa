/*
 * Backs a list of growth posts published by one user, turning each GrowthData into a row whose
 * layout depends on its grow_up_type: plain text, pictures, video, a shared card, or legacy text.
 * initAddrMap precomputes which items open a new day and which address belongs to each day.
 * loadGrowthItem reads those two collections when binding, so update must rerun it whenever the
 * list changes. Rows are recycled through a ViewHolder whose click listeners read the bound item
 * back from view tags. Every video view that is created is tracked by weak reference so the
 * hosting activity can call resume and pause on them.
 */
package garneRio.EduYunClient.plugin.plugin_growth.someone;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthDetailActivity;
import garneRio.EduYunClient.plugin.plugin_growth.util.DateUtil;
import garneRio.EduYunClient.plugin.plugin_growth.util.FilterDataUtil;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthSomeoneImageView;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthVideo;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.topic.DefaultTopicShowInputFilter;
import garneRio.EduYunClient.view.image.ImageViewMult;

class GrowthPublishedBySomebodyAdapter extends BaseAdapter {
    /**
     * Used for inflation, resources, the logged-in uid and starting detail screens.
     */
    private GrowthPublishedBySomebodyActivity activity;
    /**
     * The constructor keeps the caller's list reference. If the caller changes the list, it must
     * call update so the day headers match the new contents.
     */
    private final List<GrowthData> growthDatas;
    /**
     * Maps a date string to the first non-empty address found for that date, in list order. Only
     * rows that carry a day header show it.
     */
    private final Map<String, String> dateAddr = new HashMap<>();
    /**
     * Holds the create_time values of the items that start a new day group. A header is shown only
     * for items whose create_time is in this set, so two items with identical create_time would
     * both get a header.
     */
    private final Set<Long> firstDay = new HashSet<>();
    /**
     * Id of the user whose posts are shown. isSelf compares it with the logged-in uid, and it is
     * passed on to the detail screens.
     */
    private long mUidTarget;
    /**
     * Weak references, so tracking rows here does not keep discarded rows alive. Cleared entries
     * are pruned in resume and pause.
     */
    private final List<WeakReference<GrowthVideo>> videoViews = new ArrayList<>();

    GrowthPublishedBySomebodyAdapter(GrowthPublishedBySomebodyActivity activity, long uidTarget, List<GrowthData> growthDatas) {
        this.activity = activity;
        this.mUidTarget = uidTarget;
        this.growthDatas = growthDatas;
        // This must run before the first getView, because binding reads firstDay and dateAddr.
        initAddrMap();
        // Fallback drawable for the share image. It is shown when an item has no share picture and
        // is handed to the download listener.
        shareD = ResourcesUtil.getInstance(activity).getDefaultImgDrawable();
    }

    void update() {
        // Rebuilds the day groups first; notifying alone would bind new items against stale
        // headers.
        initAddrMap();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return growthDatas.size();
    }

    /**
     * Walks the list once in order and compares each item's date string with that of the current
     * group. A date that reappears after a different one starts a second group with its own
     * header.
     */
    private void initAddrMap() {
        firstDay.clear();
        dateAddr.clear();
        // date of the previous item, starting with today
        String lastDateString = StringFormatUtil.getDateString(new Date());
        String dateString;
        for (int i = 0, size = growthDatas.size(); i < size; i++) {
            GrowthData growthData = growthDatas.get(i);
            try {
                dateString = StringFormatUtil.getDateString(new Date(growthData.create_time));
                // Example for another user, with items dated today, today, yesterday: item 0 is
                // forced, item 1 matches, item 2 differs, so firstDay gets items 0 and 2.
                if ((!isSelf() && i == 0) || !dateString.equals(lastDateString)) {
                    // first item of a new day
                    lastDateString = dateString;
                    // A non-positive create_time is never recorded, so such an item shows no
                    // header even when it opens a group.
                    if (growthData.create_time > 0)
                        firstDay.add(growthData.create_time);
                }
                // The containsKey check keeps the first address seen for a date; later items of
                // the same day cannot overwrite it.
                if (!TextUtils.isEmpty(growthData.addr) && !dateAddr.containsKey(dateString)) {
                    dateAddr.put(dateString, growthData.addr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public GrowthData getItem(int position) {
        return growthDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Child views are inflated and looked up only for new rows; recycled rows reuse the holder
        // stored in the tag. Such a row may still show an earlier item, so loadGrowthItem must
        // reset every view it touches.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_growth_published_by_somebody, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        loadGrowthItem(position, viewHolder);
        return convertView;
    }

    private boolean isSelf() {
        return mUidTarget == BaseData.getInstance(activity).uid;
    }

    private void loadGrowthItem(int position, ViewHolder viewHolder) {
        GrowthData growthData = getItem(position);
        // The else branch below hides all four header views, which a recycled row may still be
        // showing.
        if (firstDay.contains(growthData.create_time)) {
            if (viewHolder.dayTextView.getVisibility() != View.VISIBLE) {
                viewHolder.dayTextView.setVisibility(View.VISIBLE);
            }
            // Today shows only the day label. Dates for which DateUtil.afterYesterday holds show
            // 昨天 with firstDayLayout visible and the month hidden. Older dates show the day number
            // plus the month.
            if (DateUtils.isToday(growthData.create_time)) {
                viewHolder.firstDayLayout.setVisibility(View.GONE);
                viewHolder.monthTextView.setVisibility(View.GONE);
                viewHolder.dayTextView.setText("今天");
            } else {
                viewHolder.firstDayLayout.setVisibility(View.VISIBLE);
                if (DateUtil.afterYesterday(growthData.create_time)) {
                    viewHolder.monthTextView.setVisibility(View.GONE);
                    viewHolder.dayTextView.setText("昨天");
                } else {
                    viewHolder.monthTextView.setVisibility(View.VISIBLE);
                    viewHolder.dayTextView.setText(growthData.getDay());
                    viewHolder.monthTextView.setText(growthData.getMonthString());
                }
            }
            // Recomputed with the same formatter as initAddrMap, so the key matches the entries in
            // dateAddr.
            String dateString = StringFormatUtil.getDateString(new Date(growthData.create_time));
            if (dateAddr.containsKey(dateString)) {
                viewHolder.addrTextView.setVisibility(View.VISIBLE);
                viewHolder.addrTextView.setText(dateAddr.get(dateString));
            } else {
                viewHolder.addrTextView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.firstDayLayout.setVisibility(View.GONE);
            viewHolder.monthTextView.setVisibility(View.GONE);
            viewHolder.dayTextView.setVisibility(View.GONE);
            viewHolder.addrTextView.setVisibility(View.GONE);
        }

        // Stored so the row click listener can find the item this recycled row now shows.
        viewHolder.layout.setTag(growthData);
        // Types 2, 3 and 4 show a shared card, 1 a video, 0 text with pictures, and any other
        // value legacy text.
        switch (growthData.grow_up_type) {
            case 4:
            case 2:
            case 3:
                //收起pic布局
                viewHolder.layout.setBackgroundResource(R.drawable.select_growth_text_single);
                if (TextUtils.isEmpty(growthData.context)) {
                    if (viewHolder.contentSingleTextView.getVisibility() != View.GONE) {
                        viewHolder.contentSingleTextView.setVisibility(View.GONE);
                    }
                } else {
                    CharSequence cs = CommonUtilsManager.getExpressionString(activity, growthData.context, viewHolder.contentSingleTextView);
                    viewHolder.contentSingleTextView.setText(cs);
                    if (viewHolder.contentSingleTextView.getVisibility() != View.VISIBLE) {
                        viewHolder.contentSingleTextView.setVisibility(View.VISIBLE);
                    }
                }
                if (viewHolder.imagelayout.getVisibility() != View.VISIBLE)
                    viewHolder.imagelayout.setVisibility(View.VISIBLE);
                if (viewHolder.growthVideo.getVisibility() != View.GONE)
                    viewHolder.growthVideo.setVisibility(View.GONE);
                if (viewHolder.growthImage.getVisibility() != View.GONE)
                    viewHolder.growthImage.setVisibility(View.GONE);
                if (viewHolder.shareImg.getVisibility() != View.VISIBLE)
                    viewHolder.shareImg.setVisibility(View.VISIBLE);
                //share
                if (TextUtils.isEmpty(growthData.web_share_pic_url)) {
                    viewHolder.shareImg.setTag(null);
                    viewHolder.shareImg.setImageDrawable(shareD);
                } else if (!growthData.web_share_pic_url.equals(viewHolder.shareImg.getTag())) {
                    viewHolder.shareImg.setTag(growthData.web_share_pic_url);
                    FileCacheForImage.DownloadImage(growthData.web_share_pic_url, viewHolder.shareImg, new FileCacheForImage.SimpleDownCaCheListener(shareD));
                }
                // The title is centred vertically here. The other types pass 0 to addRule to
                // remove that rule, because layout params survive recycling.
                if (TextUtils.isEmpty(growthData.web_share_title)) {
                    viewHolder.contentTextView.setText(null);
                } else {
                    CharSequence cs = CommonUtilsManager.getExpressionString(activity, growthData.web_share_title, viewHolder.contentTextView);
                    viewHolder.contentTextView.setText(cs);
                    ((RelativeLayout.LayoutParams) viewHolder.contentTextView.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
                }
                viewHolder.picsCountTextView.setText(null);
                break;
            case 1:
                // Media rows get a transparent background instead of the text-card drawable.
                viewHolder.layout.setBackgroundColor(0);
                if (viewHolder.contentSingleTextView.getVisibility() != View.GONE) {
                    viewHolder.contentSingleTextView.setVisibility(View.GONE);
                }
                if (viewHolder.imagelayout.getVisibility() != View.VISIBLE)
                    viewHolder.imagelayout.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(growthData.context)) {
                    viewHolder.contentTextView.setText(null);
                } else {
                    CharSequence cs = CommonUtilsManager.getExpressionString(activity, growthData.context, viewHolder.contentTextView);
                    viewHolder.contentTextView.setText(cs);
                    ((RelativeLayout.LayoutParams) viewHolder.contentTextView.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, 0);
                }
                viewHolder.picsCountTextView.setText(null);
                if (viewHolder.shareImg.getVisibility() != View.GONE)
                    viewHolder.shareImg.setVisibility(View.GONE);
                if (viewHolder.growthImage.getVisibility() != View.GONE)
                    viewHolder.growthImage.setVisibility(View.GONE);
                if (viewHolder.growthVideo.getVisibility() != View.VISIBLE)
                    viewHolder.growthVideo.setVisibility(View.VISIBLE);

                // Both the view's data and its tag are set; the click listener in ViewHolder reads
                // the tag.
                viewHolder.growthVideo.setGrowthData(growthData);
                viewHolder.growthVideo.setTag(growthData);
                break;
            case 0:
                //显示pic布局
                final int size = growthData.pic_url_s == null ? 0 : growthData.pic_url_s.size();
                // With no pictures, the item is drawn like a text card and the switch is left
                // early.
                if (size == 0) {
                    //没有pic

                    viewHolder.layout.setBackgroundResource(R.drawable.select_growth_text_single);
                    if (viewHolder.imagelayout.getVisibility() != View.GONE)
                        viewHolder.imagelayout.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(growthData.context)) {
                        if (viewHolder.contentSingleTextView.getVisibility() != View.GONE) {
                            viewHolder.contentSingleTextView.setVisibility(View.GONE);
                        }
                    } else {
                        CharSequence cs = CommonUtilsManager.getExpressionString(activity, growthData.context, viewHolder.contentSingleTextView);
                        viewHolder.contentSingleTextView.setText(cs);
                        if (viewHolder.contentSingleTextView.getVisibility() != View.VISIBLE) {
                            viewHolder.contentSingleTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
                viewHolder.layout.setBackgroundColor(0);
                if (viewHolder.imagelayout.getVisibility() != View.VISIBLE)
                    viewHolder.imagelayout.setVisibility(View.VISIBLE);
                if (viewHolder.growthVideo.getVisibility() != View.GONE)
                    viewHolder.growthVideo.setVisibility(View.GONE);
                if (viewHolder.shareImg.getVisibility() != View.GONE)
                    viewHolder.shareImg.setVisibility(View.GONE);
                if (viewHolder.growthImage.getVisibility() != View.VISIBLE)
                    viewHolder.growthImage.setVisibility(View.VISIBLE);
                if (viewHolder.contentSingleTextView.getVisibility() != View.GONE)
                    viewHolder.contentSingleTextView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(growthData.context)) {
                    viewHolder.contentTextView.setText(null);
                } else {
                    CharSequence cs = CommonUtilsManager.getExpressionString(activity, growthData.context, viewHolder.contentTextView);
                    viewHolder.contentTextView.setText(cs);
                    ((RelativeLayout.LayoutParams) viewHolder.contentTextView.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, 0);
                }

                // The count label appears only for two or more pictures; with 3 pictures it reads
                // 共3张.
                if (size <= 1)
                    viewHolder.picsCountTextView.setText(null);
                else
                    viewHolder.picsCountTextView.setText("共" + size + "张");

                // The image view keeps the item, which its click listener reads back through
                // getGrowthData.
                viewHolder.growthImage.setGrowthData(growthData);
                break;
            default:
                viewHolder.layout.setBackgroundResource(R.drawable.select_growth_text_single);
                if (viewHolder.imagelayout.getVisibility() != View.GONE)
                    viewHolder.imagelayout.setVisibility(View.GONE);
                if (viewHolder.contentSingleTextView.getVisibility() != View.VISIBLE) {
                    viewHolder.contentSingleTextView.setVisibility(View.VISIBLE);
                }
                // Unknown types show old_version_context rather than context.
                viewHolder.contentSingleTextView.setText(growthData.old_version_context);
                break;
        }
    }

    /**
     * Finds each child view once per inflated row. It wires listeners that resolve the item at
     * click time, not at creation, so they stay correct as the row is recycled.
     */
    final class ViewHolder {
        View firstDayLayout;
        TextView dayTextView;
        TextView monthTextView;
        TextView addrTextView;

        GrowthSomeoneImageView growthImage;
        RelativeLayout imagelayout;
        TextView picsCountTextView;

        TextView contentTextView;
        TextView contentSingleTextView;

        GrowthVideo growthVideo;
        ImageView shareImg;

        public LinearLayout layout;

        ViewHolder(View convertView) {
            ResourcesUtil res = ResourcesUtil.getInstance(activity);

            firstDayLayout = convertView.findViewById(R.id.item_growth_published_by_somebody_firstday_layout);
            dayTextView = (TextView) convertView.findViewById(R.id.item_growth_published_by_somebody_date_day);
            monthTextView = (TextView) convertView.findViewById(R.id.item_growth_published_by_somebody_date_month);
            addrTextView = (TextView) convertView.findViewById(R.id.item_growth_published_by_somebody_address);

            growthImage = (GrowthSomeoneImageView) convertView.findViewById(R.id.item_growth_published_by_somebody_pics);
            growthImage.setDefaultDrawable(res.getDefaultImgDrawable());
            growthImage.setOnImageClickListener(new ImageViewMult.OnImageClickListener() {
                @Override
                public void onClick(ImageViewMult imv, int index, String imgUrl) {
                    GrowthSomeoneImageView growthImage = (GrowthSomeoneImageView) imv;
                    GrowthData growthData = growthImage.getGrowthData();
                    // index is the tapped picture's position in the row. getlastid supplies the
                    // list's last id through FilterDataUtil.
                    if (growthData != null)
                        GrowthSomeoneDetailActivity.goDetail(activity, mUidTarget, growthData.id, index, getlastid());
                }
            });

            layout = (LinearLayout) convertView.findViewById(R.id.item_growth_published_by_somebody_content_layout);
            layout.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    GrowthData growthData = (GrowthData) v.getTag();
                    if (growthData != null) {
                        // Items with pictures open the picture detail at the first image. Others
                        // go to GrowthDetailActivity with the whole item under the "growth" extra.
                        if (growthData.hasPic()) {
                            GrowthSomeoneDetailActivity.goDetail(activity, mUidTarget, growthData.id, 0, getlastid());
                        } else {
                            Intent intent = new Intent(activity, GrowthDetailActivity.class);
                            intent.putExtra("growth", growthData);
                            activity.startActivity(intent);
                        }
                    }
                }
            });

            imagelayout = (RelativeLayout) convertView.findViewById(R.id.item_growth_published_by_somebody_image_layout);
            contentTextView = (TextView) convertView.findViewById(R.id.item_growth_published_by_somebody_content_text);
            // Both content views get the topic filter, since either may show post text.
            MTextUtil.addInputFilter(contentTextView, new DefaultTopicShowInputFilter(contentTextView));
            picsCountTextView = (TextView) convertView.findViewById(R.id.item_growth_published_by_somebody_pics_count);

            contentSingleTextView = (TextView) convertView.findViewById(R.id.item_growth_published_by_somebody_content_single_text);
            MTextUtil.addInputFilter(contentSingleTextView, new DefaultTopicShowInputFilter(contentSingleTextView));

            shareImg = (ImageView) convertView.findViewById(R.id.item_growth_published_by_somebody_share_img);
            growthVideo = (GrowthVideo) convertView.findViewById(R.id.item_growth_published_by_somebody_video);
            growthVideo.setRadius(res.get_dimen_dp(15));
            growthVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GrowthData data = (GrowthData) v.getTag();
                    if(data != null)
                        GrowthSomeoneDetailActivity.goDetail(activity,mUidTarget,data.id,0,getlastid());
                }
            });
            // Runs once per inflated row, not per bind, so the list grows only with the number of
            // row views created.
            videoViews.add(new WeakReference<>(growthVideo));
        }
    }

    private int getlastid() {
        return FilterDataUtil.getGrowthDatasLastId(growthDatas);
    }

    private Drawable shareD;

    /**
     * Resumes only videos that are currently visible; cleared references are removed during the
     * same pass.
     */
    void resume() {
        WeakReference<GrowthVideo> videoViewWeakReference;
        GrowthVideo growthVideo;
        for (int i = 0; i < videoViews.size(); i++) {
            videoViewWeakReference = videoViews.get(i);
            growthVideo = videoViewWeakReference.get();
            if (growthVideo != null) {
                if (growthVideo.getVisibility() == View.VISIBLE)
                    growthVideo.resume();
            } else {
                videoViews.remove(i);
                // Removing shifts later entries left, and stepping i back keeps the next entry
                // from being skipped. For [a, cleared, b], i=1 removes the cleared entry and drops
                // to 0, then the loop moves to 1 and reaches b.
                i--;
            }
        }
    }

    /**
     * Pauses every live video regardless of visibility, pruning cleared references the same way as
     * resume.
     */
    void pause() {
        WeakReference<GrowthVideo> videoViewWeakReference;
        GrowthVideo growthVideo;
        for (int i = 0; i < videoViews.size(); i++) {
            videoViewWeakReference = videoViews.get(i);
            growthVideo = videoViewWeakReference.get();
            if (growthVideo != null) {
                growthVideo.pause();
            } else {
                videoViews.remove(i);
                i--;
            }
        }
    }
}
