/*
 * Collects a new growth record on one screen and hands it to GrowthPublishUtil for sending. Text
 * lives in the EditText, picture paths in pictures and tapped topic ids in topicIds. The picture
 * picker and the range screen report back through onActivityResult, which adds paths or refreshes
 * the range label. The visibility range is not held here: sendObject reads entry 2 of the shared
 * GrowthDBImpl.filterArray, which onCreate loads if it is not loaded yet. onClickRight builds the
 * local GrowthData for display and the JSON request, queues both and closes the screen.
 */
package garneRio.EduYunClient.plugin.plugin_growth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_growth.data.GrowthRangeEnum;
import garneRio.EduYunClient.plugin.plugin_growth.db.FilterData;
import garneRio.EduYunClient.plugin.plugin_growth.db.GrowthDBImpl;
import garneRio.EduYunClient.plugin.plugin_growth.filter.GrowthFilterActivity;
import garneRio.EduYunClient.plugin.plugin_growth.util.FilterDataUtil;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.GrowthData_p;
import garneRio.EduYunClient.support.bean.growth.util.GrowthPublishUtil;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.topic.TopicBean;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Writes a growth record: text, up to 9 pictures, topics (a tap adds "#topic#" to the text) and who
 * may see it (GrowthFilterActivity, range_id 2). "发布" queues it with GrowthPublishUtil and closes.
 */
public class GrowthpublishActivity extends BaseTitleActivity {
    /**
     * The request codes tell the two results apart in onActivityResult, and MAX_PICTURES caps the
     * total across several picker runs.
     */
    private static final int REQUEST_PICTURE = 1;
    private static final int REQUEST_RANGE = 2;
    private static final int MAX_PICTURES = 9;

    private EditText editText;
    private LinearLayout picLayout;
    private TextView rangeText;
    /**
     * Local file paths in the order they were picked; tapping a thumbnail removes its path and
     * redraws the row.
     */
    private final ArrayList<String> pictures = new ArrayList<>();
    /**
     * LinkedHashSet keeps tap order for the comma-joined topic_ids, and its add result stops a
     * second tap from inserting the topic text again.
     */
    private final Set<Long> topicIds = new LinkedHashSet<>();

