/*
 * Binds a list of chat messages to RecyclerView rows, choosing a sent or received layout for each
 * message kind and filling it through a per-kind handler in the ViewHolder. getItemViewType packs
 * the kind and the side into one int, onCreateViewHolder splits it back apart, and setContent then
 * dispatches on messageType. Voice playback uses one static MediaPlayer plus a proximity sensor
 * that switches between speaker and earpiece; clickAudio starts both and stopPlayVoice tears both
 * down. Upload and download listeners find rows by messageId or content URL and push video
 * progress into the state views kept in mVideoStateMap. Taps open album, photo, web or profile
 * screens, and long presses show a per-row menu.
 */
package garneRio.EduYunClient.plugin.plugin_chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_photoBrowse;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_photoDetail;
import garneRio.EduYunClient.plugin.plugin_chat.ChatApplication;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ImgVideoActivity;
import garneRio.EduYunClient.plugin.plugin_chat.utils.ChatAlbumItemContentTextView;
import garneRio.EduYunClient.plugin.plugin_chat.utils.Chat_Upload_nonblocking;
import garneRio.EduYunClient.plugin.plugin_chat.utils.DateFormatUtils;
import garneRio.EduYunClient.plugin.plugin_chat.utils.DownloadFileTask;
import garneRio.EduYunClient.plugin.plugin_chat.view.ChatItemMenu;
import garneRio.EduYunClient.plugin.plugin_chat.view.ChatVideoState;
import garneRio.EduYunClient.plugin.plugin_chat.view.HeaderToast;
import garneRio.EduYunClient.plugin.plugin_chat.view.TextureVideoTvView;
import garneRio.EduYunClient.plugin.plugin_chat.view.TextureVideoView;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceListActivity;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoDetailActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.person.IMEIChild;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.ChatForwardUtil;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.support.util.OccasionInfoUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolder> {
    /**
     * Used as the Context for system services, database access, resources and starting activities;
     * mParentActivity receives the screen callbacks (showMessage, refreshListView, the resend
     * methods, hideInputBox).
     */
    private Activity mMainActivity;
    private ChatActivity mParentActivity;
    /**
     * Compared with "10000" for avatar and auto-link handling, checked for "t_" before reading
     * voice durations, and parsed as an int group id in setName.
     */
    private String mTargetID;
    /**
     * The same list object the caller holds: rows are removed from it on delete and isAudioPlay
     * flags are flipped in place, so changes show up in the caller's list too.
     */
    private List<ChatMsgInfo> mMessageList;
    private RecyclerView mChatRecyclerView;
    /**
     * Placeholder avatar shown while an avatar downloads or when no avatar URL is found; loaded
     * once and shared by every row.
     */
    private Drawable avatarDrawable;
    private ChatTypeUtils.ChatType mChatType;//聊天类型（群聊，单聊等）
    private boolean isServer;//是否是客服
    private int identityType;//当前用户身份（家长，老师等）
    private int classID;//当前班级ID
    /**
     * Maps a messageId to the ChatVideoState view of the row that currently shows that message.
     * handleVideoMessage fills it, and the upload and download listeners read it to report
     * progress.
     */
    private HashMap<Long, ChatVideoState> mVideoStateMap = new HashMap<>();

    public ChatListAdapter(Activity mainActivity, ChatActivity parentActivity, String targetID, RecyclerView recyclerView, List<ChatMsgInfo> messages, ChatTypeUtils.ChatType chatType,
                           boolean isServer, int user_type, int class_id) {
        this.mMainActivity = mainActivity;
        this.mTargetID = targetID;
        this.mParentActivity = parentActivity;
        this.mMessageList = messages;
        this.mChatRecyclerView = recyclerView;
        this.mChatType = chatType;
        this.isServer = isServer;
        this.identityType = user_type;
        this.classID = class_id;
        // init reads both mMainActivity and mParentActivity, so it has to run after they are
        // assigned.
        init();

        avatarDrawable = parentActivity.getResources().getDrawable(R.drawable.growth_default_head);
    }

    private void init() {
        // sAudioManager is static, so each new adapter overwrites it with the audio service taken
        // from its own activity.
        sAudioManager = (AudioManager) mMainActivity.getSystemService(Context.AUDIO_SERVICE);
        // Placeholder drawable for picture, share, album and video preview loads.
        defultDrawable = mParentActivity.getResources().getDrawable(R.drawable.defaultimg);
    }

    /**
     * This replaces the list reference, so positions captured earlier refer to the new list.
     */
    public void notifyDataChange(List<ChatMsgInfo> messageList) {
        mMessageList = messageList;
        // Every row currently bound is rebound through setContent against the new list.
        super.notifyDataSetChanged();
    }

    /**
     * Encodes kind and side as messageType * 10 + side, where side is 0 for messages sent by this
     * user and 1 for received ones. For example, a received image (messageType 1) gives 11 and a
     * sent video (4) gives 40. The gift kind 16776961 gives 167769610 or 167769611, which still
     * fits in an int.
     */
    @Override
    public int getItemViewType(int pos) {
        //通过数字大小区别左右
        int viewtype = mMessageList.get(pos).messageType * 10;
        viewtype += mMessageList.get(pos).bSelf ? 0 : 1;
        return viewtype;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the listed types get a layout of their own; any other row uses the text layout.
        int viewResId = -1;
        // Undoes the encoding: 11 % 10 = 1 means received, and 11 / 10 = 1 selects the picture
        // layouts.
        int side = viewType % 10;
        switch (viewType / 10) {
            case 0://文字
                if (side == 0)
                    viewResId = R.layout.row_sent_message;
                else
                    viewResId = R.layout.row_received_message;
                break;
            case 1://图片
                if (side == 0)
                    viewResId = R.layout.row_sent_picture;
                else
                    viewResId = R.layout.row_received_picture;
                break;
            case 2://语音
                if (side == 0)
                    viewResId = R.layout.row_sent_voice;
                else
                    viewResId = R.layout.row_received_voice;
                break;
            case 4://视频
                if (side == 0)
                    viewResId = R.layout.row_sent_video;
                else
                    viewResId = EduYunClientApp.isTV() ? R.layout.row_received_video_tv : R.layout.row_received_video;
                break;
            // Kinds 3, 7 and 9 share one layout, but setContent fills 3 and 9 through
            // handleShareMessage and 7 through handleClassInfoMessage.
            case 3:
            case 7:
            case 9://分享
                if (side == 0)
                    viewResId = R.layout.row_sent_share_message;
                else
                    viewResId = R.layout.row_received_share_message;
                break;
            case 5:
            case 6://相册分享
                if (side == 0)
                    viewResId = R.layout.row_sent_album_message;
                else
                    viewResId = R.layout.row_received_album_message;
                break;
            // Only the received side of the gift kind has a layout; a sent gift keeps -1 and falls
            // through to the sent text layout below.
            case 16776961://礼物
                if (side != 0) {
                    viewResId = R.layout.row_received_system_gift;
                }
        }
        // Catches unlisted kinds and the sent gift; side 0 maps to the sent text row and any other
        // side to the received text row.
        if (viewResId == -1)
            viewResId = side == 0 ? R.layout.row_sent_message : R.layout.row_received_message;
        // attachToRoot is false because RecyclerView adds the returned view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewResId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Holders are recycled across messages of the same view type, so setContent has to set
        // every view again for the message it now shows.
        holder.setContent(mMessageList.get(position));
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Empty URLs and the literal string "null" are ignored. position is the index at request time,
     * and the callback writes to the message that sat at that index when the download started.
     */
    public void downloadFile(String url, final int position) {
        // Returns before anything is created for a null URL, an empty URL or the literal text
        // "null".
        if (url == null || url.equals("") || url.equals("null"))
            return;
        // 音频下载
        DownloadFileTask downloadFileTask = new DownloadFileTask();
        // The cache directory comes from LocalCacheUtil and is created with mkdir, which makes one
        // directory level only, when it does not exist.
        String localPath = LocalCacheUtil.getImagePath(mMainActivity);// 获取本地缓存目录
        File file = new File(localPath);
        if (!file.exists()) {
            file.mkdir();
        }
        // The name runs from the last slash up to the last dot, slash included and extension
        // dropped. For example, ".../a/voice12.amr" gives "/voice12", which is appended to the
        // cache directory. A URL with no slash starts at index 0. With no dot after the slash the
        // name runs to the end of the URL.
        int lastSlashOfUrl = url.lastIndexOf('/') >= 0 ? url.lastIndexOf('/') : 0;
        int lastPointOfUrl = url.lastIndexOf('.') > lastSlashOfUrl ? url.lastIndexOf('.') : url.length();
        String filename = url.substring(lastSlashOfUrl, lastPointOfUrl);
        localPath += filename;// 加上文件名称
        final ChatMsgInfo message = mMessageList.get(position);
        downloadFileTask.setDownloadListener(new DownloadFileTask.DownloadListener() {
            @Override
            public void result(String filePath) {
                // A null path means the download failed: a message is shown and file_local stays
                // empty. Each later bind of the voice row then calls downloadFile again.
                if (filePath == null) {
                    mParentActivity.showMessage("下载失败");
                    return;
                }

                // Setting file_local moves the row, on its next bind, from the download branch to
                // the playable branch of handleVoiceMessage.
                message.file_local = filePath;
                // 读取音频时长
                try {
                    // The duration is read only when the target id contains "t_". It is stored as
                    // whole seconds, so 12,500 ms becomes "12", and only the audioLength column is
                    // written back. Any exception, including MediaPlayer.create returning null, is
                    // swallowed so the refresh below still runs.
                    if (mTargetID.contains("t_")) {
                        MediaPlayer player = MediaPlayer.create(mMainActivity, Uri.parse(filePath));
                        message.audioLength = player.getDuration() / 1000 + "";
                        player.release();
                        new ChatDBImpl(mMainActivity, BaseData.getInstance(mMainActivity).uid).update(
                                message, new String[]{"audioLength"});
                    }
                } catch (Exception e) {

                }
                // The parent screen redraws the list, so the row picks up file_local and
                // audioLength.
                mParentActivity.refreshListView();
            }

            @Override
            public void progress(int progress, long completesize, long totalsize) {
            }
        });
        downloadFileTask.execute(url, localPath);
    }

    /**
     * Static, so one voice clip plays at a time across every adapter instance; the sensor manager,
     * sensor and threshold are shared the same way.
     */
    private static MediaPlayer sPlayer;
    private static AudioManager sAudioManager;
    /**
     * -1 means no baseline yet. The first proximity reading after registration becomes the
     * baseline, and stopPlayVoice resets it to -1.
     */
    private static float sThreshold = -1;
    static SensorManager sSensorManager;
    static Sensor sSensor;

    /**
     * An instance field registered through the static sSensorManager, so stopPlayVoice can
     * unregister it on the same manager.
     */
    private SensorEventListener sSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] value = event.values;
            if (value == null) {
                return;
            }
            // Type 8 is the proximity sensor that clickAudio registers.
            if (event.sensor.getType() == 8) {// 距离感应器
                // The first event only calibrates. For example, a first reading of 5.0 sets the
                // threshold, and a later 0.0 (below 5.0) with the speaker on switches output to
                // the earpiece.
                if (sThreshold == -1) {
                    sThreshold = event.values[0];
                    return;
                }
                // The mode changes only when the reading and the current speaker setting disagree;
                // otherwise the method returns and nothing is redrawn or stopped.
                if (event.values[0] < sThreshold && ChatApplication.getSpeakerOpen()) {
                    ChatApplication.setMsgSpeakerMode(false);
                } else if (event.values[0] >= sThreshold && !ChatApplication.getSpeakerOpen()) {
                    ChatApplication.setMsgSpeakerMode(true);
                } else {
                    return;
                }
                //刷新语音消息样式
                for (int i = 0; i < mMessageList.size(); i++) {
                    if (mMessageList.get(i).isAudioPlay == 1) {
                        notifyItemChanged(i);
                    }
                }
                // Stops the clip and unregisters this listener. Rows with isAudioPlay == 1 were
                // marked changed above, and when they rebind handleVoiceMessage calls clickAudio
                // again, which restarts the clip from the start with the new speaker routing.
                stopPlayVoice();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Pair each add with the matching remove call so this adapter stops receiving upload or
     * download callbacks when the screen no longer needs them.
     */
    public void addUploadListener() {
        Chat_Upload_nonblocking.addUploadListener(uploadListener);
    }

    public void addDownloadListener() {
        FileCacheUtil.addDownloadListener(downloadListener);
    }

    public void removeUploadListener() {
        Chat_Upload_nonblocking.removeUploadListener(uploadListener);
    }

    public void removeDownloadListener() {
        FileCacheUtil.removeDownloadListener(downloadListener);
    }

    /**
     * The result callback redraws every row whose content equals the finished URL. The progress
     * callback feeds the video state view registered for each matching message.
     */
    FileCacheUtil.onDownloadListener downloadListener = new FileCacheUtil.onDownloadListener() {

        @Override
        public void result(String url, String path) {


            for (int i = 0; i < mMessageList.size(); i++) {
                // Several rows can carry the same URL, and every one of them is redrawn.
                if (!StringFormatUtil.isStringEmpty(mMessageList.get(i).content) && !StringFormatUtil.isStringEmpty(url) && mMessageList.get(i).content.equals(url)) {
                    notifyItemChanged(i);
                }
            }

        }

        @Override
        public void progress(String url, float progress, long completesize, long totalsize) {
            // progress arrives here as a fraction, so 0.37 becomes 37. Rows without a registered
            // state view are skipped.
            for (int i = 0; i < mMessageList.size(); i++) {
                if (!TextUtils.isEmpty(mMessageList.get(i).content) && mMessageList.get(i).content.equals(url)
                        && mVideoStateMap.get(mMessageList.get(i).messageId) != null && progress * 100 >= 5) {
                    //视频下载进度，最小5%
                    mVideoStateMap.get(mMessageList.get(i).messageId).setProgress((int) (progress * 100));
                }
            }
        }
    };

    Chat_Upload_nonblocking.ChatUploadListener uploadListener = new Chat_Upload_nonblocking.ChatUploadListener() {

        @Override
        public void result(ChatMsgInfo msgInfo, boolean bSuccess) {
            // Matches rows by messageId. On failure the state view is set to state 2, the same
            // state handleVideoMessage uses for a failed send, before the row is rebound.
            for (int i = 0; i < mMessageList.size(); i++) {
                if (mMessageList.get(i).messageId == msgInfo.messageId) {
                    if (!bSuccess && mVideoStateMap.get(msgInfo.messageId) != null) {
                        mVideoStateMap.get(msgInfo.messageId).setState(2);
                    }
                    notifyItemChanged(i);
                }
            }

        }

        @Override
        public void progress(ChatMsgInfo msgInfo, long progress, long total) {
            // Computed in float and then truncated: 3,000 of 12,000 gives 25. With total 0, the
            // float division gives NaN, which casts to 0, or Infinity, which casts to
            // Integer.MAX_VALUE.
            int result = (int) ((float) progress / (float) total * 100);
            for (int i = 0; i < mMessageList.size(); i++) {
                if (mMessageList.get(i).messageId == msgInfo.messageId
                        && mVideoStateMap.get(msgInfo.messageId) != null && result >= 5) {
                    //视频上传进度，最小5%
                    mVideoStateMap.get(msgInfo.messageId).setProgress(result);
                }
            }
        }
    };
    /**
     * Holds the packetId of the clip started by clickAudio; it is cleared when that clip
     * completes.
     */
    String audioPlayPacketid = "";
    private Drawable defultDrawable;

    /**
     * isPlaying can throw IllegalStateException for a player in an invalid state; it is caught so
     * release still runs.
     */
    public void stopPlayVoice() {
        if (sPlayer != null) {
            try {
                if (sPlayer.isPlaying()) {
                    sPlayer.stop();
                }
            } catch (IllegalStateException e) {
            }
            sPlayer.release();
        }

        // 传感器
        if (sSensorManager != null) {
            // Unregistering and nulling the manager makes the next clickAudio fetch the sensor
            // again, and the reset threshold makes it recalibrate.
            sSensorManager.unregisterListener(sSensorEventListener);
            sSensorManager = null;
            sSensor = null;
            sThreshold = -1;
        }
    }


    /**
     * Looks up every view id that any row layout may contain. Ids missing from the inflated layout
     * come back null, so only the views present get listeners. Which fields are usable depends on
     * the view type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView mTimeView;
        private RelativeLayout mContentLayout;
        private ImageView mAvatarView;
        private TextView mTextView;
        private ImageView mImageView;
        private ProgressBar mProgressView;
        private ImageView mStatusView;
        private ViewStub mViewStub;
        private ChatItemMenu chatItemMenu;
        private TextView mNameText;
        private Drawable mVoiceDrawable;
        private TextView mGroupTipText;
        private Toast mToast;
        private TextView mShareTitleText;
        private RelativeLayout mShareLayout;
        private View mVideoView;

        private ChatMsgInfo mMessage;
        private ChatVideoState mChatVideoState;

        public ViewHolder(View itemView) {
            super(itemView);
            // Each holder has its own menu. Forward hands the message to ChatForwardUtil, delete
            // removes it from the database and the list, and copy copies its content.
            chatItemMenu = new ChatItemMenu(mMainActivity, new ChatItemMenu.OnMenuListener() {
                @Override
                public void forward(ChatMsgInfo chatMsgInfo) {
                    ChatForwardUtil.forwardMessage(mParentActivity, chatMsgInfo);
                }

                @Override
                public void delete(ChatMsgInfo chatMsgInfo) {
                    // The row is deleted from the database first and then from the in-memory list.
                    new ChatDBImpl(mMainActivity, BaseData.getInstance(mMainActivity).uid).deleteInfo(chatMsgInfo);
                    // List.remove(Object) removes the first element equal to this message; the
                    // full refresh then rebinds every row, because positions shift.
                    mMessageList.remove(chatMsgInfo);
                    notifyDataSetChanged();
                }

                @Override
                public void copy(ChatMsgInfo chatMsgInfo) {
                    Utility.copy(chatMsgInfo.content, mMainActivity);
                }

            });
            // findViewById returns null for ids the layout does not have; for example, the text id
            // is only in text, voice, share and album rows.
            mContentLayout = (RelativeLayout) itemView.findViewById(R.id.message_content);
            mAvatarView = (ImageView) itemView.findViewById(R.id.view_chat_detail_others_image);
            if (mAvatarView != null) {
                mAvatarView.setOnClickListener(this);
            }
            mTextView = (TextView) itemView.findViewById(R.id.tv_chatcontent);
            if (mTextView != null) {
                mTextView.setOnClickListener(this);
                mTextView.setOnLongClickListener(this);
            }
            mImageView = (ImageView) itemView.findViewById(R.id.iv_sendPicture);
            if (mImageView != null) {
                mImageView.setOnClickListener(this);
                mImageView.setOnLongClickListener(this);
            }
            mProgressView = (ProgressBar) itemView.findViewById(R.id.progressBar);
            mStatusView = (ImageView) itemView.findViewById(R.id.msg_status);
            if (mStatusView != null) {
                mStatusView.setOnClickListener(this);
            }
            mViewStub = (ViewStub) itemView.findViewById(R.id.stub_time);
            mNameText = (TextView) itemView.findViewById(R.id.sender_name);
            mGroupTipText = (TextView) itemView.findViewById(R.id.tip_group_message);
            mShareTitleText = (TextView) itemView.findViewById(R.id.tv_chattitle);
            mShareLayout = (RelativeLayout) itemView.findViewById(R.id.layout_chat_content);
            if (mShareLayout != null) {
                mShareLayout.setOnClickListener(this);
                mShareLayout.setOnLongClickListener(this);
            }
            mVideoView = itemView.findViewById(R.id.video_chatcontent);
            if (mVideoView != null) {
                mVideoView.setOnClickListener(this);
                mVideoView.setOnLongClickListener(this);
            }
            // Present only in video layouts; handleVideoMessage registers it in mVideoStateMap.
            mChatVideoState = (ChatVideoState) itemView.findViewById(R.id.chat_video_progress);


        }

        /**
         * Stores the message first, because every helper below reads mMessage rather than a
         * parameter.
         */
        public void setContent(ChatMsgInfo message) {
            mMessage = message;

            // The tip is visible unless msgResource is 0 in a non-service chat. Example:
            // msgResource 1 in a normal chat shows the group-send text; in a service chat the
            // service text always wins because it is set last.
            if (mGroupTipText != null) {
                if (message.msgResource == 0 && !isServer)
                    mGroupTipText.setVisibility(View.GONE);
                else
                    mGroupTipText.setVisibility(View.VISIBLE);
                if (message.msgResource == 1)
                    mGroupTipText.setText("该消息来自于群发");
                else if (message.msgResource == 2)
                    mGroupTipText.setText("该消息来自于晨星卫士客服");
                if (isServer)
                    mGroupTipText.setText("该消息来自于晨星卫士客服");
            }

            // Runs before the system check because system messages show their content in the time
            // slot.
            setTime();
            // A system message hides the whole bubble and shows only the text that setTime put in
            // the time view.
            if (mMessage.isSystem == 0) {
                mContentLayout.setVisibility(View.VISIBLE);
                setAvatar();
                setName();
                // Kinds not listed (8, for instance) still get an avatar and name but no content
                // handler.
                switch (message.messageType) {
                    case 0:
                        handleTextMessage();
                        break;
                    case 1:
                        handleImageMessage();
                        break;
                    case 2:
                        handleVoiceMessage();
                        break;
                    case 3:
                    case 9:
                        handleShareMessage();
                        break;
                    case 4:
                        handleVideoMessage();
                        break;
                    case 5:
                    case 6:
                        handleAlbumMessage();
                        break;
                    case 7:
                        handleClassInfoMessage();
                        break;
                    case 16776961:
                        handleGiftMessage();
                        break;
                }
                // Messages sent by this user show a send status, except videos, whose state view
                // handleVideoMessage manages.
                if (mMessage.bSelf) {//自己发的消息显示发送状态
                    if (mMessage.messageType != 4)//视频使用自定义状态
                        setSendMessageStatus();
                }
            } else {
                mContentLayout.setVisibility(View.GONE);
            }
        }

        private void setName() {
            // Names are hidden for this user's messages and for single chats. In the other cases
            // the layout is expected to include the sender name view.
            if (mMessage.bSelf || mChatType == ChatTypeUtils.ChatType.SINGLE) {
                if (mNameText != null)
                    mNameText.setVisibility(View.GONE);
            } else {
                mNameText.setVisibility(View.VISIBLE);
                //群聊名字的查找顺序为群名片->用户名
                try {
                    // senderName is parsed as the user id and mTargetID as the group id. If the
                    // group card equals the raw id string, such as "12345", the user name is used
                    // instead.
                    String name = DBCacheImpl.getUserGroupCard(Integer.parseInt(mTargetID),
                            Long.parseLong(mMessage.senderName));
                    if (name.equals(mMessage.senderName))
                        name = DBCacheImpl.getUserName(Long.parseLong(mMessage.senderName));
                    mNameText.setText(name);
                } catch (Exception e) {
                    try {
                        mNameText.setText(DBCacheImpl.getUserName(Long.parseLong(mMessage.senderName)));
                    } catch (Exception e2) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * The time view comes from a ViewStub, which can be inflated only once. The result is
         * cached in mTimeView, and later binds only toggle its visibility.
         */
        private void setTime() {
            if (mMessage.isSystem != 0) {
                if (mTimeView != null) {
                    mTimeView.setVisibility(View.VISIBLE);
                } else {
                    mTimeView = (TextView) mViewStub.inflate();
                }
                mTimeView.setText(mMessage.content);
            } else if (needDisplayTime() && mViewStub != null) {
                // Reuses the view inflated by an earlier bind of this holder, because the stub is
                // gone after inflate.
                if (mTimeView != null) {
                    mTimeView.setVisibility(View.VISIBLE);
                } else {
                    mTimeView = (TextView) mViewStub.inflate();
                }
                mTimeView.setText(DateFormatUtils.getRelativeTime(mMainActivity, mMessage.sendTimeLong));
            } else if (mTimeView != null) {
                mTimeView.setVisibility(View.GONE);
            }
        }

        /**
         * Shows a time for the first message and whenever more than 60,000 ms have passed since
         * the previous message. Example: a gap of 45,000 ms hides it and a gap of 90,000 ms shows
         * it.
         */
        private boolean needDisplayTime() {
            // indexOf compares with equals and returns the first match, so the position is
            // searched rather than taken from the adapter.
            int position = mMessageList.indexOf(mMessage);
            if (position == 0)
                return true;
            ChatMsgInfo msg = mMessageList.get(position - 1);
            return !(mMessage.sendTimeLong - msg.sendTimeLong <= 60000);
        }

        /**
         * The avatar view's tag holds the URL already requested for it. Rebinding the same URL
         * skips the download, and a null tag forces a new request.
         */
        private void setAvatar() {
            //头像显示，如果照片数据为空则使用通用头像，否则使用自定义头像
            String url = null;
            // Target "10000" and received messages in service chats use the fixed logo as a
            // background, and the tag is cleared.
            if (mTargetID.equals("10000")) {
                mAvatarView.setTag(null);
                mAvatarView.setBackgroundResource(R.drawable.logo);
                return;
            } else if (isServer && !mMessage.bSelf) {
                mAvatarView.setTag(null);
                mAvatarView.setBackgroundResource(R.drawable.logo);
                return;
            }
            // This user's messages use the account image; other senders are looked up by
            // senderName.
            if (mMessage.bSelf) {//我的头像
                url = BaseData.getInstance(mMainActivity).img;
            } else if (mMessage.senderName.contains("t_")) {//手表头像
                // Drops the first two characters and upper-cases the rest with the default locale,
                // so "t_ab12" is looked up as "AB12".
                IMEIChild watchUser = DBCacheImpl.getWatchUser(mMessage.senderName.substring(2).toUpperCase(Locale.getDefault()));
                if (watchUser != null) {
                    PersonData personData = watchUser.getPersonData();
                    if (personData != null) {
                        url = personData.img_thumbnail;
                    }
                }

            } else {//其他人头像
                // A non-numeric senderName or missing person data throws and is ignored, leaving
                // url null so the default avatar is shown.
                try {
                    RelationData relation = DBCacheImpl.getRelationData(Long.parseLong(mMessage.senderName));
                    if (relation != null)
                        url = relation.getPersonData().img_thumbnail;
                } catch (Exception e) {

                }

            }
            // An empty URL shows the default avatar. A new URL shows the default first, records
            // the URL in the tag, and then starts the download into the view.
            if (TextUtils.isEmpty(url)) {
                mAvatarView.setTag(null);
                mAvatarView.setImageDrawable(avatarDrawable);
            } else if (!url.equals(mAvatarView.getTag())) {
                mAvatarView.setImageDrawable(avatarDrawable);
                mAvatarView.setTag(url);
                FileCacheForImage.DownloadImage(url, mAvatarView, new FileCacheForImage.SimpleDownCaCheListener());
            }
        }

        /**
         * Content is passed through getExpressionString with the target text view before display.
         */
        private void handleTextMessage() {
            CharSequence sp = CommonUtilsManager.getExpressionString(
                    mMainActivity, mMessage.content, mTextView);

            // The auto-link mask is set before setText because Linkify runs when the text is
            // assigned; target "10000" skips it.
            if (!mTargetID.equals("10000"))
                mTextView.setAutoLinkMask(Linkify.WEB_URLS);
            mTextView.setText(sp);
        }

        /**
         * A local file is used only when file_local is set and the file still exists; otherwise
         * the remote content URL is loaded.
         */
        private void handleImageMessage() {
            if (TextUtils.isEmpty(mMessage.file_local))
                FileCacheForImage.DisplayImage(
                        mMessage.content,
                        mImageView,
                        new FileCacheForImage.Options(defultDrawable));
            else if (new File(mMessage.file_local).exists())
                FileCacheForImage.DisplayImage(
                        mMessage.file_local,
                        mImageView,
                        new FileCacheForImage.Options(defultDrawable));
            else
                FileCacheForImage.DisplayImage(
                        mMessage.content,
                        mImageView,
                        new FileCacheForImage.Options(defultDrawable));
            // This listener replaces the one set in the constructor, so taps on the picture skip
            // onClick and its hideInputBox call.
            mImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The message list is handed to the OccasionInfoUtil singleton so the viewer
                    // can page through it starting at this row's position.
                    OccasionInfoUtil.getInstance().setMessageList(mMessageList);
                    ImgVideoActivity.go(mParentActivity, getPosition());
                }
            });
        }

        /**
         * The length label gets a trailing quote mark, and the bubble is widened by 5 px per
         * second on the side away from the icon. Example: "12" adds 60 px.
         */
        private void handleVoiceMessage() {
            int mark = 0;
            int padding = 0;
            mTextView.clearAnimation();
            // audioLength is read without a null check; text containing "-1" or equal to "0"
            // leaves the label empty.
            if (mMessage.audioLength.contains("-1") || mMessage.audioLength.equals("0")) {
                mTextView.setText("");
            } else {
                mTextView.setText(mMessage.audioLength + "\"");
            }
            // 解析本地音频路径
            if (TextUtils.isEmpty(mMessage.file_local)) {
                // 获取远程资源
                downloadFile(mMessage.content, getPosition());
                // Until the file downloads, the row shows the idle sound icon on the side facing
                // the sender.
                mVoiceDrawable = mMainActivity.getResources().getDrawable(
                        mMessage.bSelf ? R.drawable.chat_sound_r : R.drawable.chat_sound_l);
                mTextView.setCompoundDrawablesWithIntrinsicBounds(mMessage.bSelf ? null : mVoiceDrawable, null,
                        mMessage.bSelf ? mVoiceDrawable : null, null);
                // 按语音时长加宽气泡
                try {
                    // Removes doubled apostrophes before parsing. Text that still is not a number
                    // gives 0, and the padding is then left as the previous bind set it.
                    mark = Integer.valueOf(mMessage.audioLength.replaceAll("''", ""));
                } catch (Exception e) {
                    mark = 0;
                }
                // There is no 60-second cap in this branch, unlike the local-file branch below.
                if (mark != 0) {
                    if (mMessage.bSelf) {
                        padding = mTextView.getPaddingRight();
                        mTextView.setPadding(mark * 5, 0, padding, 0);
                    } else {
                        padding = mTextView.getPaddingLeft();
                        mTextView.setPadding(padding, 0, mark * 5, 0);
                    }
                }
            } else {
                // 音频左右聊天
                if (mMessage.bSelf) {
                    // The playing drawable is used while isAudioPlay is 1, the idle one otherwise.
                    mVoiceDrawable = mMainActivity.getResources().getDrawable(
                            mMessage.isAudioPlay == 1 ? R.drawable.chat_voice_r : R.drawable.chat_sound_r);
                } else {
                    mVoiceDrawable = mMainActivity.getResources().getDrawable(
                            mMessage.isAudioPlay == 1 ? R.drawable.chat_voice_l : R.drawable.chat_sound_l);
                }
                mTextView.setCompoundDrawablesWithIntrinsicBounds(mMessage.bSelf ? null : mVoiceDrawable, null,
                        mMessage.bSelf ? mVoiceDrawable : null, null);
                // 按语音时长加宽气泡
                try {
                    // Capped at 60, so the widest local bubble gains 300 px.
                    mark = Integer.valueOf(mMessage.audioLength.replaceAll("''", ""));
                    if (mark > 60) {
                        //最多按60秒计算
                        mark = 60;
                    }
                } catch (Exception e) {
                    mark = 0;
                }
                if (mark != 0) {
                    if (mMessage.bSelf) {
                        padding = mTextView.getPaddingRight();
                        mTextView.setPadding(mark * 5, 0, padding, 0);
                    } else {
                        padding = mTextView.getPaddingLeft();
                        mTextView.setPadding(padding, 0, mark * 5, 0);
                    }
                }
                // Clears any color filter left on the drawable before reuse.
                mVoiceDrawable.clearColorFilter();
                // Playback starts from binding: a row rebound with isAudioPlay == 1 starts its
                // animation and calls clickAudio, which restarts the clip from the beginning. This
                // path needs an AnimationDrawable.
                if (mVoiceDrawable instanceof AnimationDrawable) {
                    AnimationDrawable anim = (AnimationDrawable) mVoiceDrawable;
                    if (mMessage.isAudioPlay == 1) {
                        anim.start();
                        // 播放音频
                        clickAudio(mMessage);
                    } else {
                        anim.stop();
                    }
                }
            }
        }

        /**
         * The image is loaded only when shareImg is not empty; the title view is optional in the
         * layout.
         */
        private void handleShareMessage() {
            mTextView.setText(mMessage.content);
            if (mShareTitleText != null)
                mShareTitleText.setText(mMessage.shareTitle);
            if (!TextUtils.isEmpty(mMessage.shareImg))
                FileCacheForImage.DisplayImage(
                        mMessage.shareImg,
                        mImageView,
                        new FileCacheForImage.Options(defultDrawable));
        }

        /**
         * Nothing is bound for gifts; a tap on the text opens the gift page in onClick.
         */
        private void handleGiftMessage() {

        }

        /**
         * Fills the same views as handleShareMessage.
         */
        private void handleClassInfoMessage() {
            mTextView.setText(mMessage.content);
            if (mShareTitleText != null)
                mShareTitleText.setText(mMessage.shareTitle);
            if (!TextUtils.isEmpty(mMessage.shareImg))
                FileCacheForImage.DisplayImage(
                        mMessage.shareImg,
                        mImageView,
                        new FileCacheForImage.Options(defultDrawable));
        }

        /**
         * The album layout is expected to include the title view, which shows content, while
         * mTextView shows albumName.
         */
        private void handleAlbumMessage() {
            FileCacheForImage.DisplayImage(
                    mMessage.pictureUrl,
                    mImageView,
                    new FileCacheForImage.Options(defultDrawable));
            mShareTitleText.setText(mMessage.content);
            if (mTextView instanceof ChatAlbumItemContentTextView) {
                // Only album shares (type 5) shown in ChatAlbumItemContentTextView are shortened;
                // photo shares (type 6) keep the full name.
                if (mMessage.messageType == 5) {
                    //如果是相册，显示名称截取后面加省略号
                    if (mMessage.albumName.length() > 7) {
                        // Names longer than 7 characters keep their first 6 plus "...》":
                        // "ABCDEFGHI" becomes "ABCDEF...》", and a 7-character name is shown whole.
                        String temp = mMessage.albumName.substring(0, 6) + "...》";
                        mTextView.setText(temp);
                    } else {
                        mTextView.setText(mMessage.albumName);
                    }
                } else {
                    //相片不需要截取
                    mTextView.setText(mMessage.albumName);
                }
            } else {
                mTextView.setText(mMessage.albumName);
            }

        }

        /**
         * Statuses 0 and 1 show the spinner, 2 hides both views, and 3 shows the status icon,
         * whose tap resends in onClick. Any other value leaves both views as the previous bind set
         * them.
         */
        private void setSendMessageStatus() {
            switch (mMessage.status) {
                case 0:
                    if (null != mStatusView)
                        mStatusView.setVisibility(View.GONE);
                    if (null != mProgressView)
                        mProgressView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    if (null != mStatusView)
                        mStatusView.setVisibility(View.GONE);
                    if (null != mProgressView)
                        mProgressView.setVisibility(View.GONE);
                    break;
                case 1:
                    if (null != mStatusView)
                        mStatusView.setVisibility(View.GONE);
                    if (null != mProgressView)
                        mProgressView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    if (null != mStatusView)
                        mStatusView.setVisibility(View.VISIBLE);
                    if (null != mProgressView)
                        mProgressView.setVisibility(View.GONE);
                    break;
            }
        }

        private void handleVideoMessage() {
            // The state view is registered under messageId so the upload and download listeners
            // can find it by message. A recycled holder drops its previous entry and registers the
            // message it now shows.
            mVideoStateMap.values().remove(mChatVideoState);
            mVideoStateMap.put(mMessage.messageId, mChatVideoState);
            // An empty file_local means there is no local copy, so the cached download or the
            // preview is used.
            if (TextUtils.isEmpty(mMessage.file_local)) {//文件路径不存在
                //播放远程资源
                ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
                // Makes the box 4:3 from the layout width, for example 400 to 300. The same params
                // object is then applied to the preview and the video view.
                layoutParams.height = layoutParams.width * 3 / 4;
                mImageView.setLayoutParams(layoutParams);
                mVideoView.setLayoutParams(layoutParams);

                // A null download path means the video is not cached: the preview shows with state
                // 0, and a tap starts the download.
                if (FileCacheUtil.getDownloadFilePath(mMainActivity, mMessage.content) == null) {
                    //判断是否在下载过了，如果不在下载则显示预览图并允许点击下载。否则播放视频
                    mChatVideoState.setVisibility(View.VISIBLE);
                    mChatVideoState.setState(0);
                    mImageView.setVisibility(View.VISIBLE);
                    FileCacheForImage.DisplayImage(
                            mMessage.preview,
                            mImageView,
                            new FileCacheForImage.Options(defultDrawable));


                    mImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts a download only when one is not already running for this URL;
                            // the state shows 5 at once until real progress arrives.
                            if (!FileCacheUtil.fileDowning(mMainActivity, mMessage.content)) {
                                FileCacheUtil.DownloadFile(mMainActivity, mMessage.content);
                                FileCacheUtil.addDownloadListener(downloadListener);
                                mChatVideoState.setProgress(5);
                            }
                        }
                    });


                    // The map entry put at the start of this method is this same view, so the
                    // field keeps its value.
                    mChatVideoState = mVideoStateMap.get(mMessage.messageId);
                } else {
                    //视频已下载完毕
                    mChatVideoState.setVisibility(View.GONE);
                    mImageView.setVisibility(View.GONE);
                    // The cast type follows isTV(), matching the video view the layout was
                    // inflated with.
                    if (EduYunClientApp.isTV()) {
                        ((TextureVideoTvView) mVideoView).setVideoPath(FileCacheUtil.getDownloadFilePath(mMainActivity, mMessage.content));
                        ((TextureVideoTvView) mVideoView).start();
                    } else {
                        ((TextureVideoView) mVideoView).setVideoPath(FileCacheUtil.getDownloadFilePath(mMainActivity, mMessage.content));
                        ((TextureVideoView) mVideoView).start();
                    }
                }
            } else {
                //文件路径存在，播放本地视频
                ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
                layoutParams.height = layoutParams.width * 3 / 4;
                mVideoView.setLayoutParams(layoutParams);
                mImageView.setLayoutParams(layoutParams);
                // Status 3 shows the failure state, and a tap on the state view calls
                // resendVideoMessage. Status 1 shows 5 until upload progress arrives. Any other
                // status hides the state view.
                if (new File(mMessage.file_local).exists()) {//若文件存在
                    //若文件存在采用自定义状态，已失败为主，其次未上传为主。
                    if (mMessage.status == 3) {
                        mChatVideoState.setVisibility(View.VISIBLE);
                        mContentLayout.findViewById(R.id.chat_video_set_fail).setVisibility(View.VISIBLE);
                        mChatVideoState.setState(2);
                        //点击重新上传
                        mChatVideoState.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mParentActivity.resendVideoMessage(mMessage);
                            }
                        });
                    } else if (mMessage.status == 1) {
                        // While sending, the state starts at 5, and uploadListener.progress raises
                        // it once the upload reaches 5 percent.
                        mChatVideoState.setVisibility(View.VISIBLE);
                        mContentLayout.findViewById(R.id.chat_video_set_fail).setVisibility(View.GONE);
                        mChatVideoState.setProgress(5);
                        mChatVideoState = mVideoStateMap.get(mMessage.messageId);
                    } else {
                        mChatVideoState.setVisibility(View.GONE);
                        mContentLayout.findViewById(R.id.chat_video_set_fail).setVisibility(View.GONE);
                    }
                    // Only a sent video (status 2) plays inline; any other status shows the first
                    // frame from VideoUtil in the picture view.
                    if (mMessage.status == 2) {
                        //已发送后隐藏其他，显示视频
                        mImageView.setVisibility(View.GONE);
                        if (EduYunClientApp.isTV()) {
                            ((TextureVideoTvView) mVideoView).setVideoPath(mMessage.file_local);
                            ((TextureVideoTvView) mVideoView).start();
                        } else {
                            ((TextureVideoView) mVideoView).setVideoPath(mMessage.file_local);
                            ((TextureVideoView) mVideoView).start();
                        }
                    } else {
                        //未发送前显示视频首帧
                        mImageView.setVisibility(View.VISIBLE);
                        mImageView.setImageBitmap(VideoUtil.getVideoFirstFrame(mMessage.file_local));
                    }
                } else if (FileCacheUtil.getDownloadFilePath(mMainActivity, mMessage.content) == null) {
                    //本地视频如果被删除没有远程资源，显示预览图和等待状态
                    mChatVideoState.setVisibility(View.VISIBLE);
                    // Reached when the local file is gone and no downloaded copy exists; it shows
                    // the preview and offers a download, as in the remote branch.
                    mImageView.setVisibility(View.VISIBLE);
                    mChatVideoState.setState(0);
                    FileCacheForImage.DisplayImage(
                            mMessage.preview,
                            mImageView,
                            new FileCacheForImage.Options(defultDrawable));


                    mImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!FileCacheUtil.fileDowning(mMainActivity, mMessage.content)) {
                                FileCacheUtil.DownloadFile(mMainActivity, mMessage.content);
                                //添加下载进度监听
                                FileCacheUtil.addDownloadListener(downloadListener);
                                //视频下载进度，应该大于0，展示数字
                                mChatVideoState.setProgress(5);
                            }
                        }
                    });


                    mChatVideoState = mVideoStateMap.get(mMessage.messageId);
                } else {
                    //视频已下载完毕
                    mChatVideoState.setVisibility(View.GONE);
                    // A downloaded copy exists, so it plays in place of the missing local file.
                    mImageView.setVisibility(View.GONE);

                    if (EduYunClientApp.isTV()) {
                        ((TextureVideoTvView) mVideoView).setVideoPath(FileCacheUtil.getDownloadFilePath(mMainActivity, mMessage.content));
                        ((TextureVideoTvView) mVideoView).start();
                    } else {
                        ((TextureVideoView) mVideoView).setVideoPath(FileCacheUtil.getDownloadFilePath(mMainActivity, mMessage.content));
                        ((TextureVideoView) mVideoView).start();
                    }
                }

            }
            // Replaces the listener set in the constructor, so taps on the video open the viewer
            // directly without passing through onClick.
            mVideoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OccasionInfoUtil.getInstance().setMessageList(mMessageList);
                    ImgVideoActivity.go(mParentActivity, getPosition());
                }
            });
        }

        /**
         * Dispatches first on the tapped view, then on messageType. Every branch ends with the
         * input box hidden and isSendLoadImg reset.
         */
        @Override
        public void onClick(View v) {
            // Picture and video rows replace their own listeners, so the picture case here is
            // reached from share and album layouts that reuse that view id.
            switch (v.getId()) {
                case R.id.iv_sendPicture:
                    switch (mMessage.messageType) {
                        case 5:
                            //相册查看
                            IntentData_album_photoBrowseActivity albumIntent = new IntentData_album_photoBrowseActivity();
                            // Albums open in the browse screen with albumType 1 and this chat's
                            // identity and class id.
                            albumIntent.albumType = 1;
                            albumIntent.albumId = Integer.parseInt(mMessage.albumId);
                            albumIntent.identity = identityType;
                            albumIntent.classId = classID;
                            Intent intent = new Intent(mMainActivity, Album_activity_photoBrowse.class);
                            intent.putExtra("IntentData", albumIntent);
                            mMainActivity.startActivity(intent);
                            break;
                        case 6:
                            // A non-numeric pictureId throws, and the catch turns the tap into a
                            // no-op.
                            try {
                                //照片查看
                                IntentData_album_photoDetailActivity incomingIntent = new IntentData_album_photoDetailActivity();
                                incomingIntent.photoId = Integer.parseInt(mMessage.pictureId);
                                incomingIntent.albumType = 1;
                                incomingIntent.classId = classID;
                                incomingIntent.identity = identityType;
                                Intent intent1 = new Intent(mMainActivity, Album_activity_photoDetail.class);
                                intent1.putExtra("IntentData", incomingIntent);
                                mMainActivity.startActivity(intent1);
                            } catch (Exception e) {
                            }
                            break;
                        case 7:
                        case 3:
                            //资讯查看
                            ActivityWebIntentData workData = new ActivityWebIntentData();
                            // Opens a packaged asset page in the web activity, passing the account
                            // uid and shareId in the query.
                            workData.url = "file:///android_asset/news/detail.html?uid=" + BaseData.getInstance(mParentActivity).uid + "&article_id=" +
                                    mMessage.shareId + "&type=0";
                            workData.title = "资讯详情";

                            WebViewActivity.webActivity(mMainActivity, workData);

                            break;
                        case 9:
                            // shareId is parsed as an int before the host launches the web share.
                            HostImpl.getHostInterface(mMainActivity).launchWebShare(mMainActivity, mParentActivity, Integer.parseInt(mMessage.shareId));
                            break;
                    }
                    break;
                case R.id.view_chat_detail_others_image:
                    //头像点击
                    if (mMessage.bSelf) {
                        // Tapping your own avatar opens your own user center.
                        HostImpl.getHostInterface(mMainActivity).goUserCenterActivity(mMainActivity, BaseData.getInstance(mMainActivity).uid);
                    } else if (isServer) {
                        mParentActivity.showMessage(mParentActivity.getResources()
                                .getString(R.string.server_sender));
                    } else {
                        //手表消息
                        if (mMessage.msgResource == 1048321) {
                            // Messages with this msgResource value open the device list instead of
                            // a profile.
                            Intent intent = new Intent(mMainActivity, DeviceListActivity.class);
                            mMainActivity.startActivity(intent);
                        } else {
                            // A senderName that does not parse becomes id 0, which matches none of
                            // the targets below.
                            long id;
                            try {
                                id = Long.parseLong(mMessage.senderName);
                            } catch (Exception e) {
                                id = 0;
                                e.printStackTrace();
                            }
                            // Id 10000 opens the about page with the app version in the query; ids
                            // 0, 1000 and 9999 do nothing, and any other id opens that user's
                            // profile.
                            if (id == 10000) {
                                //关于页面
                                ActivityWebIntentData workData = new ActivityWebIntentData();
                                workData.url = "file:///android_asset/home/aboutus.html?version=" + EduYunClientApp.getInstance(mMainActivity).getAppVersionName();
                                workData.title = "关于晨星卫士";

                                WebViewActivity.webActivity(mMainActivity, workData);
                            } else if (id != 0 && id != 1000 && id != 9999)//用户点击头像进入个人
                                HostImpl.getHostInterface(mMainActivity).goUserCenterActivity(mMainActivity, Long.parseLong(mMessage.senderName));//进入个人资料
                        }
                    }
                    break;
                case R.id.tv_chatcontent:
                    switch (mMessage.messageType) {
                        case 7:
                        case 3:
                            //资讯分享
                            ActivityWebIntentData workData = new ActivityWebIntentData();
                            workData.url = "file:///android_asset/news/detail.html?uid=" + BaseData.getInstance(mParentActivity).uid + "&article_id=" +
                                    mMessage.shareId + "&type=0";
                            workData.title = "资讯详情";

                            WebViewActivity.webActivity(mMainActivity, workData);
                            break;
                        case 6:
                            try {
                                //查看照片
                                IntentData_album_photoDetailActivity intentData = new IntentData_album_photoDetailActivity();
                                intentData.photoId = Integer.parseInt(mMessage.pictureId);
                                intentData.albumType = 1;
                                intentData.classId = classID;
                                intentData.identity = identityType;
                                Intent intent1 = new Intent(mMainActivity, Album_activity_photoDetail.class);
                                intent1.putExtra("IntentData", intentData);
                                mMainActivity.startActivity(intent1);
                            } catch (Exception e) {

                            }
                            break;
                        case 5:
                            //查看相册
                            IntentData_album_photoBrowseActivity incomingIntent = new IntentData_album_photoBrowseActivity();
                            incomingIntent.albumType = 1;
                            incomingIntent.albumId = Integer.parseInt(mMessage.albumId);
                            incomingIntent.identity = identityType;
                            incomingIntent.classId = classID;
                            Intent intent2 = new Intent(mMainActivity, Album_activity_photoBrowse.class);
                            intent2.putExtra("IntentData", incomingIntent);
                            mMainActivity.startActivity(intent2);
                            break;
                        case 2:
                            // A second tap on the playing row clears its flag and stops playback.
                            if (mMessage.isAudioPlay == 1) {
                                mMessage.isAudioPlay = 0;

                                stopPlayVoice();
                            } else {
                                // Clears the flag on every other playing row, saves it, stops the
                                // player and redraws that row before this row is marked to play.
                                for (int i = 0; i < mMessageList.size(); i++) {
                                    ChatMsgInfo temp = mMessageList.get(i);
                                    if (temp.isAudioPlay == 1) {
                                        temp.isAudioPlay = 0;
                                        new ChatDBImpl(mMainActivity, BaseData.getInstance(mMainActivity).uid).update(
                                                temp, new String[]{"isAudioPlay"});
                                        stopPlayVoice();

                                        notifyItemChanged(i);
                                    }
                                }
                                // Example: row 3 is playing and row 7 is tapped. Row 3 is cleared,
                                // saved and redrawn, and row 7 gets isAudioPlay = 1.
                                if (mMessage.isAudioPlay == 0) {
                                    mMessage.isAudioPlay = 1;
                                }
                                // Records the adapter position at which this message started
                                // playing.
                                mMessagePosition.put(mMessage.messageId, getPosition());

                            }

                            // Saves the new flag for the tapped row in either case.
                            new ChatDBImpl(mMainActivity, BaseData.getInstance(mMainActivity).uid).update(
                                    mMessage, new String[]{"isAudioPlay"});

                            // The rebind calls handleVoiceMessage, which starts or stops the clip
                            // according to the flag saved above.
                            notifyItemChanged(getPosition());
                            break;
                        case 16776961:
                            //礼物详情
                            ActivityWebIntentData giftData = new ActivityWebIntentData();
                            // The message content is used as the gift id in the asset page query.
                            giftData.url = "file:///android_asset/customer/giftdetail.html?id="
                                    + mMessage.content + "&uid=" + BaseData.getInstance(mParentActivity).uid + "&push=1&type=0";
                            giftData.title = "礼物详情";
                            WebViewActivity.webActivity(mMainActivity, giftData);
                            break;
                        case 9:
                            HostImpl.getHostInterface(mMainActivity).launchWebShare(mMainActivity, mParentActivity, Integer.parseInt(mMessage.shareId));
                            break;
                    }
                    break;
                case R.id.layout_chat_content:
                    switch (mMessage.messageType) {
                        case 7:
                        case 3:
                            //资讯分享跳转
                            ActivityWebIntentData workData = new ActivityWebIntentData();
                            workData.url = "file:///android_asset/news/detail.html?uid=" + BaseData.getInstance(mMainActivity).uid + "&article_id=" +
                                    mMessage.shareId + "&type=0";
                            workData.title = "资讯详情";

                            WebViewActivity.webActivity(mMainActivity, workData);
                            break;
                        case 6:
                            //照片
                            try {
                                IntentData_album_photoDetailActivity intentData = new IntentData_album_photoDetailActivity();
                                intentData.photoId = Integer.parseInt(mMessage.pictureId);
                                intentData.albumType = 1;
                                intentData.classId = classID;
                                intentData.identity = identityType;
                                Intent intent = new Intent(mMainActivity, Album_activity_photoDetail.class);
                                intent.putExtra("IntentData", intentData);
                                mMainActivity.startActivity(intent);
                            } catch (Exception e) {

                            }
                            break;
                        case 5:
                            //相册
                            IntentData_album_photoBrowseActivity incomingIntent = new IntentData_album_photoBrowseActivity();
                            incomingIntent.albumType = 1;
                            incomingIntent.albumId = Integer.parseInt(mMessage.albumId);
                            incomingIntent.identity = identityType;
                            incomingIntent.classId = classID;
                            Intent intent = new Intent(mMainActivity, Album_activity_photoBrowse.class);
                            intent.putExtra("IntentData", incomingIntent);
                            mMainActivity.startActivity(intent);
                            break;
                        case 9:
                            HostImpl.getHostInterface(mMainActivity).launchWebShare(mMainActivity, mParentActivity, Integer.parseInt(mMessage.shareId));
                            break;
                    }
                    break;
                // Resend depends on type: images go to resendImageMessage with 0, voice and text
                // to their own resend methods, and shares (3 and 9) to sendShareMessage. Other
                // types do nothing.
                case R.id.msg_status://重发
                    if (mMessage.messageType == 1) {//图片重发
                        mParentActivity.resendImageMessage(mMessage, 0);
                    }
                    if (mMessage.messageType == 2) //音频重发
                        mParentActivity.resendVoiceMessage(mMessage);
                    if (mMessage.messageType == 0) //文字重发
                        mParentActivity.resendTextMessage(mMessage);
                    if (mMessage.messageType == 3) //分享重发
                        mParentActivity.sendShareMessage(mMessage);
                    if (mMessage.messageType == 9) //分享重发
                        mParentActivity.sendShareMessage(mMessage);
                    break;
            }
            // Runs after every tap handled here.
            mParentActivity.hideInputBox();
            isSendLoadImg = false;
        }

        /**
         * Always returns true, so a long press never also fires a click.
         */
        @Override
        public boolean onLongClick(View v) {
            mParentActivity.hideInputBox();
            // Album and share rows anchor the menu on the outer share layout instead of the
            // pressed child.
            if (mMessage.messageType == 6 ||
                    mMessage.messageType == 5 ||
                    mMessage.messageType == 3 ||
                    mMessage.messageType == 9) {//相册及分享消息以外层布局定位菜单
                v = mShareLayout;
            }
            if (chatItemMenu != null) {
                //列表在屏幕中的top
                int[] loc1 = new int[2];
                mChatRecyclerView.getLocationOnScreen(loc1);
                int top = loc1[1];
                //item相对列表的位置
                v.getLocationOnScreen(loc1);
                // Distance of the pressed view below the list's top on screen. Example: list top
                // 200 and view at 500 give 300; if getWindowHeight returns 400, the list scrolls
                // by -100.
                int loc = loc1[1] - top;
                int scre = ChatItemMenu.getWindowHeight(mMainActivity);
                if (loc < scre) {
                    mChatRecyclerView.scrollBy(0, loc - scre);
                }

                // Text, image and video rows pass true to show; every other kind passes false.
                if (mMessage.messageType == 0
                        || mMessage.messageType == 1 ||
                        mMessage.messageType == 4) {

                    if (mMessage.messageType == 4) {//视频

                        // Videos that are failed (3) or still sending (1), and received videos
                        // with no downloaded copy, pass false and return early.
                        if (mMessage.status==3||mMessage.status==1||
                                (!mMessage.bSelf&&FileCacheUtil.getDownloadFilePath(mMainActivity,mMessage.content)==null)){
                            //如果自己发送失败或正在发送不显示复制转发,自己接收没有下载不显示复制转发
                        chatItemMenu.show(v, mMessage, false);
                        return true;
                        }
                    }
                    chatItemMenu.show(v, mMessage, true);
                } else {
                    chatItemMenu.show(v, mMessage, false);
                }
            }
            return true;
        }

        /**
         * Cancels the previous toast from this holder and shows an empty transparent header toast
         * before playing.
         */
        private void clickAudio(ChatMsgInfo message) {
            if (mToast != null)
                mToast.cancel();
            mToast = HeaderToast.makeTransparentText(mMainActivity, "", Toast.LENGTH_SHORT);
            mToast.show();
            // The sensor manager and proximity sensor are fetched only when stopPlayVoice has
            // cleared them; the listener is registered again on each call.
            if (sSensorManager == null) {
                // 初始化传感器
                sSensorManager = (SensorManager) mMainActivity
                        .getSystemService(Context.SENSOR_SERVICE);
                sSensor = sSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            }
            // 注册传感器
            sSensorManager.registerListener(sSensorEventListener, sSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);

            // Records which packet is playing; the completion listener clears it.
            audioPlayPacketid = message.packetId;// 记录音频包id
            // 获取本地url,并打开播放器
            if (sPlayer != null)
                sPlayer.release();
            // Any previous player is released first, so only one clip plays at a time across all
            // rows.
            sPlayer = new MediaPlayer();
            // 根据扬声器设置选择外放或听筒
            if (ChatApplication.getSpeakerOpen()) {
                // With the speaker on, the ring stream plays in normal mode; otherwise the
                // voice-call stream plays in in-call mode with speakerphone off, so sound goes to
                // the earpiece.
                sPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                sAudioManager.setMode(AudioManager.MODE_NORMAL);
                sAudioManager.setSpeakerphoneOn(true);
            } else {
                sPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                sAudioManager.setMode(AudioManager.MODE_IN_CALL);
                sAudioManager.setSpeakerphoneOn(false);
            }
            // setDataSource and prepare run synchronously, and the listener is attached before
            // start.
            try {
                sPlayer.setDataSource(message.file_local); // 设置数据源
                sPlayer.prepare(); // 准备播放
                sPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    // 播放单个音频结束后调用
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // On completion the player and sensor are torn down, and every row still
                        // flagged as playing is cleared, saved and redrawn.
                        stopPlayVoice();
                        audioPlayPacketid = "";
                        for (int i = 0; i < mMessageList.size(); i++) {
                            if (mMessageList.get(i).isAudioPlay == 1) {
                                mMessageList.get(i).isAudioPlay = 0;
                                notifyItemChanged(i);
                                new ChatDBImpl(mMainActivity, BaseData.getInstance(mMainActivity).uid).update(
                                        mMessageList.get(i), new String[]{"isAudioPlay"});
                            }
                        }
                        // Turns the speaker back on, so an earpiece switch made by the proximity
                        // sensor does not carry over to the next clip.
                        ChatApplication.setMsgSpeakerMode(true);
                    }

                });
                sPlayer.start(); // 播放音频
            } catch (IOException e) {
                // An IOException from the data source or prepare releases the new player and
                // leaves sPlayer null.
                sPlayer.release();
                sPlayer = null;
            }
        }
    }

    /**
     * Set from outside through setSendLoadImg; every tap handled in onClick resets it to false.
     */
    private boolean isSendLoadImg = false;

    public void setSendLoadImg(boolean sendLoadImg) {
        isSendLoadImg = sendLoadImg;
    }

    /**
     * Maps a messageId to the adapter position it had when a tap started its voice clip.
     */
    private HashMap<Long, Integer> mMessagePosition = new HashMap<>();


}
