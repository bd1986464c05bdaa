/*
 * Lists the unread messages held by GrowthActivity and opens GrowthDetailActivity with the tapped
 * message's grow_up_id. The messages are copied into this screen's own list once, in onCreate, so
 * later changes in GrowthActivity do not show here. After the list is set up, a request carrying
 * the user's uid is sent as 18/MARK_READ, and its reply is ignored.
 */
package garneRio.EduYunClient.plugin.plugin_growth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_growth.data.GrowthMessage;
import garneRio.EduYunClient.plugin.plugin_growth.util.DateUtil;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * The unread growth messages the feed's banner counted (likes, comments, gifts on the user's
 * records), newest first; a tap opens the record. Opening the screen marks them read (18/38).
 */
public class GrowthMessageActivity extends BaseTitleActivity {
    /**
     * Passed with 18 to startTcp for the mark-read request sent in onCreate.
     */
    public static final int MARK_READ = 38;
    /**
     * The screen's own copy in display order; both the adapter and the click handler index into
     * it.
     */
    private final List<GrowthMessage> messages = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.growth2_activity_message);
        List<GrowthMessage> unread = GrowthActivity.getGrowthMessages();
        // Copying from the last element to the first reverses the stored order: stored [m1, m2,
        // m3] shows m3, m2, m1. A null list leaves the screen empty.
        if (unread != null)
            for (int i = unread.size() - 1; i >= 0; i--)
                messages.add(unread.get(i));
        ListView listView = (ListView) findViewById(R.id.growth2_message_list);
        listView.setAdapter(new MessageAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GrowthMessageActivity.this, GrowthDetailActivity.class);
                // The record id goes in the "id" extra.
                intent.putExtra("id", messages.get(position).grow_up_id);
                startActivity(intent);
            }
        });
        // The empty hint is set once, because the list does not change after onCreate.
        findViewById(R.id.growth2_message_empty).setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        try {
            JSONObject obj = new JSONObject();
            obj.put("uid", BaseData.getInstance(this).uid);
            // The request is sent even when there are no messages. The reply handler does nothing,
            // so a failed mark-read is not shown to the user.
            mHostInterface.startTcp(this, 18, MARK_READ, obj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                }
            });
        } catch (Exception e) {
            // Any exception while building or sending the request is only logged.
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("消息");
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public GrowthMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(GrowthMessageActivity.this).inflate(R.layout.growth2_item_message, parent, false);
            // A null do_time leaves the time blank instead of formatting it.
            GrowthMessage m = getItem(position);
            FileCacheForImage.DisplayImage(m.img_thumbnail, (ImageView) convertView.findViewById(R.id.growth2_message_avatar),
                    FileCacheForImage.Options.getDefaultHeadOptions(GrowthMessageActivity.this));
            ((TextView) convertView.findViewById(R.id.growth2_message_name)).setText(m.real_name);
            ((TextView) convertView.findViewById(R.id.growth2_message_content)).setText(m.mes_push_context);
            ((TextView) convertView.findViewById(R.id.growth2_message_time)).setText(m.do_time == null ? "" : DateUtil.getDetailDate(m.do_time.getTime()));
            TextView record = (TextView) convertView.findViewById(R.id.growth2_message_record);
            ImageView pic = (ImageView) convertView.findViewById(R.id.growth2_message_pic);
            // Only the first of the comma-separated thumbnails is shown: "a.jpg,b.jpg" shows
            // a.jpg. Without a picture, the record's text takes the same place.
            String thumb = TextUtils.isEmpty(m.pic_thumbnail) ? null : m.pic_thumbnail.split(",")[0];
            if (thumb != null) {
                pic.setVisibility(View.VISIBLE);
                record.setVisibility(View.GONE);
                FileCacheForImage.DisplayImage(thumb, pic, FileCacheForImage.Options.getDefaultPictureListener(GrowthMessageActivity.this));
            } else {
                pic.setVisibility(View.GONE);
                record.setVisibility(View.VISIBLE);
                record.setText(m.grow_up_context);
            }
            return convertView;
        }
    }
}