    /**
     * No extras are passed, so every publish starts empty.
     */
    public static void publish(Activity activity) {
        activity.startActivity(new Intent(activity, GrowthpublishActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.growth2_activity_publish);
        editText = (EditText) findViewById(R.id.growth2_publish_edit);
        picLayout = (LinearLayout) findViewById(R.id.growth2_publish_pics);
        rangeText = (TextView) findViewById(R.id.growth2_publish_range_text);
        findViewById(R.id.growth2_publish_add_pic).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.growth2_publish_range).setOnClickListener(mUnDoubleClickListener);
        LinearLayout topics = (LinearLayout) findViewById(R.id.growth2_publish_topics);
        // One chip is made per topic the host supplies; a tapped chip is marked selected and stays
        // that way, since a repeat tap finds its id already in topicIds and does nothing.
        for (final TopicBean bean : mHostInterface.getPublishTopicBeans()) {
            TextView chip = (TextView) LayoutInflater.from(this).inflate(R.layout.growth2_item_publish_topic, topics, false);
            chip.setText(bean.getShowText());
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topicIds.add(bean.getTopicId())) {
                        // getSelectionStart is -1 when the field has no cursor, so Math.max falls
                        // back to inserting at the start of the text.
                        editText.getText().insert(Math.max(editText.getSelectionStart(), 0), bean.getShowText());
                        v.setSelected(true);
                    }
                }
            });
            topics.addView(chip);
        }
        // The topic row is hidden when the host gave no topics.
        topics.setVisibility(topics.getChildCount() == 0 ? View.GONE : View.VISIBLE);
        // The ranges are shared statics; if no screen has loaded them yet, they are read in the
        // background and the label is set again once they are in place on the main thread.
        if (GrowthDBImpl.filterArray == null) {
            GrowthDBImpl.initData(this, new Runnable() {
                @Override
                public void run() {
                    rangeText.setText(FilterDataUtil.getPublishRangeText());
                }
            });
        }
        // The label is set at once as well; while a load is running, the callback above sets it
        // again when the load is done.
        rangeText.setText(FilterDataUtil.getPublishRangeText());
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("发布成长足迹");
        setTitleRight("发布");
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.growth2_publish_add_pic:
                        // The picker only opens while there is room, and maxCount tells it how
                        // many more it may return: with 6 held it gets 3.
                        if (pictures.size() >= MAX_PICTURES) {
                            showMessage("最多选择" + MAX_PICTURES + "张");
                            break;
                        }
                        Intent intent = new Intent(GrowthpublishActivity.this, PictureSelectActivity.class);
                        intent.putExtra("maxCount", MAX_PICTURES - pictures.size());
                        startActivityForResult(intent, REQUEST_PICTURE);
                        break;
                    case R.id.growth2_publish_range:
                        Intent range = new Intent(GrowthpublishActivity.this, GrowthFilterActivity.class);
                        // range_id 2 selects the publish visibility, the same key that sendObject
                        // reads from filterArray.
                        range.putExtra("range_id", 2);
                        startActivityForResult(range, REQUEST_RANGE);
                        break;
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the pictures and the label as they were.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == REQUEST_PICTURE && data != null) {
            ArrayList<PhotoBean> photos = data.getParcelableArrayListExtra("input_picture_select_extra");
            // The cap is checked again for each photo, so extra results are dropped: with 7 held
            // and 4 returned, only the first 2 are added.
            for (int i = 0; photos != null && i < photos.size() && pictures.size() < MAX_PICTURES; i++)
                pictures.add(photos.get(i).getPath());
            showPictures();
        } else if (requestCode == REQUEST_RANGE) {
            // The result Intent is not read here; the label is rebuilt from FilterDataUtil.
            rangeText.setText(FilterDataUtil.getPublishRangeText());
        }
    }

    /**
     * Every thumbnail is rebuilt from pictures on each change, so the row always matches the list.
     */
    private void showPictures() {
        picLayout.removeAllViews();
        for (final String path : pictures) {
            ImageView image = (ImageView) LayoutInflater.from(this).inflate(R.layout.growth2_item_publish_pic, picLayout, false);
            FileCacheForImage.DecodeBitmap(image, path, FileCacheForImage.SimpleDownCaCheListener.getDefaultPictureListener(this));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove(Object) drops the first equal path, so a path picked twice loses one
                    // copy per tap.
                    pictures.remove(path);
                    showPictures();
                }
            });
            picLayout.addView(image);
        }
        // The add button hides once the cap is reached and comes back after a removal.
        findViewById(R.id.growth2_publish_add_pic).setVisibility(pictures.size() >= MAX_PICTURES ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClickRight() {
        // The trimmed text is both what is checked and what is sent.
        String text = editText.getText().toString().trim();
        // A record needs text or at least one picture; either one alone is enough.
        if (TextUtils.isEmpty(text) && pictures.isEmpty()) {
            showMessage("请输入内容或添加图片");
            return;
        }
        BaseData baseData = BaseData.getInstance(this);
        GrowthData_p p = new GrowthData_p();
        // A new client_sign is made for every publish.
        p.client_sign = GrowthData_p.makeClientSign();
        // g holds the record as the app shows it, with the sender fields taken from the signed-in
        // user's BaseData.
        GrowthData g = new GrowthData();
        g.uid_send = baseData.uid;
        g.nick_name = baseData.nick_name;
        g.img_thumbnail = baseData.img_thumbnail;
        g.context = text;
        g.create_time = System.currentTimeMillis();
        g.grow_up_type = GrowthData.Type.GROWTH_TYPE_NORMAL;
        StringBuilder topics = new StringBuilder();
        // Ids are comma-joined in tap order: taps on 12 then 7 give "12,7", and no taps give "".
        for (Long id : topicIds)
            topics.append(topics.length() > 0 ? "," : "").append(id);
        g.topic_ids = topics.toString();
        if (!pictures.isEmpty()) {
            // Both image lists hold the local paths, so the record can show its pictures from
            // disk; each is a separate copy of pictures.
            g.pic_url_s = new ArrayList<>(pictures);
            g.pic_thumbnail_s = new ArrayList<>(pictures);
            p.pics = new ArrayList<>();
            // Each path becomes a PicEntity with only localpath set.
            for (String path : pictures) {
                GrowthData_p.PicEntity pic = new GrowthData_p.PicEntity();
                pic.localpath = path;
                p.pics.add(pic);
            }
        }
        p.growthData = g;
        try {
            // The JSON uses the same text and topic string as g; if building it throws, nothing is
            // queued and the screen stays open.
            p.sendObject = sendObject(baseData.uid, text, g.topic_ids);
        } catch (Exception e) {
            showMessage("json");
            return;
        }
        // The screen closes right after queueing, and the sending is left to GrowthPublishUtil.
        GrowthPublishUtil.getInstance(this).publish(p);
        finish();
    }

    /** The request of 18/37 but its pictures: the text, topics and the chosen visibility. */
    private static JSONObject sendObject(long uid, String text, String topicIds) throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("uid", uid);
        obj.put("context", text);
        obj.put("grow_up_type", GrowthData.Type.GROWTH_TYPE_NORMAL);
        obj.put("topic_ids", topicIds);
        // The publish range is key 2 of the shared ranges; when they are not loaded, f is null and
        // the record goes out as visible to all.
        FilterData f = GrowthDBImpl.filterArray == null ? null : GrowthDBImpl.filterArray.get(2, null);
        // Range 1 (all) and range 3 (only self) need no class or school list, so both send empty
        // class_ids and school_ids.
        if (f == null || f.range == 1 || f.range == 3) {
            // is_all carries the range itself, 1 or 3, and is 1 when nothing is loaded.
            obj.put("is_all", f == null ? 1 : f.range);
            obj.put("range_ids", f == null ? "0,1,2" : FilterDataUtil.getRangeStr(f));
            // range is the identity bitmask: all three bits, 1|2|4 = 7, for everyone, and 0 for
            // only self.
            obj.put("range", f == null || f.range == 1 ? GrowthRangeEnum.IdentityAll() : 0);
            obj.put("class_ids", "");
            obj.put("school_ids", "");
        } else {
            // Any other range, such as 2 (part), lands here; the id lists come from the
            // flag_publish and flag marks loaded by GrowthDBImpl, and flag_identity gives the
            // chosen identity bits.
            String classids = GrowthDBImpl.getGrowthPublishClassids();
            String schoolids = GrowthDBImpl.getGrowthPublishSchoolids();
            obj.put("is_all", 2);
            obj.put("range_ids", FilterDataUtil.getRangeStr(f, classids, schoolids));
            obj.put("range", f.flag_identity);
            obj.put("class_ids", classids);
            obj.put("school_ids", schoolids);
        }
        return obj;
    }
}
