/*
 * Shows one chat message full screen, using the video view for type 4 messages and the image view
 * for every other type. The message list comes from the shared OccasionInfoUtil holder, so the
 * caller must fill it before calling go with an index into it.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.view.TextureVideoView;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.OccasionInfoUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;

/**
 * 查看聊天中的图片或视频: the message at position of the list handed over through
 * OccasionInfoUtil.setMessageList; a tap closes it.
 */
public class ImgVideoActivity extends BaseActivity {

    public static void go(Activity activity, int position) {
        activity.startActivity(new Intent(activity, ImgVideoActivity.class).putExtra("position", position));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_video);
        List<ChatMsgInfo> list = OccasionInfoUtil.getInstance().getMessageList();
        // A missing or out-of-range position (−1 by default) closes the screen at once instead of
        // throwing.
        int position = getIntent().getIntExtra("position", -1);
        if (position < 0 || position >= list.size()) {
            finish();
            return;
        }
        ChatMsgInfo msg = list.get(position);
        ImageView image = (ImageView) findViewById(R.id.img_video_image);
        TextureVideoView video = (TextureVideoView) findViewById(R.id.img_video_video);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        image.setOnClickListener(close);
        video.setOnClickListener(close);
        // Type 4 is the value SendMessageUtil.sendVideoMessage gives video messages.
        if (msg.messageType == 4) {
            image.setVisibility(View.GONE);
            // The local file is played when its path is set and the file still exists. Otherwise
            // the path FileCacheUtil gives for the message content is used.
            boolean local = !TextUtils.isEmpty(msg.file_local) && new File(msg.file_local).exists();
            video.setVideoPath(local ? msg.file_local : FileCacheUtil.getDownloadFilePath(this, msg.content));
            video.start();
        } else {
            video.setVisibility(View.GONE);
            // Messages that are not video load content as an image through the shared image cache.
            FileCacheForImage.DisplayImage(msg.content, image, new FileCacheForImage.Options());
        }
    }
}
